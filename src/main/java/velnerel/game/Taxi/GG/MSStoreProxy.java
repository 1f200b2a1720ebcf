package velnerel.game.Taxi.GG;

import velnerel.game.billing.InAppVerify;
import velnerel.lib.NetworkResponse;

/**
 * One purchase in flight: the item's PID and price, the payload BillingActivity sets as
 * strItemName, and bSuccess. The store's purchase is verified by the game server (InAppVerify)
 * before the result is reported; the result reaches the InAppResult exactly once.
 */
public class MSStoreProxy {

	public static interface InAppResult {
		void onPurchased(MSStoreProxy proxy, boolean bResult);
	}

	public String strPID;
	public String strItemName = "";
	public int nPrice;
	public boolean bSuccess = false;

	InAppResult cb;
	InAppVerify verify;
	volatile boolean bVerifying = false;
	volatile boolean bVerified = false;
	boolean bReported = false;

	public MSStoreProxy(String strPID, int nPrice, InAppResult cb) {
		this.strPID = strPID;
		this.nPrice = nPrice;
		this.cb = cb;
	}

	/**
	 * Checks with the game server that purchases can be verified, then opens the store through
	 * the activity's billing. Any failure on the way reports false.
	 */
	void start(final BillingActivity activity) {
		verify = new InAppVerify(NetworkResponse.GameType.TAXI, activity, false);
		verify.setParam(strPID, strPID, nPrice);
		verify.requestBilling(new InAppVerify.InAppProcess() {
			@Override
			public void onReady() {
				InAppVerify.showWait(false);
				if (!activity.runBillService(MSStoreProxy.this)) onClose(false);
			}

			@Override
			public void onResult(InAppVerify igp, boolean bPurchased) {
				bVerifying = false;
				bVerified = bPurchased;
				bSuccess = bPurchased;
				report(bPurchased);
			}
		});
	}

	/**
	 * The store has charged and consumed the item: the server checks the purchase, and its answer
	 * is the result.
	 */
	public void onItemPurchaseComplete(String json, String sig) {
		bVerifying = true;
		verify.onItemPurchaseComplete(json, sig);
	}

	/**
	 * The billing flow is over. While the server is verifying, its answer reports instead; a
	 * purchase that was never verified is not granted.
	 */
	public void onClose(boolean bResult) {
		if (bVerifying) return;
		report(bResult && bVerified);
	}

	synchronized void report(boolean bResult) {
		if (bReported) return;
		bReported = true;
		if (cb != null) cb.onPurchased(this, bResult);
	}
}
