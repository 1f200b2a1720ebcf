/*
 * Holds the constant settings the game reads: app and product identifiers, an encrypted key
 * string, numeric store ids and the chosen target store, cash item codes with their prices, and ad
 * and TapJoy unit ids and keys.
 */
package velnerel.game.Taxi;

/**
 * Shared build settings for this game; it extends velnerel.lib.def, so code that reads through
 * that type can see these values too.
 */
public class def extends velnerel.lib.def {

	public static final String AID = "";
	static final boolean MAPTEST = false;
	public static final boolean InAppFree = false;
	public static final String PID = "velnerel.game.Taxi.GG";
	/**
	 * Stored encrypted; BillingActivity decrypts a field of the same name with
	 * Encryption.decryptOrNull before handing it to IabHelper.
	 */
	public static final String ECID = "Xruw7xeWYPtVKYS2WoqVh/rEP1NeLbpVZvAU3Oy/YAomowBMYSeSTYU3VDpqa1wxIjHc0u7mP+G5gn1jabK4l9nI/HdtY9FF7zRFga7ZfHC+NgR3IZeEbDSt1sp6cx3RGuXt/SuKZkeJLy1y3f5XSPQQp9o/hn4Z7rXvYSx9mEiwZbuxefKkC46MSopWPmFQIQzNLaRgGEZDkvOTeUNBT2TmKtvkob9e/KpkTGhe9LZ3dPvklI9+MYGbtOEnCQpnybTsoX1DFTP97FACmwpd3w3S6KWS+lUHMMDnnNIvZRICstVmopBbutnVDkKEo+jbOPOq6TFveI4r2n4KyTutTY1S3xkoYUzGqcuWGzW1U1x0dokhV5jBweqaYr1B9LgrzQ9RK8ZUZNUe9KqfhHMAThOz9AcrISgnawmNeltIfSkFyFRkapEskVd5tlPwGpidmxE5muwywR06+cJuwBl9yEWvJ4e7NnRJhkrnSD6P/Ez/LvO/7uWkZdz3GRvUuGFLK39ZF3X4ytN0q6C29m8Vtw==";
	
	/**
	 * The store ids are told apart only by their values 1 to 9, and TargetMarket holds one of
	 * them.
	 */
	public static final int BT_TStore = 1;
	public static final int BT_OZStore = 2;
	public static final int BT_OlleMarket = 3;
	public static final int BT_GooglePlay = 4;
	public static final int BT_LGSmart = 5;
	public static final int BT_LGSmartN = 6;
	public static final int BT_SamSungApps = 7;
	public static final int BT_Apple = 8;
	public static final int BT_Naver = 9;

	/**
	 * Not final, so the target store can be changed at run time; it starts as BT_GooglePlay.
	 */
	public static int TargetMarket = BT_GooglePlay;
	
	/**
	 * Parallel to nPriceCashItem: the price at index i belongs to the code at index i. Both arrays
	 * hold 9 entries, so adding an item means adding to both in the same position.
	 */
	public static final String[] strCodeCashItem2 = { "taxi_2015_adsfree", "taxi_2015_01", "taxi_2015_02","taxi_2015_03","taxi_2015_04","taxi_2015_05","taxi2_track_open","taxi2_area_open3300","taxi_new_area_sale" };
	public static final int[] nPriceCashItem = { 2200, 1100, 4400, 16500, 1100, 3300, 1100, 3300,1100 };
	
	
	public static final int AD_VIDEO_REWARD = 100;
	
	public static final String AD_INSERT_UNIT_ID2 = "YOUR_AD_INSERT_UNIT_ID2";
	public static final String AD_INSERT_UNIT_ID = "YOUR_AD_INSERT_UNIT_ID";
	
	public static final String AD_UNIT_ID2 = "YOUR_AD_UNIT_ID2";
	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	
	public static final String UnityAdsID2 = "YOUR_UNITY_ADS_ID2";
	public static final String UnityAdsID = "YOUR_UNITY_ADS_ID";
	
	
	
	/**
	 * Unlike the ids above, these TapJoy values are not final and can be reassigned at run time.
	 */
	public static String TapJoy_AppID2 = "YOUR_TAPJOY_APP_ID2";
	public static String TapJoy_SecretKey2 = "YOUR_TAPJOY_SECRET_KEY2";
	
	public static String TapJoy_AppID = "YOUR_TAPJOY_APP_ID";
	public static String TapJoy_SecretKey = "YOUR_TAPJOY_SECRET_KEY";
	
}
