package velnerel.game.Taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import google.billing.util.IabHelper;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.CtrlPopup;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;

/** Time attack and event races as the hub starts them, with the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceTest extends GameHost {
	File state;

	@Before
	public void setUp() throws Exception {
		state = File.createTempFile("server", "");
		state.delete();
		startServer(state);
		launch();
	}

	@After
	public void tearDown() {
		IabHelper.testPaid = false;
		var_.selCtlg = var_.selMenu = 0;
		stopServer();
		SaveFile.clean(state);
	}

	/** Signs the player up as ace (registered with the server) and opens the hub. */
	void signedUpHub() throws Exception {
		put("ids.properties", "ace=" + new velnerel.lib.Wipi_Ranking().getDeviceID() + "\n");
		var_.id = "ace";
		var_.selCtlg = var_.selMenu = 0;
		ScenePLAY.bTestRun = var_.bNewRecord = false;
		var_.saveUserData();
		MainView.reloadData();
		MainView.cq.cqIndex = 2;	// quest "Track record": a record on time-attack track zt0
		MainView.cq.setQuest();
		MainViewT.nextScene(0);
		frames(2);
	}

	/** lt0's centre line, clockwise from the start line (3,9): up, right, down, left. */
	static final int[][] LT0 = { { 3, 9 }, { 3, 3 }, { 20, 3 }, { 20, 15 }, { 3, 15 }, { 3, 9 } };

	@Test
	public void timeAttackRaceToMedalAgainstDownloadedGhost() throws Exception {
		rivalGhost("zt0_0", "zt0_0", "rival", 5000);
		signedUpHub();
		tap(MainViewT.cx, SceneMAIN.BT_TOP + SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2); // the hub's time attack button
		SceneTIMEATTACK ta = (SceneTIMEATTACK) scene();
		assertEquals("zt0", Map.trackName);
		tap(ta.btnStart);
		Lap lap = race();
		assertEquals(1, lap.ghosts.size());
		assertEquals("rival", lap.ghosts.get(0).log.id);
		assertEquals(5000, lap.ghostScore);

		drive(lap, LT0);
		assertEquals(Map.RUN, lap.state);		// one lap of two
		drive(lap, LT0);
		assertEquals(Map.CLEAR, lap.state);		// cleared
		assertEquals(0, var_.medalPrize);	// faster than the one ghost: bronze
		int stones = var_.getVelnerel();
		leaveRace(1);

		assertEquals(stones + 50, var_.getVelnerel());
		int[] medals = new int[3];
		MS_RMS f = new MS_RMS();
		assertTrue(f.open("zt0_0_rec", false));
		f.readIntArray(medals);
		f.close();
		assertArrayEquals(new int[] { 1, 0, 0 }, medals);
		assertTrue(questCleared());
		// the new record's ghost is kept here and uploaded for the others
		assertEquals(Lap.hiScore, var_.getHiScore("zt0_0"));
		File up = new File(state, "files/taxi2/zt0/zt0_0_ace.gcd.ms"), rec = new File(state, "records/zt0_0.properties");
		for (int i = 0; i < 300 && !(up.isFile() && read(rec).contains("ace=" + Lap.hiScore + ";")); i++)
			idle();
		assertTrue(up.isFile());
		assertTrue(read(rec).contains("ace=" + Lap.hiScore + ";"));
	}

	@Test
	public void eventRaceWithScriptToGoldReward() throws Exception {
		rivalGhost("e0_4", "e04", "rival", 4000);
		signedUpHub();
		tap(MainViewT.cx, SceneMAIN.BT_TOP + 2 * SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2); // the hub's event race button
		SceneTUTORIAL tu = (SceneTUTORIAL) scene();
		assertEquals("e0", Map.trackName);
		assertEquals(Map.T_RACE, Map.gameType);
		assertTrue(tu.bOpen[0]);
		assertFalse(tu.bOpen[1]);	// needs a medal on e0 and level 2
		for (int i = 0; i < 300 && tu.cn.rank(1) == null; i++)
			idle();
		tap(tu.menuGhost.getButton(0));	// pick the ranked player's ghost
		for (int i = 0; i < 300 && !var_.isExist("rival"); i++)
			idle();
		tap(474, 295);	// start
		Lap lap = race();
		assertEquals(1, lap.ghosts.size());
		ScriptHandler sh = ((ScenePLAY) scene()).sh;
		assertTrue(((ScenePLAY) scene()).bHoldCar);	// forced straight run
		assertNotNull(sh.img);
		drive(lap, new int[][] { { 3, 8 }, { 3, 4 } });
		frames(1);
		assertFalse(((ScenePLAY) scene()).bHoldCar);
		assertNull(sh.img);
		assertNotNull(sh.imgMap);
		assertEquals(1, lap.itemv.size());
		drive(lap, new int[][] { { 3, 4 }, { 3, 3 }, { 12, 3 } });
		assertEquals(0, lap.itemv.size());	// picked up the coin
		// slide: moving right while heading down, until the drift goal is met
		lap.myCar.setDir(4);
		lap.myCar.speed = 400;
		lap.myCar.vp.x = 20000;
		for (int i = 0; i < 20 && sh.loadIdx < 10; i++)
			frames(1);
		assertEquals(11, sh.loadIdx);	// waiting to stop on the flag
		lap.myCar.speed = 5;
		lap.myCar.vp.x = lap.myCar.vp.y = 0;
		touch(MotionEvent.ACTION_DOWN, 600, 420);	// brake to a stop
		drive(lap, new int[][] { { 16, 3 }, { 22, 3 }, { 22, 8 } });
		for (int i = 0; i < 60 && lap.state == Map.RUN; i++)
			frames(1);	// stopped on the flag: the script clears the race
		touch(MotionEvent.ACTION_UP, 600, 420);
		assertEquals(Map.CLEAR, lap.state);
		assertEquals(2, var_.medalPrize);
		int gold = var_.getGold();
		leaveRace(9);
		tu = (SceneTUTORIAL) scene();
		assertEquals(gold + 300, var_.getGold());
		assertNotNull(Scene.isExist(CtrlPopup.class));
		assertFalse(questCleared());	// an event record is no time-attack record
		// the next track wants a medal here and level 2
		assertFalse(tu.bOpen[1]);
		var_.level = 2;
		tu.undermenu.init();
		assertTrue(tu.bOpen[1]);
	}

	@Test
	public void lockedTrackRefusedUnpaidTestPlayAfterAdOpenWhenPaid() throws Exception {
		signedUpHub();
		tap(MainViewT.cx, SceneMAIN.BT_TOP + SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
		SceneTIMEATTACK ta = (SceneTIMEATTACK) scene();
		tap(ta.undermenu.getButton(1));
		assertEquals("zt1", Map.trackName);
		assertFalse(ta.bOpen[1]);
		buy(ta);
		idle();
		assertEquals("In-Apps billing failed.\r\nTry again later,please.",	// the game's refusal
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(ta.bOpen[1]);
		assertFalse(var_.isOpenedWithVelneRel("zt1_0"));
		assertEquals(1, MainViewT.getCurrentScene());

		assertFalse(ta.btnTestPlay.bHide);
		tap(ta.btnTestPlay);
		tap(((CtrlPopup) Scene.isExist(CtrlPopup.class)).getButton(1));	// watch the video
		Lap lap = race();
		assertTrue(ScenePLAY.bTestRun);
		assertEquals("lt1", Map.mapFileName);
		assertEquals(4, lap.maxSeg);
		drive(lap, new int[][] { { 3, 10 }, { 3, 3 }, { 26, 3 }, { 26, 17 }, { 19, 17 }, { 19, 9 }, { 11, 9 }, { 11, 17 }, { 3, 17 }, { 3, 10 } });
		assertEquals(Map.CLEAR, lap.state);
		int stones = var_.getVelnerel();
		leaveRace(1);
		assertEquals(stones, var_.getVelnerel());	// a test run earns nothing
		assertEquals(0, var_.getHiScore("zt1_0"));

		IabHelper.testPaid = true;
		ta = (SceneTIMEATTACK) scene();
		buy(ta);
		assertTrue(ta.bOpen[1]);	// paid and verified: open
		assertTrue(var_.isOpenedWithVelneRel("zt1_0"));
	}

	/** Start on a locked track, then buy in the popup; waits for the store's answer. */
	void buy(SceneTIMEATTACK ta) {
		tap(ta.btnStart);
		CtrlPopup buy = (CtrlPopup) Scene.isExist(CtrlPopup.class);
		tap(buy.getButton(1));
		for (int i = 0; i < 300 && (ArmActivity.isWaiting() || Scene.isExist(CtrlPopup.class) == buy); i++)
			idle();
		assertFalse(ArmActivity.isWaiting());
	}

	/** The running quest's clear flag, as the quest saves it. */
	static boolean questCleared() {
		MainView.cq.saveData();
		MS_RMS f = new MS_RMS();
		f.open("taxitrack2", false);
		f.readInt();
		f.readInt();
		boolean b = f.readBool();
		f.close();
		return b;
	}

	/** Puts a ghost of player id on the server, with its record. */
	void rivalGhost(String key, String rankKey, String id, int score) throws Exception {
		var_.strMapKey = key;
		VeTaxi t = new VeTaxi(0, new velnerel.lib.POS(3, 9), null);
		Ghost g = new Ghost(t);
		for (int i = 0; i < 6; i++) {
			t.setPOS(3 * Map.SIZESEG + Map.SIZESEG / 2, (9 - i) * Map.SIZESEG + Map.SIZESEG / 2);
			g.updateRecord(true, i * 100);
		}
		g.save(score);
		File mine = new File(ArmActivity.mInstance.getFilesDir(), key + "_.gcd.ms");
		File there = new File(state, "files/taxi2/" + key.substring(0, key.indexOf('_')) + "/" + key + "_" + id + ".gcd.ms");
		there.getParentFile().mkdirs();
		assertTrue(mine.renameTo(there));
		put("records/" + rankKey + ".properties", id + "=" + score + ";20260101\n");
	}

	/** Waits for the race scene (ghost downloads run on other threads) and its start signal. */
	Lap race() throws Exception {
		for (int i = 0; i < 300 && MainViewT.getCurrentScene() != 2; i++)
			idle();
		Lap lap = (Lap) ((ScenePLAY) scene()).map;
		for (int i = 0; i < 10 && lap.state == Map.READY; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			frames(1);
		}
		assertEquals(Map.RUN, lap.state);
		return lap;
	}

	/** Moves the car one tile a frame along the centre line through the points. */
	void drive(Lap lap, int[][] pts) {
		for (int k = 0; k + 1 < pts.length; k++) {
			int dx = Integer.signum(pts[k + 1][0] - pts[k][0]), dy = Integer.signum(pts[k + 1][1] - pts[k][1]);
			lap.myCar.setDir(dx > 0 ? 2 : dx < 0 ? 6 : dy > 0 ? 4 : 0);
			for (int x = pts[k][0], y = pts[k][1]; x != pts[k + 1][0] || y != pts[k + 1][1];) {
				x += dx;
				y += dy;
				lap.myCar.setPOS(x * Map.SIZESEG + Map.SIZESEG / 2, y * Map.SIZESEG + Map.SIZESEG / 2);
				frames(1);
			}
		}
	}

	/** Touches the result screen once it takes touches, and waits for the list scene. */
	void leaveRace(int scene) {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tap(400, 240);
		frames(2);
		assertEquals(scene, MainViewT.getCurrentScene());
	}

	void idle() {
		frames(1);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}

	static String read(File f) throws Exception {
		return f.isFile() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	void put(String name, String text) throws Exception {
		File f = new File(state, name);
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
