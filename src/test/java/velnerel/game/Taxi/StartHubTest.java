package velnerel.game.Taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.stub.GL10Stub;
import velnerel.stub.GameServer;

/** The start (logo, then the hub, signed in) and the hub's way to every mode, as a player taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartHubTest {
	GL10Stub gl = new GL10Stub();
	MainView view;

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view.onDrawFrame(gl);
		}
	}

	void tap(int x, int y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
			frames(2);
		}
		frames(2);
	}

	/** The hub's button n (0 free roam, 1 time attack, 2 event races, 3 options). */
	void hub(int n) {
		tap(MainViewT.cx, SceneMAIN.BT_TOP + n * SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
	}

	@Test
	public void startShowsTheLogoThenTheHubWhichReachesEveryMode() throws Exception {
		GameServer server = new GameServer(Files.createTempDirectory("srv").toFile());
		server.start();
		System.setProperty("taxi.server", "127.0.0.1:" + server.getPort());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try {
			ArmActivity activity = Robolectric.buildActivity(ArmActivity.class).setup().get();
			view = MainView.theInstance;
			view.onSurfaceCreated(gl, null);
			view.onSurfaceChanged(gl, 800, 480);
			frames(2);
			assertTrue(Scene.getCurrent() instanceof SceneLOGO);
			// the logo stays about 2.2 s of wall-clock time
			long end = System.currentTimeMillis() + 10000;
			while (MainViewT.getCurrentScene() != 0 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				frames(1);
			}
			frames(2);
			assertTrue(Scene.getCurrent() instanceof SceneMAIN);
			assertTrue(ArmActivity.isGameConnected());

			hub(3);
			assertNotNull(Scene.isExist(CtrlOption.class));
			activity.onBackPressed();
			frames(1);
			assertNull(Scene.isExist(CtrlOption.class));

			int[] modes = { 1, 9 };
			Class<?>[] scenes = { SceneTIMEATTACK.class, SceneTUTORIAL.class };
			for (int i = 0; i < 2; i++) {
				hub(1 + i);
				assertEquals(modes[i], MainViewT.getCurrentScene());
				assertEquals(scenes[i], Scene.getCurrent().getClass());
				activity.onBackPressed();
				frames(2);
				assertEquals(0, MainViewT.getCurrentScene());
			}

			hub(0);
			assertEquals(2, MainViewT.getCurrentScene());
			assertEquals(2, Map.gameType);
			assertEquals("town", Map.mapFileName);
			assertTrue(((ScenePLAY) Scene.getCurrent()).map instanceof Traffic);
		} finally {
			server.stop();
		}
	}
}
