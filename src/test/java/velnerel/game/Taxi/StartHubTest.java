package velnerel.game.Taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.CtrlPopup;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;

/** The start (logo, then the hub, signed in) and the hub's way to every mode, as a player taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartHubTest extends GameHost {
	/** The hub's button n (0 free roam, 1 time attack, 2 event races, 3 options). */
	void hub(int n) {
		tap(MainViewT.cx, SceneMAIN.BT_TOP + n * SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
	}

	@Test
	public void startShowsTheLogoThenTheHubWhichReachesEveryMode() throws Exception {
		startServer(Files.createTempDirectory("srv").toFile());
		try {
			ArmActivity activity = launch().get();
			frames(2);
			assertTrue(scene() instanceof SceneLOGO);
			// the logo stays about 2.2 s of wall-clock time
			long end = System.currentTimeMillis() + 10000;
			while (MainViewT.getCurrentScene() != 0 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				frames(1);
			}
			frames(2);
			assertTrue(scene() instanceof SceneMAIN);
			assertTrue(ArmActivity.isGameConnected());

			hub(3);
			assertNotNull(Scene.isExist(CtrlOption.class));
			activity.onBackPressed();
			frames(1);
			assertNull(Scene.isExist(CtrlOption.class));

			// event races, then time attack: each list opens on its first tab and entry,
			// whatever tab the other list was left on (the events' third tab has no time-attack twin)
			int[] modes = { 9, 1 };
			Class<?>[] scenes = { SceneTUTORIAL.class, SceneTIMEATTACK.class };
			for (int i = 0; i < 2; i++) {
				hub(2 - i);
				assertEquals(modes[i], MainViewT.getCurrentScene());
				assertEquals(scenes[i], scene().getClass());
				assertEquals(0, var_.selCtlg);
				assertEquals(0, var_.selMenu);
				tap(((CtrlPopup) Scene.isExist(CtrlPopup.class)).getButton(0));	// no player ID yet: "No"
				tap(552, 38);
				activity.onBackPressed();
				frames(2);
				assertEquals(0, MainViewT.getCurrentScene());
			}

			hub(0);
			assertEquals(2, MainViewT.getCurrentScene());
			assertEquals(Map.TRANS, Map.gameType);
			assertEquals("town", Map.mapFileName);
			assertTrue(((ScenePLAY) scene()).map instanceof Traffic);
		} finally {
			stopServer();
		}
	}
}
