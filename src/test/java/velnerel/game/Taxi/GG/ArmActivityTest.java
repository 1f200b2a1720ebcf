package velnerel.game.Taxi.GG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;


import google.billing.util.IabHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import velnerel.game.Taxi.MainView;
import velnerel.game.Taxi.GameHost;
import velnerel.game.Taxi.SaveFile;
import velnerel.game.Taxi.def;
import velnerel.game.Taxi.var_;
import velnerel.lib.SimpleCallBack;
import velnerel.lib.WebDialog;

/** The activity's services, each through ArmActivity as the game calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ArmActivityTest extends GameHost {
	File state;
	ActivityController<ArmActivity> ctl;
	ArmActivity a;

	@Before
	public void setUp() throws Exception {
		// createTempFile followed by delete leaves a unique path that does not exist yet; the
		// server takes it as its state directory.
		state = File.createTempFile("server", "");
		state.delete();
		startServer(state);
		ctl = launch();
		a = ctl.get();
	}

	@After
	public void tearDown() {
		// These are static fields, so they outlive the test and would leak into the next one
		// unless they are reset here.
		IabHelper.testPaid = false;
		var_.level = 1;
		a.signOut(null);
		stopServer();
		SaveFile.clean(state);
	}

	/** Runs the main looper until the answer comes (worker threads post there). */
	static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		// The loop runs at most 500 rounds of 10 ms, about five seconds; if no answer comes it
		// returns null, and the caller's assertEquals then fails.
		for (int i = 0; i < 500 && ref.get() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return ref.get();
	}

	Boolean buy(int nType) throws InterruptedException {
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		var_.processInApp(nType, new MSStoreProxy.InAppResult() {
			@Override
			public void onPurchased(MSStoreProxy proxy, boolean bResult) {
				// The game's own completion step runs before the result is recorded, so the
				// server's verification is part of what the test checks.
				var_.onGeneralPurchaseDone(proxy, "track", bResult);
				result.set(bResult);
			}
		});
		return await(result);
	}

	void prices(int price) throws Exception {
		// Each call overwrites the price list with a single entry, item 6's code mapped to price.
		FileWriter w = new FileWriter(new File(state, "prices.properties"));
		w.write(def.strCodeCashItem2[6] + "=" + price + "\n");
		w.close();
	}

	@Test
	public void purchaseIsRefusedUnpaidAndGrantedWhenPaidAndVerified() throws Exception {
		// With the store answering unpaid, the purchase is refused before the price is checked.
		assertEquals(Boolean.FALSE, buy(6));

		// paid, but the server's price for the item differs: not granted
		IabHelper.testPaid = true;
		// One above the game's own price is enough for the server to refuse the purchase and write
		// no verification record.
		prices(def.nPriceCashItem[6] + 1);
		assertEquals(Boolean.FALSE, buy(6));
		assertFalse(new File(state, "verified.txt").exists());

		prices(def.nPriceCashItem[6]);
		assertEquals(Boolean.TRUE, buy(6));
		// verified.txt is written by the server only when the price matches.
		assertTrue(new File(state, "verified.txt").length() > 0);
		assertFalse(ArmActivity.isWaiting());
	}

	@Test
	public void rewardVideoWatchedToTheEndPays() throws Exception {
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		a.showRewardAD(new SimpleCallBack() {
			@Override
			public void onResult(boolean bResult) {
				result.set(bResult);
			}
		});
		assertEquals(Boolean.TRUE, await(result));
	}

	@Test
	public void signInSavesToTheCloudAndANewDeviceRestoresIt() throws Exception {
		assertFalse(ArmActivity.isGameConnected());
		a.signIn(null);
		assertTrue(ArmActivity.isGameConnected());

		var_.level = 7;
		var_.saveUserData();
		// The level is saved locally first and then pushed to the cloud while signed in.
		a.saveDefault();

		// a new device: no records, then the game starts and signs in
		SaveFile.clean(a.getFilesDir());
		ctl.pause().stop().destroy();
		var_.level = 1;
		ArmActivity b = Robolectric.buildActivity(ArmActivity.class).setup().get();
		// Before sign-in the new activity has nothing to load, so the level stays at 1.
		assertEquals(1, var_.level);
		b.signIn(null);
		// The restore arrives through the main looper, so it must be idled before the level is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(7, var_.level);
		assertTrue(ArmActivity.isGameConnected());
	}

	@Test
	public void helpPageAndStoreLinkStartTheirScreens() {
		ArmActivity.goWebDialog(a.getString(R.string.help_url));
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(WebDialog.class.getName(), help.getComponent().getClassName());
		WebDialog d = Robolectric.buildActivity(WebDialog.class, help).setup().get();
		WebView web = d.findViewById(R.id.webPopup);
		assertEquals(a.getString(R.string.help_url), shadowOf(web).getLastLoadedUrl());

		ArmActivity.goGoogleDownload("velnerel.game.other");
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=velnerel.game.other", store.getDataString());
	}

	@Test
	public void achievementsLeaderboardsAndEventsReachPlayGamesOnlyWhenSignedIn() {
		String runner = a.getString(R.string.achievement_runner);
		String board = a.getString(R.string.leaderboard_victory);
		// signed out, none reaches Play Games (which refuses a client that is not connected)
		a.UnlockAchievement(runner);
		a.IncrementAchievement(a.getString(R.string.achievement_pro_racer), 1);
		a.UpdateLeaderBoard(board, 5);
		a.submitEvent(a.getString(R.string.event_earned_velnerel_by_winning_the_race), 4);
		a.showLeaderboard(board);
		// None of the five calls started an activity for a result while signed out.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		a.signIn(null);
		// a landmark link left the game: its achievement comes when the game is back
		MainView.strAchievementOnResume = runner;
		// A pause followed by a resume is enough to unlock the held achievement and clear the
		// pending name.
		ctl.pause().resume();
		assertNull(MainView.strAchievementOnResume);
		a.showLeaderboard(board);
		assertNotNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
