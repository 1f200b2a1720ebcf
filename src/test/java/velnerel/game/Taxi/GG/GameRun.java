package velnerel.game.Taxi.GG;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import velnerel.game.Taxi.GameHost;

/**
 * The start: the host's part and no more. Boots Robolectric, starts the game server stand-in on
 * this machine, launches ArmActivity, hands the game view's renderer a frame every 16 ms of the
 * clock, and takes commands from standard input, one a line:
 * tap X Y, drag X1 Y1 X2 Y2, back, wait MS, shot FILE.png, quit (end of input quits too).
 * Not a unit test: its name matches none of surefire's includes. Run with mvn -q exec:java (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRun extends GameHost {
	public static void main(String[] args) {
		org.junit.runner.Result r = new JUnitCore().run(GameRun.class);
		for (org.junit.runner.notification.Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	ArmActivity activity;

	@Test
	public void run() throws Exception {
		File state = new File("target/server-state");
		state.mkdirs();
		startServer(state);
		activity = launch().get();
		LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;)
					commands.add(line.trim());
			} catch (Exception e) {
			}
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		startNanos = System.nanoTime();
		System.out.println("ready: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS | shot FILE.png | quit");
		while (true) {
			String c = commands.poll(16, TimeUnit.MILLISECONDS);
			if (c == null) {
				frames(1);
				continue;
			}
			String[] a = c.split("\\s+");
			try {
				switch (a[0]) {
				case "tap":
					touch(MotionEvent.ACTION_DOWN, n(a[1]), n(a[2]));
					frames(2);
					touch(MotionEvent.ACTION_UP, n(a[1]), n(a[2]));
					frames(2);
					break;
				case "drag":
					touch(MotionEvent.ACTION_DOWN, n(a[1]), n(a[2]));
					for (int i = 1; i <= 10; i++) {
						frames(1);
						touch(MotionEvent.ACTION_MOVE, n(a[1]) + (n(a[3]) - n(a[1])) * i / 10,
								n(a[2]) + (n(a[4]) - n(a[2])) * i / 10);
					}
					touch(MotionEvent.ACTION_UP, n(a[3]), n(a[4]));
					frames(2);
					break;
				case "back":
					activity.onBackPressed();
					frames(2);
					break;
				case "wait":
					frames(n(a[1]) / 16);
					break;
				case "shot":
					Bitmap b = view.getFrameBitmap();
					try (FileOutputStream o = new FileOutputStream(a[1])) {
						b.compress(Bitmap.CompressFormat.PNG, 100, o);
					}
					System.out.println("shot " + a[1] + " scene " + velnerel.lib.MainViewT.getCurrentScene());
					break;
				case "quit":
					stopServer();
					return;
				case "":
					break;
				default:
					System.out.println("unknown command: " + c);
				}
			} catch (RuntimeException e) {
				System.out.println("bad command: " + c + " (" + e + ")");
			}
		}
	}

	static int n(String s) {
		return Integer.parseInt(s);
	}

	long frameCount, startNanos;

	/** n frames of 16 ms, kept in step with the wall clock, which some game code reads. */
	@Override
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			super.frames(1);
			long ahead = ++frameCount * 16 - (System.nanoTime() - startNanos) / 1000000;
			try {
				if (ahead > 0)
					Thread.sleep(ahead);
			} catch (InterruptedException e) {
			}
		}
	}
}
