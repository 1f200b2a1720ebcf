package velnerel.lib;

/**
 * One row of a ranking answer, filled by Wipi_Ranking.put: rank, player ID and score (a time in ms
 * or a score, as the list's type says). Row 0 is the asking player's own.
 */
public class _ranker {
	public int nRank;
	public String strName;
	public int nScore;
}
