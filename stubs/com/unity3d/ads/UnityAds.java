// Stand-in for the reward video service (com.unity3d.ads.UnityAds, static API). There is no
// video here: once initialized an ad is ready, and show() plays it to the end at once, reporting
// start and then finish with COMPLETED to the listener given at initialize.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
	public enum FinishState { COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, INVALID_ARGUMENT }

	static IUnityAdsListener listener;
	static boolean bInitialized = false;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener l) {
		listener = l;
		if (activity == null || gameId == null || gameId.length() == 0) {
			if (l != null) l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no activity or game id");
			return;
		}
		bInitialized = true;
		if (l != null) l.onUnityAdsReady(null);
	}

	public static boolean isReady() {
		return bInitialized;
	}

	public static void show(Activity activity, String placementId) {
		if (listener == null) return;
		if (!bInitialized) {
			listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialized");
			return;
		}
		listener.onUnityAdsStart(placementId);
		listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
