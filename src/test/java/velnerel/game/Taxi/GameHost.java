package velnerel.game.Taxi;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.RECT;
import velnerel.lib.Scene;
import velnerel.stub.GL10Stub;
import velnerel.stub.GameServer;

/** The host's part that the tests share: the server stand-in, the start, frames and touches. */
public abstract class GameHost {
	protected GameServer server;
	protected MainView view;
	protected GL10Stub gl = new GL10Stub();

	/** The game server stand-in on this machine, with the clients pointed at it. */
	protected void startServer(File state) throws Exception {
		server = new GameServer(state);
		server.start();
		System.setProperty("taxi.server", "127.0.0.1:" + server.getPort());
	}

	protected void stopServer() {
		server.stop();
		System.clearProperty("taxi.server");
	}

	/** Starts ArmActivity and hands its game view the GL stand-in. */
	protected ActivityController<ArmActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ActivityController<ArmActivity> c = Robolectric.buildActivity(ArmActivity.class).setup();
		view = MainView.theInstance;
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
		return c;
	}

	/** The scene being shown, which the engine keeps to itself. */
	protected static <T> T scene() {
		return ReflectionHelpers.getStaticField(Scene.class, "cur");
	}

	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view.onDrawFrame(gl);
		}
	}

	/** Press, release, and the frame that switches a scene asked for. */
	protected void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	protected void tap(RECT r) {
		tap(r.x + r.w / 2, r.y + r.h / 2);
	}

	protected void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
