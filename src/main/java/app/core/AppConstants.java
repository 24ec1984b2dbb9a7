/*
 * Holds the shared settings read by the rest of the app: package and storage paths, download
 * locations, list prices for the three ad-removal options, and action strings. Every field is a
 * mutable static, so any class can reassign it while the app runs.
 */
package app.core;

public abstract class AppConstants
{
	public static String packageName = "com.raldanex.pearbible.asv.lite";
	public static String userPrefix = "";
	public static String databasePath = "/data/data/com.raldanex.pearbible.asv.lite/databases/";
	public static String backupPath = "";
	public static String shareImagePath = "";
	public static String saleReminderIdKey = "Sale Reminder ID";
	public static String restrictedUrl = "https://www.download.example/restricted/";
	public static String shnorrImageUrl = "http://download.example/restricted/images/shnorr/";
	/**
	 * This copies restrictedUrl's value when the class initializes, so reassigning restrictedUrl
	 * later does not change mirrorUrl.
	 */
	public static String mirrorUrl = restrictedUrl;
	public static String alternativeLinkContent = "";
	public static String alternativeLinkImages = "";

	/**
	 * showBuyDialog uses these list prices as fallback labels and as the struck-through originals
	 * during a sale.
	 */
	public static float fullPrice = 3.49f;
	public static float yearPrice = 1.99f;
	public static float monthPrice = 0.99f;

	public static String actionShare = "com.raldanex.pearbible.asv.lite.BTN_SHARE";
	public static String actionCopy = "com.raldanex.pearbible.asv.lite.BTN_COPY";
	public static String actionRefresh = "com.raldanex.pearbible.asv.lite.BTN_REFRESH";
}
