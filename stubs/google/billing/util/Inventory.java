// Stand-in for the in-app billing helper's inventory (google.billing.util): the purchases the
// player owns and has not consumed yet, by SKU.
package google.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
