package velnerel.game.Taxi.GG;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import velnerel.game.Taxi.MainView;
import velnerel.stub.GL10Stub;
import velnerel.stub.GameServer;

/** H7's throw-away screen walk (deleted after use): commands from the file in -Dh7.cmds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class H7ShotsTmp {
	MainView view;
	GL10Stub gl = new GL10Stub();

	@Test
	public void run() throws Exception {
		File state = new File("/tmp/H7-state");
		state.mkdirs();
		GameServer server = new GameServer(state);
		server.start();
		System.setProperty("taxi.server", "127.0.0.1:" + server.getPort());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ArmActivity activity = Robolectric.buildActivity(ArmActivity.class).setup().get();
		view = MainView.theInstance;
		velnerel.game.Taxi.var_.bSnd = Boolean.getBoolean("h7.snd");
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
		List<String> cmds = Files.readAllLines(new File(System.getProperty("h7.cmds")).toPath());
		for (String c : cmds) {
			String[] a = c.trim().split("\\s+");
			System.out.println("H7> " + c);
			switch (a[0]) {
			case "tap":
				touch(MotionEvent.ACTION_DOWN, n(a[1]), n(a[2])); frames(2);
				touch(MotionEvent.ACTION_UP, n(a[1]), n(a[2])); frames(2);
				break;
			case "down": touch(MotionEvent.ACTION_DOWN, n(a[1]), n(a[2])); frames(2); break;
			case "up": touch(MotionEvent.ACTION_UP, n(a[1]), n(a[2])); frames(2); break;
			case "back": activity.onBackPressed(); frames(2); break;
			case "wait": frames(n(a[1]) / 16); break;
			case "snd": velnerel.game.Taxi.var_.bSnd = a[1].equals("1"); break;
			case "shot":
				Bitmap b = view.getFrameBitmap();
				try (FileOutputStream o = new FileOutputStream(a[1])) {
					b.compress(Bitmap.CompressFormat.PNG, 100, o);
				}
				break;
			default:
			}
		}
		server.stop();
	}

	static int n(String s) { return Integer.parseInt(s); }

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			view.onDrawFrame(gl);
		}
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
