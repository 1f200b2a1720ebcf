// Stand-in for the in-app billing helper (google.billing.util.IabHelper) that BillingActivity
// drives: setup, inventory query, purchase flow and consume, with the same listener shapes.
// There is no store here: the purchase flow answers unpaid, a failure that is not a user cancel,
// and only a test may set testPaid to have it answer with a paid purchase. Owned purchases are
// kept in memory until consumed.
package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** Set by tests only: while true the purchase flow answers paid instead of unpaid. */
	public static boolean testPaid = false;

	/** Purchases made and not consumed yet, by SKU. */
	static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	public boolean mDebugLog = false;
	public boolean mAsyncInProgress = false;
	boolean mSetupDone = false;

	Context mContext;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		mSetupDone = true;
		if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose() {
		mSetupDone = false;
		mPurchaseListener = null;
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	void flagStartAsync(String operation) {
		if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		mAsyncInProgress = true;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		Inventory inv = new Inventory();
		synchronized (owned) {
			for (Purchase p : owned.values()) inv.addPurchase(p);
		}
		flagEndAsync();
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	/**
	 * The store's answer comes back at once through handleActivityResult, as the store screen's
	 * result would: unpaid, or with the purchase data when a test has set testPaid.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;

		Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		if (testPaid) {
			try {
				JSONObject o = new JSONObject();
				o.put("orderId", UUID.randomUUID().toString());
				o.put("packageName", mContext.getPackageName());
				o.put("productId", sku);
				o.put("purchaseTime", System.currentTimeMillis());
				o.put("purchaseState", 0);
				o.put("developerPayload", extraData == null ? "" : extraData);
				o.put("purchaseToken", UUID.randomUUID().toString());
				data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, o.toString());
				data.putExtra(RESPONSE_INAPP_SIGNATURE, "");
				resultCode = Activity.RESULT_OK;
			} catch (JSONException e) {
			}
		}
		handleActivityResult(requestCode, resultCode, data);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();

		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unpaid: the store took no payment."), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		synchronized (owned) {
			owned.put(purchase.getSku(), purchase);
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		flagStartAsync("consume");
		boolean bOwned;
		synchronized (owned) {
			bOwned = owned.remove(purchase.getSku()) != null;
		}
		flagEndAsync();
		IabResult result = bOwned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
		if (listener != null) listener.onConsumeFinished(purchase, result);
	}
}
