/*
 * Rotates video ad playback through a counter kept in app-private SharedPreferences, so the choice
 * of ad source survives restarts. isAvailable moves the counter forward until it reaches a source
 * that reports ready. show then plays the source at the current counter and advances the counter
 * once more. Only the UnityAds slot plays anything, and its finish and ready events go to the
 * abstract onCompleted and to an optional VideoStatus. initUnityAds must run first, with an
 * Activity as the context.
 */
package velnerel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public abstract class VideoInterstitials {
	private Context mContext;
	private String strUnityZoneID;
	private boolean bUnityAds = false;
	private boolean bAdColony = false;
	private VideoStatus mStatus = null;
	private boolean bAdcolonyReady = false;
   public void setCallback(VideoStatus cb) { mStatus = cb;}
   public VideoInterstitials(Context context) { 
      mContext = context;
    }
    
	static final int typeVungle    = 0;
	static final int typeUnityAd   = 1;
	static final int typeAdColony  = 2;
	static final int typeChartBoost= 3;
	static final int MAX_ADS       = 4;
    public void show() {
		// The counter modulo MAX_ADS picks the slot; for example, a stored serial of 5 gives 5 % 4
		// = 1, the UnityAds slot. Other slots play nothing but still advance the counter.
		switch(getSequence() % MAX_ADS) {
		case typeUnityAd:   showUnityAds(); break;
		}
		nextSequence();
    }
    
    public boolean isAvailable() {
    	// Each of the four slots is tried at most once, and every miss advances the stored
    	// counter, so the next show() starts at the ready slot found here. With none ready, the
    	// counter ends four steps ahead, on the slot it began with.
    	for(int i = 0; i < MAX_ADS; i++) {
    		int type = getSequence() % MAX_ADS;
			if(isAvailable(type)) 
    			return true;
			nextSequence();    			
    	}
    	return false;
    }
    private boolean isAvailable(int type) {
		switch(type) {
		case typeUnityAd: return bUnityAds && UnityAds.isReady();
		case typeAdColony: return bAdColony && bAdcolonyReady;
		}
		return false;
    }
    private int getSequence() { 
    	return mContext.getSharedPreferences(mContext.getPackageName()+".vi.serial", Context.MODE_PRIVATE).getInt("serial", 0);
    }
    private void nextSequence() {
    	SharedPreferences info = mContext.getSharedPreferences(mContext.getPackageName() + ".vi.serial", Context.MODE_PRIVATE);
    	SharedPreferences.Editor	edit = info.edit();
    	       				// commit() writes synchronously, so the new value is stored before
    	       				// show or isAvailable reads it again.
    	       				edit.putInt("serial", info.getInt("serial", 0) + 1);
    	       				edit.commit();
    }
    public abstract void onCompleted(boolean bCompleted);
	public void onPause() {
		
	}

	public void onResume() {
		
	}

	public void onDestroy() {
		
	}
	
    public interface VideoStatus {
        void onDownloaded(boolean bSucceed);
        void onCompleted();
    }

    public void initUnityAds(String strUnityAdsID, String strZoneID) {
	   // Repeated calls do nothing, and the zone ID from the first call is kept.
	   if( !bUnityAds ) {
		   bUnityAds = true;
		   strUnityZoneID = strZoneID;
		   UnityAds.initialize((Activity)mContext, strUnityAdsID, new IUnityAdsListener() {
			   @Override
			   public void onUnityAdsError(UnityAds.UnityAdsError error, String message) { }
		
			   @Override
			   public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
				// Only a COMPLETED finish state counts as watched; any other state reports false.
				VideoInterstitials.this.onCompleted(result == UnityAds.FinishState.COMPLETED);   
			    if ( mStatus != null ) mStatus.onCompleted();
			}
		
			@Override
			public void onUnityAdsReady(String placementId) {
				if ( mStatus != null ) mStatus.onDownloaded(true);
			}
		
			@Override
			public void onUnityAdsStart(String placementId) { }
		});
       }
    }
    private void showUnityAds() {
		UnityAds.show((Activity)mContext, strUnityZoneID);
    }
}
