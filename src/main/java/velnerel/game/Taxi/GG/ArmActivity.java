package velnerel.game.Taxi.GG;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import velnerel.game.Taxi.MainView;
import velnerel.game.Taxi.SaveFile;
import velnerel.game.Taxi.def;
import velnerel.game.Taxi.var_;
import velnerel.game.billing.InAppVerify;
import velnerel.lib.G;
import velnerel.lib.Gcanvas;
import velnerel.lib.MS_RMS;
import velnerel.lib.SimpleCallBack;
import velnerel.lib.Sound;
import velnerel.lib.VideoInterstitials;
import velnerel.lib.WebDialog;

/**
 * The launcher: hosts the game view full screen and the services the game reaches through
 * mInstance (billing, reward videos, Play Games sign-in, achievements, leaderboards, events and
 * the cloud save).
 */
public class ArmActivity extends BillingActivity {
	static final String TAG = "ArmActivity";
	static final String SNAPSHOT = "default";
	static final int RC_LEADERBOARD = 9004;
	static final String KEY_SIGNED_IN = "signedIn";

	public static ArmActivity mInstance;
	public static Context mContext;

	public GoogleApiClient mGoogleApiClient;
	MainView mainView;
	FrameLayout layout;
	ProgressBar spinner;

	static boolean bWaiting = false;
	static boolean bProgress = false;

	VideoInterstitials videoAds;
	SimpleCallBack rewardCallBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mContext = this;
		G.mC = this;
		Gcanvas.mC = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mGoogleApiClient = new GoogleApiClient(this);
		// Made again (a restore restarts the game): still signed in.
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_SIGNED_IN)) mGoogleApiClient.connect();

		Sound.init(this);
		mainView = new MainView(this);
		// The view's own layout, where CtrlEditText's fields go over the game; the spinner too.
		layout = mainView.getLayout();
		spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		spinner.setVisibility(View.GONE);
		layout.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		InAppVerify.checkVersion(this, false);
		initializeRewardAds(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_SIGNED_IN, mGoogleApiClient.isConnected());
	}

	@Override
	protected void onPause() {
		Sound.pause();
		mainView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInstance = this;
		mainView.onResume();
		Sound.resume();
		// A landmark or store link left the game: its achievement is unlocked on coming back.
		if (MainView.strAchievementOnResume != null) {
			UnlockAchievement(MainView.strAchievementOnResume);
			MainView.strAchievementOnResume = null;
		}
	}

	@Override
	protected void onDestroy() {
		Sound.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!mainView.onBackPressed()) super.onBackPressed();
	}

	// ---- wait indicator, progress, messages ----

	public static void ShowWait(boolean bShow) {
		bWaiting = bShow;
		updateSpinner();
	}

	public static boolean isWaiting() {
		return bWaiting;
	}

	public static void showProgress() {
		bProgress = true;
		updateSpinner();
	}

	public static void hideProgress() {
		bProgress = false;
		updateSpinner();
	}

	static void updateSpinner() {
		final ArmActivity a = mInstance;
		if (a == null) return;
		a.runOnUiThread(new Runnable() {
			public void run() {
				a.spinner.setVisibility((bWaiting || bProgress) ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static void showBriefMsg(final String strMsg) {
		final ArmActivity a = mInstance;
		a.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(a, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---- links ----

	public static void goWebDialog(String url) {
		WebDialog.nextURL = url;
		Sound.pause();
		mInstance.startActivity(new Intent(mInstance, WebDialog.class));
	}

	public static void goGoogleDownload(String pkg) {
		try {
			mInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			showBriefMsg("Google play error");
		}
	}

	// ---- ads ----

	SharedPreferences adPrefs() {
		return getSharedPreferences(getPackageName() + ".ads", Context.MODE_PRIVATE);
	}

	/** False once the ads-free item is owned (bought, or restored with a cloud save). */
	public boolean isEnabledAd() {
		return adPrefs().getBoolean("enabled", true);
	}

	public void disableAd() {
		adPrefs().edit().putBoolean("enabled", false).commit();
	}

	/**
	 * Starts the reward video service once; at start only when the player has video ads on in the
	 * options, with bForce whenever a reward video is asked for.
	 */
	public void initializeRewardAds(boolean bForce) {
		if (videoAds != null) return;
		if (!bForce && !var_.m_bVideoShow) return;
		videoAds = new VideoInterstitials(this) {
			@Override
			public void onCompleted(boolean bCompleted) {
				SimpleCallBack cb = rewardCallBack;
				rewardCallBack = null;
				if (cb != null) cb.onResult(bCompleted);
			}
		};
		videoAds.initUnityAds(def.UnityAdsID, "rewardedVideo");
	}

	/** Plays a reward video; cb hears true only when it was watched to the end. */
	public void showRewardAD(final SimpleCallBack cb) {
		runOnUiThread(new Runnable() {
			public void run() {
				initializeRewardAds(true);
				if (!videoAds.isAvailable()) {
					showBriefMsg("The video is not ready.");
					if (cb != null) cb.onResult(false);
					return;
				}
				rewardCallBack = cb;
				videoAds.show();
			}
		});
	}

	// ---- purchases ----

	/** Buys cash item nType; cb hears once whether it was paid and verified by the server. */
	public static void MakeMoney(final int nType, final MSStoreProxy.InAppResult cb) {
		final MSStoreProxy proxy = new MSStoreProxy(def.strCodeCashItem2[nType], def.nPriceCashItem[nType], new MSStoreProxy.InAppResult() {
			@Override
			public void onPurchased(MSStoreProxy p, boolean bResult) {
				if (bResult && nType == 0) mInstance.disableAd();
				// a refusal ends the wait here; a success keeps it until onGeneralPurchaseDone
				if (!bResult) ShowWait(false);
				if (cb != null) cb.onPurchased(p, bResult);
			}
		});
		proxy.start(mInstance);
	}

	// ---- Play Games ----

	public static boolean isGameConnected() {
		return mInstance != null && mInstance.mGoogleApiClient.isConnected();
	}

	/** Signs in; a cloud save newer than the records on this device is restored. */
	public void signIn(SimpleCallBack cb) {
		mGoogleApiClient.connect();
		boolean bOK = mGoogleApiClient.isConnected();
		if (bOK) loadDefault();
		if (cb != null) cb.onResult(bOK);
	}

	public void signOut(SimpleCallBack cb) {
		mGoogleApiClient.disconnect();
		if (cb != null) cb.onResult(true);
	}

	public void UnlockAchievement(String id) {
		if (isGameConnected()) Games.Achievements.unlock(mGoogleApiClient, id);
	}

	public void IncrementAchievement(String id, int n) {
		if (isGameConnected()) Games.Achievements.increment(mGoogleApiClient, id, n);
	}

	public void UpdateLeaderBoard(String id, int score) {
		if (isGameConnected()) Games.Leaderboards.submitScore(mGoogleApiClient, id, score);
	}

	public void showLeaderboard(String id) {
		if (!isGameConnected()) return;
		try {
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, id), RC_LEADERBOARD);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no leaderboard screen");
		}
	}

	public void submitEvent(String id, int n) {
		if (isGameConnected()) Games.Events.increment(mGoogleApiClient, id, n);
	}

	/** Writes the records to the cloud save when signed in. */
	public void saveDefault() {
		if (!isGameConnected()) return;
		try {
			Games.Snapshots.write(mGoogleApiClient, SNAPSHOT, SaveFile.create(), System.currentTimeMillis());
			SaveFile.onUploaded();
			MS_RMS.bModified = false;
		} catch (Exception e) {
			Log.d(TAG, "saveDefault: " + e);
		}
	}

	/**
	 * Restores the cloud save when it is newer than every record on this device, then starts the
	 * game again on it.
	 */
	void loadDefault() {
		try {
			if (Games.Snapshots.getModified(mGoogleApiClient, SNAPSHOT) <= SaveFile.getLastModifiedTimestamp()) return;
			byte[] data = Games.Snapshots.read(mGoogleApiClient, SNAPSHOT);
			if (data == null) return;
			SaveFile.onLoad(data);
			// The game reads its records when its view is made: start again on the restored ones.
			runOnUiThread(new Runnable() {
				public void run() {
					recreate();
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "loadDefault: " + e);
		}
	}
}
