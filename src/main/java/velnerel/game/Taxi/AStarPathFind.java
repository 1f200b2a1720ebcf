package velnerel.game.Taxi;

import java.util.PriorityQueue;

/**
 * A* over the map's road cells (base code above 9) on its floors, four steps a cell (headings 0, 2,
 * 4, 6). One-way tiles 11..14 (heading 0/2/4/6) may not be entered or left against their heading
 * unless bIllegal. Entering a 34 tile goes up to floor 1, a 35 tile down to floor 0, as Lap.checkLap
 * moves the cars.
 * Lap mode: the start cell is just behind the start line and the end cell just ahead of it. Start
 * line tiles (27) are not crossed and the search runs against the driving direction over every
 * reachable cell, so each cell's finalCost is the driving distance from it round the lap to the line,
 * and the end cell's parents run the lap in driving order.
 * A search fills new cells and publishes them when done, so a reader walking the last path (the
 * town's path line, the world map) never sees a half-built one.
 */
public class AStarPathFind {
	/** Cost of one cell step; getNodeCost gives it back as 1 a cell. */
	static final int COST = 10;
	static final int[] STEPS = { 0, 2, 4, 6 };

	public static class Cell {
		public int i, j, floor;
		public int finalCost;
		public Cell parent;
		int estimate;
		boolean closed;

		Cell(int i, int j, int floor) {
			this.i = i;
			this.j = j;
			this.floor = floor;
		}

		/** Length of the step from the parent to this cell, in cells. */
		public float getNodeCost() {
			return parent == null ? 0 : Math.abs(finalCost - parent.finalCost) / (float) COST;
		}
	}

	/** An open-list entry; a cell whose cost drops is queued again and its stale entries skipped. */
	static class Open implements Comparable<Open> {
		final Cell c;
		final int key;

		Open(Cell c) {
			this.c = c;
			key = c.finalCost + c.estimate;
		}

		@Override
		public int compareTo(Open o) {
			return Integer.compare(key, o.key);
		}
	}

	int mapW, mapH, floors;
	Map map;
	public boolean bIllegal, bLapMode, bNeedRecalc, bHasNoPath;
	private volatile boolean bFinding;
	private int si, sj, sf, ei, ej, ef;
	private Cell[][][] cells;
	private Cell endCell;

	public AStarPathFind(int mapW, int mapH, int floors, Map map) {
		this.mapW = mapW;
		this.mapH = mapH;
		this.floors = floors;
		this.map = map;
		cells = new Cell[floors][mapH][mapW];
	}

	public void setStartCell(int i, int j, int floor) {
		si = i;
		sj = j;
		sf = floor;
	}

	public void setEndCell(int i, int j, int floor) {
		ei = i;
		ej = j;
		ef = floor;
	}

	public boolean isFinding() {
		return bFinding;
	}

	/** The cell reached at (i, j, floor) by the last search, or null; outside the map throws. */
	public Cell get(int i, int j, int floor) {
		return cells[floor][j][i];
	}

	/** The end cell of the last path (its parents lead to the start), or null when there is none. */
	public Cell getEndCell() {
		Cell c = endCell;
		return c != null && c.parent != null ? c : null;
	}

	/** Base code of a cell; 0 off the map or on a floor the map lacks. */
	int tile(int floor, int i, int j) {
		if (i < 0 || j < 0 || i >= mapW || j >= mapH || floor < 0 || floor >= floors)
			return 0;
		int[][] f = map.maparray[floor];
		if (f == null || j >= f.length || i >= f[j].length)
			return 0;
		return f[j][i] & 0xff;
	}

	boolean isRoad(int t) {
		return t > 9 && !(bLapMode && t == 27);
	}

	/** The floor a car driving on floor f is on after entering (i, j), or -1 when it cannot. */
	int enter(int f, int i, int j) {
		int t = tile(f, i, j);
		if (!isRoad(t))
			return -1;
		int nf = t == 34 ? 1 : (t == 35 ? 0 : f);
		if (nf != f && !isRoad(tile(nf, i, j)))
			return -1;
		return nf;
	}

	/** Heading of a one-way tile, or -1. */
	static int oneWay(int t) {
		return t >= 11 && t <= 14 ? (t - 11) * 2 : -1;
	}

	/** Driving heading d from (ai, aj) on floor f into (bi, bj), reading the target on floor f too. */
	boolean isLegal(int f, int ai, int aj, int bi, int bj, int d) {
		if (bIllegal)
			return true;
		int w = oneWay(tile(f, ai, aj));
		if (w >= 0 && d == (w + 4) % 8)
			return false;
		w = oneWay(tile(f, bi, bj));
		return !(w >= 0 && d == (w + 4) % 8);
	}

	public void _Find() {
		bFinding = true;
		try {
			Cell[][][] grid = new Cell[floors][mapH][mapW];
			PriorityQueue<Open> open = new PriorityQueue<Open>();
			Cell start = new Cell(si, sj, sf);
			Cell goal = null;
			if (inside(si, sj, sf)) {
				grid[sf][sj][si] = start;
				open.add(new Open(start));
			}
			while (!open.isEmpty()) {
				Open o = open.poll();
				Cell c = o.c;
				if (c.closed || o.key != c.finalCost + c.estimate)
					continue;
				c.closed = true;
				if (c.i == ei && c.j == ej && c.floor == ef) {
					goal = c;
					// Lap mode fills every cell's distance; otherwise the path is all we need.
					if (!bLapMode)
						break;
				}
				for (int d : STEPS) {
					if (bLapMode) {
						// Cells a car comes from: driving heading d from (ai, aj) on floor f ends on c.
						int ai = c.i - Map._dx[d], aj = c.j - Map._dy[d];
						for (int f = 0; f < floors; f++)
							if (isRoad(tile(f, ai, aj)) && enter(f, c.i, c.j) == c.floor
									&& isLegal(f, ai, aj, c.i, c.j, d))
								relax(grid, open, c, ai, aj, f);
					} else {
						int bi = c.i + Map._dx[d], bj = c.j + Map._dy[d];
						int nf = enter(c.floor, bi, bj);
						// The destination may be a cell beside the road (a stop, a landmark).
						int t = tile(ef, bi, bj);
						if (nf < 0 && bi == ei && bj == ej && c.floor == ef && t != 0 && t != 5)
							nf = ef;
						if (nf >= 0 && isLegal(c.floor, c.i, c.j, bi, bj, d))
							relax(grid, open, c, bi, bj, nf);
					}
				}
			}
			cells = grid;
			endCell = goal;
			bHasNoPath = goal == null;
			bNeedRecalc = false;
		} finally {
			bFinding = false;
		}
	}

	boolean inside(int i, int j, int f) {
		return i >= 0 && j >= 0 && i < mapW && j < mapH && f >= 0 && f < floors;
	}

	private void relax(Cell[][][] grid, PriorityQueue<Open> open, Cell from, int i, int j, int f) {
		if (!inside(i, j, f))
			return;
		int cost = from.finalCost + COST;
		Cell n = grid[f][j][i];
		if (n == null) {
			n = new Cell(i, j, f);
			// Lap mode is a plain Dijkstra: every distance must be exact.
			n.estimate = bLapMode ? 0 : (Math.abs(ei - i) + Math.abs(ej - j)) * COST;
			grid[f][j][i] = n;
		} else if (n.closed || n.finalCost <= cost)
			return;
		n.finalCost = cost;
		n.parent = from;
		open.add(new Open(n));
	}
}
