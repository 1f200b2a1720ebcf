package velnerel.game.Taxi;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import velnerel.lib.G;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;
import velnerel.lib.Num;
import velnerel.lib.POS;

/** The rules the races rest on: laps and checkpoints, ranking and medals, ghosts, unlocking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceRulesTest extends GameHost {
	Lap lap;

	@Before
	public void setUp() {
		launch();
		var_.clearGhosts();
		var_.id = "";
		var_.lap = 1;
		var_.limitTime = 9000;
		var_.getMedal = 0;
		ScenePLAY.bTestRun = var_.bNewRecord = false;
	}

	@After
	public void tearDown() {
		// a race here ends without its list scene, which would clear these
		var_.bNewRecord = false;
		var_.medalPrize = -1;
	}

	/** A time-attack race as SceneTIMEATTACK starts it, past its start signal. */
	void race(String track, String mapFile) {
		Map.trackName = track;
		Map.mapFileName = mapFile;
		Map.gameType = Map.TIMEATTACK;
		var_.strMapKey = track + "_0";
		MainViewT.nextScene(2);
		frames(1);
		lap = (Lap) ((ScenePLAY) scene()).map;
		for (int i = 0; i < 10 && lap.state == Map.READY; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			frames(1);
		}
	}

	@Test
	public void lapCountsOnlyWithEveryCheckpointInOrder() {
		race("zt0", "lt0");
		assertEquals(3, lap.maxSeg);
		assertEquals(3, lap.myCar.sx);	// middle of the start line, heading up
		assertEquals(9, lap.myCar.sy);
		assertEquals(0, lap.myCar.dir);
		at(3, 3);
		at(11, 3);	// checkpoint 28
		at(20, 15);
		at(11, 15);	// 30, but 29 was skipped
		at(3, 9);	// start line
		assertEquals(0, lap.myCar.log.nLap);
		assertEquals(Map.RUN, lap.state);
		at(3, 3);
		at(20, 9);	// 29
		at(11, 15);	// 30
		at(3, 9);
		assertEquals(1, lap.myCar.log.nLap);
		assertEquals(Map.CLEAR, lap.state);	// one lap: cleared
	}

	@Test
	public void figureEightOverAndUnderTheBridge() {
		race("zt2", "lt2");
		assertEquals(4, lap.maxSeg);
		for (int y = 6; y >= 3; y--)
			at(4, y);
		for (int x = 5; x <= 13; x++)
			at(x, 3);
		for (int y = 4; y <= 12; y++)
			at(13, y);
		assertEquals(1, lap.myCar.floor);	// up the ramp, on the deck over the crossing road
		assertEquals(1, lap.mapView);
		for (int y = 13; y <= 19; y++)
			at(13, y);
		assertEquals(0, lap.myCar.floor);
		assertEquals(0, lap.mapView);
		for (int x = 14; x <= 22; x++)
			at(x, 19);
		for (int y = 18; y >= 12; y--)
			at(22, y);
		for (int x = 21; x >= 4; x--) {
			at(x, 12);	// under the bridge
			assertEquals(0, lap.myCar.floor);
		}
		for (int y = 11; y >= 7; y--)
			at(4, y);
		assertEquals(1, lap.myCar.log.nLap);
		assertEquals(Map.CLEAR, lap.state);
	}

	void at(int x, int y) {
		lap.myCar.setPOS(x * Map.SIZESEG + Map.SIZESEG / 2, y * Map.SIZESEG + Map.SIZESEG / 2);
		frames(1);
	}

	@Test
	public void medalsByRankAmongGhostsAndByThresholds() {
		race("zt0", "lt0");
		// time attack: rank among the ghosts; ties count for neither side
		ghosts(1000, 2000, 2000, 3000, 3000, 3000);
		assertFalse(lap.rateCompetition(3000, false));	// three faster, three level
		assertEquals(-1, var_.medalPrize);
		assertTrue(lap.rateCompetition(1500, false));
		assertEquals(1, var_.medalPrize);	// one ahead, five behind: silver
		assertTrue(lap.rateCompetition(500, false));
		assertEquals(2, var_.medalPrize);
		assertTrue(lap.rateCompetition(3500, true));	// drift points: more is better
		assertEquals(2, var_.medalPrize);
		assertEquals(0, lap.calcOrder(500));
		assertEquals(6, lap.calcOrder(3000));

		// event races: the best score against the track's thresholds, paid once per better medal
		var_.medal[0] = 9000;
		var_.medal[1] = 4500;
		var_.medal[2] = 3000;
		Lap.hiScore = 4000;
		lap.rateMedal(false);
		assertEquals(1, var_.medalPrize);
		var_.getMedal = 2;	// silver held already
		lap.rateMedal(false);
		assertEquals(-1, var_.medalPrize);
		Lap.hiScore = 2999;
		lap.rateMedal(false);
		assertEquals(2, var_.medalPrize);
		var_.medal[0] = 200;
		var_.medal[1] = 400;
		var_.medal[2] = 800;
		var_.getMedal = 0;
		Lap.hiScore = 100;
		lap.rateMedal(true);	// drift event: under bronze earns nothing
		assertEquals(-1, var_.medalPrize);

		// out of time before the goal: no score, so the rank shown is last
		final int[] shown = { 0 };
		Num tnum = var_.tnum;
		var_.tnum = new Num("p", 0) {
			@Override
			public void drawNumberGLScale(G g, int n, float x, float y, float scale, int anchor) {
				if (scale == 1.75f)
					shown[0] = n;
			}
		};
		lap.setState(Map.FAIL);
		lap.drawRank(ReflectionHelpers.getField(view, "g"), 350, 5);
		var_.tnum = tnum;
		assertEquals(7, shown[0]);
	}

	void ghosts(int... scores) {
		lap.ghosts.clear();
		for (int s : scores) {
			VeTaxi t = new VeTaxi(VeTaxi.UNKNOWN, new POS(), null);
			t.log = new Ghost(t);
			t.log.nScore = s;
			lap.ghosts.add(t);
		}
	}

	@Test
	public void ghostSaveLoadRoundTrip() {
		var_.strMapKey = "zt0_0";
		var_.level = 7;
		VeTaxi car = new VeTaxi(0, new POS(3, 9), null);
		Ghost log = new Ghost(car);
		for (int i = 0; i < 5; i++) {
			car.setPOS(175000, (9 - i) * 50000 + 25000);
			car.setDir(0);
			log.updateRecord(i == 0 || i == 4, i * 11);
		}
		log.save(1234);
		assertEquals(1234, var_.getHiScore("zt0_0"));

		VeTaxi other = new VeTaxi(VeTaxi.UNKNOWN, new POS(), null);
		Ghost g = new Ghost(other);
		assertTrue(g.load(""));
		assertEquals(1234, g.nScore);
		assertEquals(7, g.nLevel);
		assertEquals(5, g.record.size());
		assertEquals(0, other.nType);	// the recorded car
		g.updatePosition(0);
		assertEquals(175000, other.x);
		assertEquals(475000, other.y);
		for (int i = 0; i < 8; i++)
			g.updatePosition(40);	// between the last two samples, eased towards 7/11 of the way
		assertEquals(325000 - 50000 * 7 / 11, other.y, 1000);
		assertFalse(new Ghost(other).load("nobody"));
		var_.strMapKey = "zt1_0";	// ghosts are per track and mode
		assertFalse(new Ghost(other).load(""));
	}

	@Test
	public void timeAttackTrackOpensWithFiveGoldsOnTheOneBefore() {
		var_.selCtlg = var_.selMenu = 0;
		var_.id = "ace";
		MainViewT.nextScene(1);
		frames(2);
		SceneTIMEATTACK ta = (SceneTIMEATTACK) scene();
		assertFalse(ta.bOpen[1]);
		MS_RMS f = new MS_RMS();
		f.open("zt0_0_rec", true);
		f.writeIntArray(new int[] { 0, 3, 4 });
		f.close();
		ta.undermenu.init();
		assertFalse(ta.bOpen[1]);
		f.open("zt0_0_rec", true);
		f.writeIntArray(new int[] { 0, 0, 5 });
		f.close();
		ta.undermenu.init();
		assertTrue(ta.bOpen[1]);
		assertEquals(5, ta.countTotalGoldMedals());
	}
}
