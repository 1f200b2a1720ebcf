package velnerel.game.Taxi;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.CtrlPopup;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;
import velnerel.lib.RECT;
import velnerel.lib.Scene;
import velnerel.stub.GL10Stub;
import velnerel.stub.GameServer;

/** Time attack and event races as the hub starts them, with the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceTest {
	GameServer server;
	File state;
	MainView view;
	GL10Stub gl = new GL10Stub();

	@Before
	public void setUp() throws Exception {
		state = File.createTempFile("server", "");
		state.delete();
		server = new GameServer(state);
		server.start();
		System.setProperty("taxi.server", "127.0.0.1:" + server.getPort());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildActivity(ArmActivity.class).setup();
		view = MainView.theInstance;
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("taxi.server");
		SaveFile.clean(state);
	}

	/** Signs the player up as ace (registered with the server) and opens the hub. */
	void signedUpHub() throws Exception {
		put("ids.properties", "ace=" + new velnerel.lib.Wipi_Ranking().getDeviceID() + "\n");
		var_.id = "ace";
		var_.saveUserData();
		MainView.reloadData();
		MainViewT.nextScene(0);
		frames(2);
	}

	@Test
	public void timeAttackRaceToMedalAgainstDownloadedGhost() throws Exception {
		long s0 = System.currentTimeMillis();
		signedUpHub();
		System.out.println("hub took " + (System.currentTimeMillis() - s0));
		long t0 = System.currentTimeMillis();
		tap(400, 266); // time attack
		frames(1);
		System.out.println("tap took " + (System.currentTimeMillis() - t0));
		SceneTIMEATTACK ta = (SceneTIMEATTACK) view.getScene();
		System.out.println("open " + ta.bOpen[0] + " " + ta.bOpen[1] + " track " + Map.trackName + " map " + Map.mapFileName);
		tap(ta.btnStart);
		for (int i = 0; i < 300 && MainViewT.getCurrentScene() != 2; i++) {
			frames(1);
			Thread.sleep(10);
		}
		ScenePLAY play = (ScenePLAY) view.getScene();
		Lap lap = (Lap) play.map;
		System.out.println("car " + lap.myCar.sx + "," + lap.myCar.sy + " dir " + lap.myCar.dir + " maxSeg " + lap.maxSeg + " ghosts " + lap.ghosts.size());
		frames(300);
		System.out.println("state " + lap.state);
	}

	void put(String name, String text) throws Exception {
		File f = new File(state, name);
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view.onDrawFrame(gl);
		}
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	void tap(RECT r) {
		tap(r.x + r.w / 2, r.y + r.h / 2);
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
