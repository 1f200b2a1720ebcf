/*
 * Runs a consumable in-app purchase through IabHelper for an MSStoreProxy. runBillService builds
 * and sets up the helper on a worker thread the first time, then bill stores the proxy in the
 * static tmpProxy and queries the inventory. The inventory listener either consumes an item
 * already owned or launches the purchase flow. The purchase listener checks the SKU and payload
 * before consuming, and the consume listener passes the signed receipt to the proxy. Most failure
 * paths show resMsg and end in releaseBillconn, which reports the outcome to the proxy's onClose
 * and clears tmpProxy.
 */
package velnerel.game.Taxi.GG;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import java.util.UUID;

import velnerel.lib.Encryption;

public class BillingActivity extends FragmentActivity {
									 
	public static String AID = "";
	public static String ECID = "";
	public static String PID = "";

	/**
	 * Proxy of the purchase in flight, static and read by every listener, so only one purchase is
	 * tracked at a time.
	 */
	public static MSStoreProxy tmpProxy = null;
	public static Encryption encryption;
	
	
	public static boolean bInitChecked = false;
	
	/**
	 * bill sets this to a generic message, and the detailed IabResult text replaces it only when
	 * the helper's debug log flag is on.
	 */
	static String resMsg = null;
	
	IabHelper mHelper = null;
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	if (mHelper == null) return;
            if (result.isFailure()) {
            	
            	// A user cancel closes the proxy with no dialog; bSuccess is still false from
            	// bill, so onClose(false) is reported.
            	if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
            		releaseBillconn();
            	}
            	else {
            		if(mHelper.mDebugLog)
            			resMsg = "Error purchasing: " + result;
            		showDialog(resMsg);
            		releaseBillconn();
            	}
            }
            else if(tmpProxy != null){
            	// The payload sent by launchPurchaseFlow is strItemName, so a purchase is consumed
            	// only when both its SKU and its payload match this request; a mismatch closes
            	// with bSuccess still false.
            	if(purchase.getSku().equals(tmpProxy.strPID) && purchase.getDeveloperPayload().equals(tmpProxy.strItemName)) {
            		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            	}
            	else {
            		releaseBillconn();
            		return;
            	}
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	if (mHelper == null) return;
            boolean bOK = result.isSuccess();
            
            if (bOK) {
            	if(tmpProxy != null){
	            	// bSuccess is set before the callbacks so the proxy sees a completed state;
	            	// tmpProxy is not cleared on this path.
	            	tmpProxy.bSuccess = true;
	            	tmpProxy.onItemPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
	            	tmpProxy.onClose(true);
            	}
            } else {
            	if(mHelper.mDebugLog)
        			resMsg = "Error purchasing: " + result;
        		showDialog(resMsg);
        		releaseBillconn();
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// Clears the helper's in-progress flag, so the consume or purchase flow started below
        	// is not refused as a second async operation.
        	if (mHelper != null) mHelper.flagEndAsync();
            
        	if (result.isFailure()) {
        		if(mHelper.mDebugLog)
        			resMsg = "Error purchasing: " + result;
        		showDialog(resMsg);
        		releaseBillconn();
            } else if (inventory.hasPurchase(tmpProxy.strPID)){
                mHelper.consumeAsync(inventory.getPurchase(tmpProxy.strPID), mConsumeFinishedListener);
            }
        	else {
        		// handleActivityResult in onActivityResult matches request code 10001, and
        		// strItemName travels as the developer payload that the purchase listener
        		// compares.
        		mHelper.launchPurchaseFlow(BillingActivity.this, tmpProxy.strPID, 10001, mPurchaseFinishedListener, tmpProxy.strItemName);
        	}
        }
    };
	
	
    @SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Below API 11, returning null lets the inflater fall back to its default view creation.
		if (Build.VERSION.SDK_INT >= 11) {
			return super.onCreateView(parent, name, context, attrs);
		}
		else {
			return null;
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// runBillService uses this object to decrypt ECID, so billing can start only after
		// onCreate.
		encryption = Encryption.getDefault(getPackageName(), "YOUR_PASSWORD", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
	}

    protected void showDialog(final String strMsg) {
    	runOnUiThread(new Runnable() {
    		public void run() {
		        new AlertDialog.Builder(BillingActivity.this)
			            .setIcon(android.R.drawable.ic_dialog_info)
			            .setTitle(getString(android.R.string.dialog_alert_title))
			            .setMessage(strMsg)
			            .setPositiveButton(getString(android.R.string.ok), null)
			            .show();
    		}
    	});
    }
	
    @Override
	protected void onDestroy() {
		// Once mHelper is null, the purchase and consume listeners return at their first check if
		// a callback arrives late.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		
		super.onDestroy();
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Returns false when a helper operation is already running or bill fails. When the helper has
	 * to be created first, it returns true at once, before setup finishes, and bill runs later
	 * from the setup callback.
	 */
	protected boolean runBillService(final Object proxy) {
		if(mHelper != null) {
			if(mHelper.mAsyncInProgress) return false;
			return bill(proxy);
		}
        new Thread() {
            public void run() {
            	// The decrypted ECID becomes the helper's key, and a setup failure only shows a
            	// dialog.
            	BillingActivity.this.mHelper = new IabHelper(BillingActivity.this, encryption.decryptOrNull(ECID));
                BillingActivity.this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        			public void onIabSetupFinished(IabResult result) {
        				if (result.isSuccess()) bill(proxy);				
        				else {
        					resMsg = "Problem setting up in-app billing: " + result;
        					showDialog(resMsg);
        				}
        			}
        		});
            }
        }.start();
        return true;
	}
	
	private boolean bill(Object proxy) {
		try {
			// The proxy must be an MSStoreProxy. Only IllegalStateException, such as
			// queryInventoryAsync refusing while the helper is busy, is turned into false.
			tmpProxy = (MSStoreProxy)proxy;
			tmpProxy.bSuccess = false;
			// Each request gets a fresh random UUID, which the purchase listener later compares as
			// the payload.
			tmpProxy.strItemName = UUID.randomUUID().toString();
				
			
			resMsg = "In-Apps billing failed.\r\nTry again later,please.";
			
			
			mHelper.queryInventoryAsync(mGotInventoryListener);
			
			return true;
		}
		catch(IllegalStateException e) {}
		
		return false;
	}
	
	private void releaseBillconn() {
		if(tmpProxy != null) {
			// Reports the stored outcome and clears the shared proxy; the null check makes
			// repeated calls do nothing.
			tmpProxy.onClose(tmpProxy.bSuccess);
			tmpProxy = null;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim, and every result when no helper exists, go to the
        // default handling.
        if(mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
}
