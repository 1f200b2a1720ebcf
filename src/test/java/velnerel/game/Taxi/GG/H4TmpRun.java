package velnerel.game.Taxi.GG;

import java.io.File;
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
import velnerel.lib.MainViewT;
import velnerel.stub.GL10Stub;
import velnerel.stub.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class H4TmpRun {
	@Test public void run() throws Exception {
		GameServer server = new GameServer(new File("/tmp/H4-state"));
		server.start();
		System.setProperty("taxi.server", "127.0.0.1:" + server.getPort());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ArmActivity a = Robolectric.buildActivity(ArmActivity.class).setup().get();
		GL10Stub gl = new GL10Stub();
		MainView v = MainView.theInstance;
		v.onSurfaceCreated(gl, null);
		v.onSurfaceChanged(gl, 800, 480);
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < 300; i++) { if (i % 50 == 0) System.out.println("H4 f" + i + " " + (System.currentTimeMillis()-t0) + " " + v.getScene() + " cur=" + MainViewT.getCurrentScene()); ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); v.onDrawFrame(gl); Thread.sleep(12); }
		System.out.println("H4 scene=" + MainViewT.getCurrentScene() + " connected=" + ArmActivity.isGameConnected());
		a.onBackPressed();
		for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); v.onDrawFrame(gl); Thread.sleep(12); }
		System.out.println("H4 after back scene=" + MainViewT.getCurrentScene() + " finishing=" + a.isFinishing());
		server.stop();
	}
}
