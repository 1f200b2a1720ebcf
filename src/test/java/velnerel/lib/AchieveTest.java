package velnerel.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.game.Taxi.var_;

/** The "ac" script's levels as Achieve reads and pays them. */
@RunWith(RobolectricTestRunner.class)
public class AchieveTest {
	@Test
	public void scoresReachLevelsThatPayOnceAndCountTowardsEntry7() {
		Gcanvas.mC = RuntimeEnvironment.getApplication();
		Achieve ac = new Achieve(null);
		var_.acRank = null;
		var_.init();
		assertEquals(ac.goal.length, var_.acScore.length);

		// entry 1: goals 1 and 5 reached, 10 not
		var_.acScore[1] = 9;
		ac.checkAc(1);
		assertEquals(2, var_.acRank[1]);
		assertEquals(ac.price[1][0] + ac.price[1][1], ac.getPrice(1));
		assertEquals(0, ac.getPrice(1));
		// the two levels count for entry 7, which reaches its first level too
		assertEquals(1, var_.acRank[7]);
		assertEquals(3, var_.acScore[7]);

		// entry 0 counts seconds against goals in minutes
		var_.acScore[0] = ac.goal[0][0] * 60 - 1;
		ac.checkAc(0);
		assertEquals(0, var_.acRank[0]);
		var_.acScore[0]++;
		ac.checkAc(0);
		assertEquals(1, var_.acRank[0]);
	}
}
