package velnerel.game.Taxi;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.MainViewT;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.WebDialog;

/** The town as the hub starts it: a fare, a chase, a world-map destination, a quest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TownTest extends GameHost {
	ArmActivity activity;
	ScenePLAY play;
	Traffic town;

	@Before
	public void startTown() {
		activity = launch().get();
		MainViewT.nextScene(0);
		frames(2);
		tap(MainViewT.cx, SceneMAIN.BT_TOP + SceneMAIN.BT_H / 2); // the hub's first button: free roam
		frames(2);
		play = (ScenePLAY) scene();
		town = (Traffic) play.map;
	}

	/** The quest popup the town opens with is put away. */
	void dismissQuest() {
		frames(1);
		if (MainView.cq.bShow)
			tap(MainView.cq.btnOK);
		frames(1);
		assertFalse(Scene.hasCtrl());
	}

	/** Puts the taxi on the cell, standing (teleports count as distance driven). */
	void placeTaxi(int cx, int cy, int dir) {
		placeTaxi(cx, cy, dir, 0);
	}

	/** ... or rolling along its heading at speed. */
	void placeTaxi(int cx, int cy, int dir, int speed) {
		town.ve.clear(); // no random traffic to run into
		town.myCar.setPOS(cx * Map.SIZESEG + Map.SIZESEG / 2, cy * Map.SIZESEG + Map.SIZESEG / 2);
		town.myCar.setDir(dir);
		town.myCar.speed = speed;
		// already rolling at that speed (VeTaxi's step for a 16 ms frame)
		town.myCar.vp.x = speed * MathEx.sin(dir * 45) * 16 / 2000;
		town.myCar.vp.y = speed * MathEx.cos(dir * 45) * 16 / 2000;
	}

	/** A road cell touching the given cell. */
	int[] roadBeside(int cx, int cy) {
		for (int m = 0; m < 8; m += 2)
			if (town.getTileBase(0, cx + Map._dx[m], cy + Map._dy[m]) > 9)
				return new int[] { cx + Map._dx[m], cy + Map._dy[m] };
		throw new AssertionError("no road beside " + cx + "," + cy);
	}

	/** Stops beside a waiting passenger: they get in, with a destination and a path to it. */
	void board() {
		dismissQuest();
		Passenger p = town.waiting.get(0);
		int[] c = roadBeside(p.sx, p.sy);
		placeTaxi(c[0], c[1], 0);
		frames(2);
		assertSame(p, town.rider);
		assertEquals(Traffic.EV_FARE, town.eventType);
		assertTrue(var_.IsTakePassenger());
		assertNotNull("a path to the destination", town.myCar.pathfind.getEndCell());
	}

	/** Stops beside the destination: the result panel opens. */
	CtrlResult arrive() {
		POS d = town.destPos[town.cDest];
		int[] c = roadBeside(d.x / Map.SIZESEG, d.y / Map.SIZESEG);
		placeTaxi(c[0], c[1], 0);
		frames(2);
		CtrlResult r = (CtrlResult) Scene.isExist(CtrlResult.class);
		assertNotNull(r);
		return r;
	}

	CtrlResult ride() {
		board();
		CtrlResult r = arrive();
		assertTrue("the fare grew on the way", town.price > Traffic.FARE_BASE);
		return r;
	}

	@Test
	public void aFareIsTakenDrivenAndPaid() {
		CtrlResult r = ride();
		int gold = var_.getGold(), exp = var_.exp, total = town.price + town.driftCnt + town.driftPt;
		assertTrue(r.bPerfectClear);
		tap(r.cb1); // the plain reward
		frames(2);
		assertNull(Scene.isExist(CtrlResult.class));
		assertEquals(gold + total / 100, var_.getGold());
		assertEquals(exp + total / 40, var_.exp);
		assertEquals(2, var_.progress); // a fresh save's first fare
		assertNull(town.rider);
		assertNull(town.destPos);
		assertFalse(var_.IsTakePassenger());
		assertEquals(Traffic.N_WAITING - 1, town.waiting.size());
		MainView.cq.hide(); // the quest that fare cleared
		frames(200); // the next passenger comes
		assertEquals(Traffic.N_WAITING, town.waiting.size());
	}

	@Test
	public void aFareCountsForTheQuestAndItsRewardIsClaimed() {
		assertEquals(0, MainView.cq.cqIndex); // "First fare": one passenger, 300 gold
		tap(ride().cb1);
		frames(2);
		assertTrue(MainView.cq.bShow);
		int gold = var_.getGold();
		tap(MainView.cq.btnOK);
		assertEquals(gold + 300, var_.getGold());
		assertEquals(1, MainView.cq.cqIndex);
		assertEquals(0, MainView.cq.userVal);
	}

	@Test
	public void aViolationStartsAChaseAndThePoliceTakeTheFine() {
		dismissQuest();
		var_.level = 10; // the law applies from level 10
		var_.addGold(5000);
		placeTaxi(390, 358, 2); // heading east on a westbound lane
		var_.fIligal = 99.5f;
		touch(MotionEvent.ACTION_DOWN, 740, 392); // accelerator
		for (int i = 0; i < 60 && !town.bChase; i++)
			frames(1);
		assertTrue(town.bChase);
		touch(MotionEvent.ACTION_UP, 740, 392);
		touch(MotionEvent.ACTION_DOWN, 600, 400); // brake, and wait for the police
		// one police car, three cells behind
		town.ve.clear();
		town.ve.add(town.new Car(Traffic.TYPE_POLICE, town.myCar.sx - 3, town.myCar.sy, 2));
		int gold = var_.getGold();
		for (int i = 0; i < 300 && town.bChase; i++)
			frames(1);
		assertFalse("caught", town.bChase);
		assertEquals(gold - var_.getTrafficFine(), var_.getGold());
		assertEquals(0f, var_.fIligal, 0f);

		// out of the police cars' range (28 rows north), standing lawfully: the meter drains
		placeTaxi(390, 358, 6);
		town.ve.add(town.new Car(Traffic.TYPE_POLICE, 395, 330, town.laneDir(395, 330)));
		town.ve.add(town.new Car(Traffic.TYPE_POLICE, 405, 331, town.laneDir(405, 331)));
		town.setChase();
		var_.fIligal = 40;
		gold = var_.getGold();
		for (int i = 0; i < 1000 && town.bChase; i++)
			frames(1);
		assertFalse("escaped", town.bChase);
		assertEquals(gold, var_.getGold());
	}

	@Test
	public void aCarHeldUpBehindTheTaxiHonksOnlyWithTrafficNoiseOn() {
		dismissQuest();
		SoundPool pool = ReflectionHelpers.getStaticField(Sound.class, "pool");
		Context ctx = ReflectionHelpers.getStaticField(Sound.class, "ctx");
		String horn = new File(ctx.getCacheDir(), "snd26.wav").getPath();
		Traffic.Car c = null;
		for (boolean noise : new boolean[] { false, true }) {
			var_.m_bTrafficNoise = noise;
			placeTaxi(390, 358, 6);
			c = town.new Car(-1, 392, 358, 6); // two cells behind, in the same lane
			town.ve.add(c);
			Shadows.shadowOf(pool).clearPlayed();
			frames(60);
			assertEquals(0, c.speed, 0);
			assertEquals(noise, Shadows.shadowOf(pool).wasPathPlayed(horn));
		}
		// it keeps waiting, clear of the taxi, and so does the queue behind it; all go on once the taxi has left
		Traffic.Car[] q = { c, town.new Car(-1, 394, 358, 6), town.new Car(-1, 396, 358, 6) };
		town.ve.add(q[1]);
		town.ve.add(q[2]);
		frames(10000 / 16);
		int[] x = new int[3];
		for (int i = 0; i < 3; i++) {
			assertEquals(0, q[i].speed, 0);
			assertTrue((q[i].x - (i == 0 ? town.myCar : q[i - 1]).x) / Map.SEG > 40);
			x[i] = q[i].x;
		}
		town.myCar.setPOS(Map.SIZESEG / 2, Map.SIZESEG / 2);
		for (int f = 0; f < 200; f++) {
			frames(1);
			assertFalse(Traffic.near(q[0], q[1], 40) || Traffic.near(q[1], q[2], 40) || Traffic.near(q[0], q[2], 40));
		}
		for (int i = 0; i < 3; i++)
			assertTrue(q[i].x < x[i] - Map.SIZESEG);
	}

	@Test
	public void aPlaceOnTheWorldMapBecomesTheDestinationWithItsPath() {
		dismissQuest();
		tap(116, 39); // world map button
		CtrlWorldMap wm = (CtrlWorldMap) Scene.isExist(CtrlWorldMap.class);
		assertNotNull(wm);
		frames(1);
		int zone = var_.zoneOpen;
		var_.zoneOpen = 5; // every zone open: no overlay left
		frames(1);
		assertNull(wm.imgWMM);
		var_.zoneOpen = zone;
		frames(1);
		int[] garage = wm.wmpos[1][0];
		tap((int) (wm.tfx + garage[0] * 2 * wm.zoom), (int) (wm.tfy + garage[1] * 2 * wm.zoom));
		tap(30, 30); // back
		assertNull(Scene.isExist(CtrlWorldMap.class));
		assertEquals(Traffic.EV_LANDMARK, town.eventType);
		POS d = town.destPos[town.cDest];
		assertEquals(garage[0], d.x / Map.SIZESEG);
		assertEquals(garage[1] - 4, d.y / Map.SIZESEG);
		AStarPathFind.Cell c = town.myCar.pathfind.getEndCell();
		assertEquals(garage[0], c.i);
		while (c.parent != null)
			c = c.parent;
		assertEquals(412, c.i);
		assertEquals(358, c.j);
		int[] r = roadBeside(d.x / Map.SIZESEG, d.y / Map.SIZESEG);
		placeTaxi(r[0], r[1], 0);
		frames(2);
		assertNull("reached", town.destPos);
		assertEquals(Traffic.EV_FREE, town.eventType);
	}

	@Test
	public void aLandmarkOnTheMapOpensItsPage() {
		dismissQuest();
		placeTaxi(405, 358, 0); // road B, below landmark 60 at (405, 356)
		frames(2);
		tap(420, 120);
		Intent i = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(WebDialog.class.getName(), i.getComponent().getClassName());
		assertEquals("achievement_landmark_2", MainView.strAchievementOnResume);
	}

	// ---- the rules these rest on

	@Test
	public void theLockedAreaKeepsTheTaxiOutUntilItOpens() {
		dismissQuest();
		assertFalse(town.isOpenedArea(370, 345));
		assertTrue(town.isOpenedArea(412, 358));
		assertEquals(133, town.getTileObj(380, 344)); // block0
		placeTaxi(384, 344, 6, 400); // westbound, towards the barrier
		for (int i = 0; i < 90; i++) {
			frames(1);
			assertTrue(town.myCar.sx > 380);
		}
		assertTrue("the crash cost hull", var_.hull < var_.maxHull);
		var_.zoneOpen = 1;
		town.loadArea(1);
		assertEquals(0, town.getTileObj(380, 344));
		assertTrue(town.isOpenedArea(370, 345));
		placeTaxi(384, 344, 6, 400);
		frames(90);
		assertTrue(town.myCar.sx < 380);
		town.closeMap(new int[][] { { 380, 344, 2 } }); // a block facing the other way
		assertEquals(134, town.getTileObj(380, 344));
		placeTaxi(384, 344, 6);
		frames(2);
	}

	@Test
	public void trafficKeepsItsLanesWaitsForGreenAndKeepsMoving() {
		dismissQuest();
		town.myCar.setPOS(Map.SIZESEG / 2, Map.SIZESEG / 2); // the taxi parked off the lanes
		// five minutes of town time, then every car still gets from cell to cell within 30 s
		int[] cells = new int[town.ve.size()];
		boolean[] moved = new boolean[cells.length];
		for (int i = 0; i < (5 * 60000 + 30000) / 16; i++) {
			frames(1);
			for (int k = 0; k < cells.length; k++) {
				Vehicle v = town.ve.get(k);
				int t = town.getTileBase(0, v.sx, v.sy);
				if (t >= 11 && t <= 18)
					assertEquals("lane at " + v.sx + "," + v.sy, town.laneDir(v.sx, v.sy), ((Traffic.Car) v).mv);
				moved[k] |= i > 5 * 60000 / 16 && cells[k] != v.sx * 1000 + v.sy;
				cells[k] = v.sx * 1000 + v.sy;
			}
		}
		for (int k = 0; k < cells.length; k++)
			assertTrue("car " + k + " stuck at " + cells[k], moved[k]);
		town.ve.clear();
		Traffic.Car c = town.new Car(-1, 400, 346, 0); // the northbound signal tile
		town.ve.add(c);
		town.setSignal(1); // green for the eastbound approach only
		frames(60);
		assertEquals(346, c.sy);
		assertTrue(c.red);
		town.setSignal(0);
		frames(30);
		assertTrue(c.sy < 346);
	}

	@Test
	public void aRedSignalIsAViolationAndAGreenOneABonusForTheFare() {
		board();
		var_.level = 10;
		placeTaxi(400, 348, 0, 400); // northbound lane before the signal
		town.setSignal(1);
		for (int i = 0; i < 100 && town.myCar.sy > 345; i++)
			frames(1);
		assertTrue("ran the red light", var_.fIligal >= 10);
		var_.fIligal = 0;
		placeTaxi(400, 348, 0, 400);
		town.setSignal(0);
		int price = town.price;
		boolean bonus = false;
		for (int i = 0; i < 100 && town.myCar.sy > 344; i++) {
			frames(1);
			bonus |= !town.bonusState.equals(velnerel.lib.POSV.zero);
		}
		frames(20);
		assertTrue(bonus);
		assertEquals(0, town.bonusPrice.z);
		assertTrue(town.price >= price + 100);
		assertEquals(0f, var_.fIligal, 0.5f);
	}

	@Test
	public void honkingUpsetsTheRiderAndIsNoiseAfterASecond() {
		board();
		var_.level = 10;
		touch(MotionEvent.ACTION_DOWN, 130, 313); // horn
		frames(50);
		assertEquals(0f, var_.fIligal, 0f);
		frames(300);
		assertTrue(var_.fIligal > 0);
		assertTrue(town.isPassengePissedOff());
		touch(MotionEvent.ACTION_UP, 130, 313);
		assertFalse(arrive().bPerfectClear);
	}

	@Test
	public void aMinuteOfDrivingCountsForADrivingTimeQuest() {
		dismissQuest();
		MainView.cq.cqIndex = 1; // "Night shift", type 10
		MainView.cq.setQuest();
		dismissQuest();
		town.driveTime = Traffic.DRIVE_MINUTE - 20;
		frames(2);
		assertEquals(1, MainView.cq.userVal);
	}
}
