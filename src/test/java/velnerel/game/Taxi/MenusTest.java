package velnerel.game.Taxi;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.EditText;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.CtrlPopup;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.WebDialog;
import velnerel.lib.Wipi_Ranking;

/** The pause menu, the options and the player ID registration, reached from the hub as a player taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenusTest extends GameHost {
	ActivityController<ArmActivity> ctl;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new temporary directory, so server state such as taken IDs never
		// carries over between tests.
		startServer(Files.createTempDirectory("srv").toFile());
		start();
	}

	@After
	public void tearDown() {
		// mInstance is static, so signing out here keeps a sign-in from leaking into the next
		// test.
		ArmActivity.mInstance.signOut(null);
		stopServer();
	}

	void start() {
		ctl = launch();
		MainViewT.nextScene(0);
		// The requested scene is switched in by a later frame, which is why frames run after
		// nextScene.
		frames(2);
	}

	// ---- pause menu

	/** Free roam from the hub, its opening quest put away. */
	Traffic town() {
		// The first hub row, BT_TOP, leads to free roam.
		tap(MainViewT.cx, SceneMAIN.BT_TOP + SceneMAIN.BT_H / 2);
		if (MainView.cq.bShow)
			tap(MainView.cq.btnOK);
		return (Traffic) ((ScenePLAY) scene()).map;
	}

	CtrlPauseMenu pause() {
		tap(42, 39); // the pause button
		return (CtrlPauseMenu) Scene.isExist(CtrlPauseMenu.class);
	}

	@Test
	public void thePauseMenuInTownResumesRepairsShowsHelpAndQuits() {
		Traffic town = town();
		CtrlPauseMenu pm = pause();
		assertTrue(town.isPaused());
		// Button 0 resumes the game: it closes the menu and unpauses the town.
		tap(pm.menuGame.getButton(0));
		assertNull(Scene.isExist(CtrlPauseMenu.class));
		assertFalse(town.isPaused());

		// Progress 3 allows repair; deficits of 3000 hull and 5000 fuel give the 3 and 5 of the
		// 108 gold charged below.
		var_.progress = 3;
		var_.hull = var_.maxHull - 3000;
		var_.fuel = var_.maxFuel - 5000;
		int gold = var_.getGold();
		tap(pause().menuGame.getButton(1));
		tap(popup(null).getButton(1)); // pay 5 fuel + 3 hull + 100 on site
		assertEquals(gold - 108, var_.getGold());
		assertEquals(var_.maxHull, var_.hull);
		assertEquals(var_.maxFuel, var_.fuel);
		assertNull(Scene.isExist(CtrlPauseMenu.class));

		pm = pause();
		assertTrue("nothing to repair", pm.menuGame.getButton(1).bHide);
		// Button 3 opens help as a WebDialog activity, and button 4 quits back to the hub.
		tap(pm.menuGame.getButton(3));
		assertEquals(WebDialog.class.getName(), Shadows.shadowOf(ArmActivity.mInstance).getNextStartedActivity().getComponent().getClassName());
		tap(pm.menuGame.getButton(4));
		frames(2);
		assertEquals(0, MainViewT.getCurrentScene());
	}

	@Test
	public void aRefusedQuestPurchaseLeavesNoWaitIndicator() {
		town();
		MainView.cq.cqIndex = 3; // "The Harbour": its reward is a purchase
		MainView.cq.setQuest();
		MainView.cq.setClear();
		MainView.cq.show();
		frames(1); // lays out Buy beside Later
		tap(MainView.cq.btnOK); // Buy: the store answers unpaid
		// The store's refusal comes back asynchronously, so the loop idles until the quest window
		// closes.
		for (int i = 0; i < 300 && MainView.cq.bShow; i++)
			idle();
		assertFalse(MainView.cq.bShow);
		assertFalse(ArmActivity.isWaiting());
		// The refused purchase leaves the quest index where it was.
		assertEquals(3, MainView.cq.cqIndex);
	}

	@Test
	public void repairWantsProgressAndGoldAndAChaseAsksForTheFine() {
		Traffic town = town();
		var_.hull = var_.maxHull / 2;
		CtrlPauseMenu pm = pause();
		// At progress 1 repair is refused with the var9 popup.
		tap(pm.menuGame.getButton(1)); // progress 1
		tap(popup(R.string.var9).getButton(0));
		// With progress 3 but no gold, the confirmation leads to the var10 popup and the hull
		// stays at half.
		var_.progress = 3;
		var_.addGold(-var_.getGold());
		tap(pm.menuGame.getButton(1));
		tap(popup(null).getButton(1));
		tap(popup(R.string.var10).getButton(0));
		assertEquals(var_.maxHull / 2, var_.hull);

		var_.addGold(5000);
		town.setChase();
		tap(pm.menuGame.getButton(4)); // quit is held back: pay the fine first
		tap(popup(null).getButton(1));
		assertFalse(town.bChase);
		assertEquals(5000 - var_.getTrafficFine(), var_.getGold());
		// After the fine is paid the chase ends but the game stays in scene 2; only the second
		// quit reaches the hub.
		assertEquals(2, MainViewT.getCurrentScene());
		tap(pm.menuGame.getButton(4));
		frames(2);
		assertEquals(0, MainViewT.getCurrentScene());
	}

	@Test
	public void thePauseMenuRestartsARace() {
		// With an ID set, time attack skips the registration prompt that askForId relies on.
		var_.id = "me";
		tap(MainViewT.cx, SceneMAIN.BT_TOP + SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
		tap(((SceneTIMEATTACK) scene()).btnStart);
		// Scene 2 is the race, which begins only after the start has been processed over later
		// frames.
		for (int i = 0; i < 300 && MainViewT.getCurrentScene() != 2; i++)
			idle();
		Scene race = scene();
		tap(pause().menuGame.getButton(1));
		frames(2);
		// A restart builds a new scene object with the same scene number and leaves no control
		// open.
		assertNotSame(race, scene());
		assertEquals(2, MainViewT.getCurrentScene());
		assertFalse(Scene.hasCtrl());
	}

	// ---- options

	CtrlOption options() {
		return (CtrlOption) Scene.isExist(CtrlOption.class);
	}

	@Test
	public void optionsAreKeptAcrossARestart() {
		// The fourth hub row, three gaps below BT_TOP, opens the options.
		tap(MainViewT.cx, SceneMAIN.BT_TOP + 3 * SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
		CtrlOption o = options();
		tap(o.cm[0].getButton(1)); // sound off
		tap(o.cm[1].getButton(1)); // second control layout
		tap(o.cm[2].getButton(1)); // auto accel off
		tap(o.checkBoxNoise);
		tap(o.checkBoxVideo); // video ads on
		tap(10, 10); // outside: closes
		assertNull(options());

		// Destroying the activity and launching again means the values below are read back from
		// saved data.
		ctl.pause().stop().destroy();
		start();
		assertFalse(var_.bSnd);
		assertEquals(1, var_.bControlType);
		assertFalse(var_.bAutoAccel);
		assertFalse(var_.m_bTrafficNoise);
		assertTrue(var_.m_bVideoShow);
		tap(MainViewT.cx, SceneMAIN.BT_TOP + 3 * SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
		o = options();
		// The relaunched options show the saved selections.
		assertEquals(1, o.cm[0].select);
		assertEquals(1, o.cm[1].select);
		assertFalse(o.checkBoxNoise.bFocus);
		assertFalse(o.checkBoxVideo.bFocus);
	}

	@Test
	public void optionsSignInAndSignOutBackToTheHub() {
		tap(MainViewT.cx, SceneMAIN.BT_TOP + 3 * SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
		// The button's title is read through reflection and follows the sign-in state.
		assertEquals("Sign in", ReflectionHelpers.getField(options().cb, "strTitle"));
		tap(options().cb);
		assertNull(options());
		assertTrue(ArmActivity.isGameConnected());

		town();
		// Pause button 2 opens the same options from inside the town.
		tap(pause().menuGame.getButton(2));
		assertEquals("Sign out", ReflectionHelpers.getField(options().cb, "strTitle"));
		tap(options().cb);
		// Signing out needs a confirmation and then returns to the hub.
		tap(popup(null).getButton(1));
		frames(2);
		assertFalse(ArmActivity.isGameConnected());
		assertEquals(0, MainViewT.getCurrentScene());
	}

	// ---- player ID registration

	/** Time attack with no ID asks to register one: yes opens the form. */
	CtrlNetwork askForId() {
		tap(MainViewT.cx, SceneMAIN.BT_TOP + SceneMAIN.BT_GAP + SceneMAIN.BT_H / 2);
		// Button 1 of the var19 prompt accepts and opens the registration form.
		tap(popup(R.string.var19).getButton(1));
		return (CtrlNetwork) Scene.isExist(CtrlNetwork.class);
	}

	/** Types the ID into the form's field and taps register; waits for the answer. */
	void register(CtrlNetwork cn, String id) {
		// The text is set on every EditText child of the game view's layout after the field is
		// tapped.
		tap(cn.cet);
		ViewGroup l = view.getLayout();
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i) instanceof EditText)
				((EditText) l.getChildAt(i)).setText(id);
		Scene s = scene();
		tap(cn.cb[0]);
		// The scene is saved first so the wait can end either on a popup or on a scene change,
		// whichever the answer brings.
		for (int i = 0; i < 300 && Scene.isExist(CtrlPopup.class) == null && scene() == s; i++)
			idle();
	}

	@Test
	public void anIdIsRegisteredAndLogsIn() {
		CtrlNetwork cn = askForId();
		Scene list = scene();
		register(cn, "Driver7");
		frames(2);
		assertEquals("Driver7", var_.id);
		assertTrue(var_.bLogged);
		// A successful registration reloads the ranking list as a new scene.
		assertNotSame(list, scene()); // reloaded
		assertNull(Scene.isExist(CtrlPopup.class)); // asks no more
		var_.id = "";
		// The ID is cleared in memory and then reloaded, which shows it was saved.
		var_.loadUserData();
		assertEquals("Driver7", var_.id);
	}

	@Test
	public void badOrTakenIdsAreRefusedWithTheirPopups() {
		// A second client registers Taken1 first, so the form's later attempt with that ID meets a
		// taken name.
		Wipi_Ranking other = new Wipi_Ranking();
		other.idreg("Taken1", "otherdevic");
		for (int i = 0; i < 300 && other.fState != Wipi_Ranking.STATE_END_OF_DATA; i++)
			idle();
		assertEquals(-1, other.getResult());

		CtrlNetwork cn = askForId();
		String[] ids = { "ab", "a/b", "caf\u00e9", "Taken1" };
		// Each ID is paired with the popup text it must bring, in the same order.
		int[] msg = { R.string.var16, R.string.var17, R.string.var17, R.string.var12 };
		for (int i = 0; i < ids.length; i++) {
			register(cn, ids[i]);
			tap(popup(msg[i]).getButton(0));
			// After each refusal the ID stays empty and the same form stays open.
			assertEquals("", var_.id);
			assertSame(cn, Scene.isExist(CtrlNetwork.class));
		}
		server.stop(); // no answer
		register(cn, "Fresh1");
		// With the server stopped, the missing answer shows the var103 popup.
		tap(popup(R.string.var103).getButton(0));
		tap(cn.cb[1]); // cancel
		frames(1);
		assertNotSame(cn, Scene.isExist(CtrlNetwork.class)); // the list's own ranking one stays
	}

	// ---- helpers

	/** The top popup; with a string id, it must show that text. */
	CtrlPopup popup(Integer text) {
		CtrlPopup p = (CtrlPopup) Scene.isExist(CtrlPopup.class);
		assertNotNull(p);
		if (text != null) {
			// The popup holds its text as separate strings; they are joined and spaces are dropped
			// on both sides so the check does not depend on how the text was split.
			String shown = String.join("", (String[]) ReflectionHelpers.getField(p, "textStr"));
			assertEquals(view.getContext().getString(text).replace(" ", ""), shown.replace(" ", ""));
		}
		return p;
	}

	/**
	 * One frame plus 10 ms of real time gives the server and worker threads a chance to answer.
	 */
	void idle() {
		frames(1);
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}
}
