/*
 * Wraps the Play Billing client in static state so that one connection, one owned-purchase list
 * and one product-details cache serve the whole app. The constructor stores the activity, builds
 * the client with the purchase listener and connects. The first successful connection queries
 * owned purchases and product details. A failed first connection turns ads on when no purchase was
 * recorded. In-app and subscription purchase queries both report to onPurchasesQueried, which
 * settles the ad state only after both types have answered. showBuyDialog labels its options from
 * the cached details and its Buy button calls launchPurchaseFlow. Each query, feature check or
 * launch made while disconnected only starts a reconnect and does nothing else on that call.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.raldanex.pearbible.asv.lite.AboutActivity;
import com.raldanex.pearbible.asv.lite.AdController;
import com.raldanex.pearbible.asv.lite.R;
import com.raldanex.pearbible.asv.lite.main;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingManager
{
	/**
	 * Set by each constructor call, replacing any earlier activity. It is used for the
	 * already-owned toast and as the host of the billing flow.
	 */
	private static Activity activity;
	/**
	 * Queries, feature checks, launches and reconnects return early while this is null, that is,
	 * before construction and after a successful destroy.
	 */
	private static com.android.billingclient.api.BillingClient billingClient;
	/**
	 * Set true only by a setup result of 0 and false by a service disconnect. The query and launch
	 * methods check it before touching the client.
	 */
	private static boolean connected = false;
	/**
	 * This flag and subsQueried are reset by queryPurchases and set per product type in
	 * onPurchasesQueried. The ad decision waits until both are true.
	 */
	private static boolean inAppQueried;
	private static boolean subsQueried;

	/**
	 * The promo prices start equal to the list prices. They are shown only while the current time
	 * lies strictly between saleStart and saleEnd and saleDisabled is false.
	 */
	public static float promoFullPrice = AppConstants.fullPrice;
	public static float promoYearPrice = AppConstants.yearPrice;
	public static float promoMonthPrice = AppConstants.monthPrice;
	public static int dealState = 0;
	public static boolean promoActive = false;
	public static boolean saleDisabled = false;
	public static boolean notifySale = false;
	/**
	 * Epoch milliseconds. With both values at 0 the sale window is empty, so no promo pricing
	 * applies.
	 */
	public static long saleStart = 0;
	public static long saleEnd = 0;

	private static String logTag = "billingManager";

	/**
	 * Filled by both purchase-query callbacks and by handlePurchase. It is cleared only at the
	 * start of a connected queryPurchases call.
	 */
	private static final List ownedPurchases = new ArrayList();
	/**
	 * Cleared at the start of querySkuDetails and refilled asynchronously by two callbacks. Until
	 * they return, findSkuDetails finds nothing and the dialog keeps its fallback prices.
	 */
	private static List skuDetailsList = new ArrayList();
	// Used to track the responseCode of the last connection
	private static int lastResponseCode = -1;

	/**
	 * Only logs the acknowledgement result. A failed acknowledgement is not retried here, but the
	 * next purchase query passes the purchase through acknowledgePurchase again.
	 */
	private static AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener()
	{
		public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult)
		{
			Log.e(BillingManager.logTag, ("onAcknowledgePurchaseResponse "
					+ billingResult.getResponseCode()));
		}
	};
	private static ConsumeResponseListener consumeListener =
			new ConsumeResponseListener()
			{
				public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken)
				{
					Log.e(BillingManager.logTag, ("onConsumeResponse " + billingResult.getResponseCode()));
				}
			};

	/**
	 * This is an instance field, unlike the rest of the state, so that the constructor can pass it
	 * to the client builder. It receives the results of purchase flows started by
	 * launchPurchaseFlow.
	 */
	private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener()
	{

		public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List list)
		{

			// In the billing library, response code 0 means OK. Each returned purchase then goes
			// through handlePurchase, which acknowledges it and records it.
			if ((billingResult.getResponseCode() == 0)
					&& (list != null))
			{

				for (Iterator iterator = list.iterator(); iterator.hasNext(); )
				{
					Purchase purchase = (Purchase) iterator.next();
					handlePurchase(purchase);
				}
			}
			else if (billingResult.getResponseCode() == 7)
			{
				Toast.makeText(
						BillingManager.activity,
						BillingManager.activity.getResources().getString(R.string.app_item_already_purchased),
						Toast.LENGTH_LONG).show();
			}
			else
			{
				int responseCode = billingResult.getResponseCode(); // Get the response code
			}
		}
	};

	public BillingManager(Activity activity)
	{
		BillingManager.activity = activity;
		billingClient = com.android.billingclient.api.BillingClient.newBuilder(activity)
				.setListener(purchaseListener)
				.enablePendingPurchases()
				.build();
		// Passing true marks this as the initial connection, so a successful setup triggers the
		// purchase and product-detail queries.
		startConnection(true);
	}

	static void refreshSkuDetails()
	{
		querySkuDetails();
	}

	/**
	 * While disconnected, this starts a reconnect and reports false. Callers therefore skip their
	 * subscription request on that call, not just defer it.
	 */
	private static boolean isSubscriptionSupported()
	{
		if (billingClient == null) return false;

		if (!connected)
		{
			startConnection(false);
			return false;
		}
		else
		{
			// "subscriptions" is the billing library's feature name for subscription support. The
			// method returns true only for response code 0.
			com.android.billingclient.api.BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
			return (billingResult.getResponseCode() == 0);
		}
	}

	/**
	 * Only the constructor passes initial = true. Reconnects started by other methods restore the
	 * connected flag but do not repeat the request that found the client disconnected.
	 */
	private static void startConnection(final boolean initial)
	{
		if (billingClient == null) return;

		billingClient.startConnection(
				new BillingClientStateListener()
				{
					public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult)
					{
						// A failed initial setup with no previously recorded purchase falls to the
						// next branch. That branch enables ads so users without a billing
						// connection still see them.
						if (billingResult.getResponseCode() == 0)
						{
							BillingManager.connected = true;
							if (initial)
							{
								BillingManager.queryPurchases();
								BillingManager.refreshSkuDetails();
							}
						}
						else if (initial && !AppPrefs.lastPurchaseState)
						{
							// otherwise AD is not yet activated
							AdController.setAdsEnabled(true);
							AdController.refreshAds();
						}
						BillingManager.lastResponseCode = billingResult.getResponseCode();
					}

					public void onBillingServiceDisconnected()
					{
						BillingManager.connected = false;
					}
				});
	}


	/**
	 * Call this method once you are done with this BillingManager.
	 */
	public static void destroy()
	{
		Log.d(logTag, "Destroying the manager.");

		// The client is closed and cleared only when it reports ready. Otherwise the reference
		// stays set, and later calls still use it.
		if ((billingClient != null) && (billingClient.isReady()))
		{
			billingClient.endConnection();
			billingClient = null;
		}
	}

	private static void acknowledgePurchase(Purchase purchase)
	{
		// Purchase state 1 means purchased. Pending purchases and those already acknowledged are
		// passed over, so calling this repeatedly on the same purchase is harmless.
		if ((purchase != null)
				&& (purchase.getPurchaseState() == 1)
				&& (!purchase.isAcknowledged()))
		{
			AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken())
					.build();

			billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
		}
	}

	/**
	 * Synchronized because the in-app and subscription callbacks arrive separately and both write
	 * the shared flags and list. Each call merges the purchases it gets, acknowledges them, and
	 * decides ad state once both types have reported.
	 */
	static synchronized void onPurchasesQueried(List purchases, java.lang.String type)
	{
		if ("inapp".equals(type))
		{
			inAppQueried = true;
		}
		if ("subs".equals(type))
		{
			subsQueried = true;
		}
		if (purchases != null)
		{
			if (!purchases.isEmpty())
			{
				ownedPurchases.addAll(purchases);
			}
		}
		for (Iterator iterator = purchases.iterator(); iterator.hasNext(); )
		{
			Purchase purchase = (Purchase) iterator.next();
			acknowledgePurchase(purchase);
		}

		// Example: the in-app query returns an empty list, which sets only inAppQueried. Then the
		// subscription query returns one purchased item, which sets isPurchased true and stores it
		// in lastPurchaseState. Ads are left unchanged in that case, because this method only ever
		// enables them.
		if (inAppQueried && subsQueried)
		{
			boolean isPurchased = false;
			for (Iterator iterator = ownedPurchases.iterator(); iterator.hasNext(); )
			{
				if (((Purchase) iterator.next()).getPurchaseState() == 1)
				{
					isPurchased = true;
					break;
				}
			}

			AppPrefs.lastPurchaseState = isPurchased;
			if (!isPurchased)
			{
				AdController.setAdsEnabled(true);
				AdController.refreshAds();

				Log.e("102500", "NOT PURCHASED - showAD");
			}
		}

	}

	/**
	 * Requests details for one in-app product and, when subscriptions are supported, two
	 * subscription products. Results from both requests collect in skuDetailsList.
	 */
	private static void querySkuDetails()
	{
		if (billingClient == null) return;

		if (!connected)
		{
			startConnection(false);
		}
		else
		{
			// Cleared before the requests are sent, so details from an earlier round never mix
			// with the new ones.
			skuDetailsList.clear();

			List skuList = new ArrayList();
			skuList.add("bibleasv_full");
			com.android.billingclient.api.SkuDetailsParams.Builder params =
					com.android.billingclient.api.SkuDetailsParams.newBuilder();
			params.setSkusList(skuList)
					.setType("inapp");
			billingClient.querySkuDetailsAsync(params.build(),
					new SkuDetailsResponseListener()
					{
						@Override
						public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
									  List skuDetailsList) {
							if (billingResult.getResponseCode() == 0) {
								if (skuDetailsList != null) {
									BillingManager.skuDetailsList.addAll(skuDetailsList);
								}
							}
						}

					});

			if (isSubscriptionSupported())
			{
				List subsSkuList = new ArrayList();
				subsSkuList.add("bibleasv_month_subscription");
				subsSkuList.add("bibleasv_year_subscription");
				com.android.billingclient.api.SkuDetailsParams.Builder subsParams =
						com.android.billingclient.api.SkuDetailsParams.newBuilder();
				subsParams
						.setSkusList(subsSkuList)
						.setType("subs");
				billingClient.querySkuDetailsAsync(subsParams.build(),
						new SkuDetailsResponseListener()
						{
							@Override
							public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
										  List skuDetailsList) {
								if (billingResult.getResponseCode() == 0) {
									if (skuDetailsList != null) {
										BillingManager.skuDetailsList.addAll(skuDetailsList);
									}
								}
							}

						});
			}
		}
	}

	/**
	 * The flags are reset before the connection check. A call made while disconnected therefore
	 * leaves both false until a later connected call completes.
	 */
	public static void queryPurchases()
	{
		inAppQueried = false;
		subsQueried = false;

		if (billingClient == null)
		{
			return;
		}
		if (!connected)
		{
			startConnection(false);
		}
		else
		{
			// Cleared here so the two callbacks rebuild the list from scratch rather than adding
			// to old results.
			ownedPurchases.clear();

			billingClient.queryPurchasesAsync("inapp",
					new PurchasesResponseListener()
					{
						@Override
						public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult responseCode,
									  List purchases) {
							if (responseCode.getResponseCode() == 0) {
								if (purchases != null) {
									BillingManager.onPurchasesQueried(purchases,
											"inapp");
								}

							}
						}

					});

			// When subscriptions are unsupported, no subs callback arrives. subsQueried then stays
			// false and onPurchasesQueried never reaches its ad decision for this round.
			if (isSubscriptionSupported())
			{
				billingClient.queryPurchasesAsync("subs",
						new PurchasesResponseListener()
						{
							@Override
							public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult responseCode,
										  List purchases) {
								if (responseCode.getResponseCode() == 0) {
									if (purchases != null) {
										BillingManager.onPurchasesQueried(purchases,
												"subs");
									}

								}
							}

						});
			}
		}
	}

	/**
	 * Searches the cache linearly by product id. It returns null for a null id, an empty cache or
	 * an id not found. Any exception thrown while iterating also yields null.
	 */
	public static SkuDetails findSkuDetails(String sku)
	{
		if (sku == null) return null;
		if (skuDetailsList != null)
		{
			if (!skuDetailsList.isEmpty())
			{
				try
				{
					for (Iterator iterator = BillingManager.skuDetailsList.iterator(); iterator.hasNext(); )
					{
						SkuDetails skuDetails = (SkuDetails) iterator.next();
						if (sku.equals(skuDetails.getSku()))
						{
							return skuDetails;
						}
					}
				}
				catch (java.lang.Exception e)
				{
				}
				return null;
			}
		}

		return null;
	}

	// Records a completed purchase and disables ads.
	private void handlePurchase(Purchase purchase)
	{
		// Acknowledgement comes first and checks the state itself. Only a purchased item, not a
		// pending one, then updates the stored flag and the owned list and turns ads off.
		acknowledgePurchase(purchase);
		if (purchase != null)
		{
			if (purchase.getPurchaseState() == 1)
			{
				AppPrefs.lastPurchaseState = true;
				this.ownedPurchases.add(purchase);
				AdController.setAdsEnabled(false);
				AdController.refreshAds();
			}
		}
	}

	/**
	 * When connected, this looks up the cached details for the id and does nothing if they are
	 * missing. The flow can only start after querySkuDetails has returned that product.
	 */
	public static void launchPurchaseFlow(java.lang.String sku)
	{
		if (billingClient == null) return;

		if (!connected)
		{
			startConnection(false);
		}
		else
		{
			final SkuDetails skuDetails = findSkuDetails(sku);
			if (skuDetails != null)
			{
				Log.e(logTag, "purchaseFlowRequest");
				Runnable purchaseFlowRequest = new Runnable()
				{

					public void run()
					{
						com.android.billingclient.api.BillingFlowParams billingFlowParams =
								com.android.billingclient.api.BillingFlowParams.newBuilder()
										.setSkuDetails(skuDetails)
										.build();
						// ok ends true only when the activity is non-null, not finishing and not
						// destroyed. Example: a live activity gives ok = true. A null activity
						// gives ok = false. If a check throws, ok falls back to notFinishing.
						boolean notFinishing = true;
						boolean ok;
						try {
							ok = false;
							if (activity != null) {
								notFinishing = !activity.isFinishing();
								if (!activity.isDestroyed()) {
									ok = notFinishing;
								}
							}
						}catch (Exception ignored){
							ok = notFinishing;
						}
						if (ok)
						billingClient.launchBillingFlow(activity, billingFlowParams);
					}
				};
				// Run directly on the calling thread rather than posted, so the flow launches
				// before this method returns.
				purchaseFlowRequest.run();
			}
		}

	}

	/**
	 * Shows the ad-removal choice dialog and records when it was shown. Each price label is chosen
	 * in this order: the list price, then the promo price during a sale window, then the store's
	 * formatted price whenever cached details exist.
	 */
	public static void showBuyDialog(final Activity activity)
	{

		Log.e("102500", "showBuyGoto");
		AppPrefs.lastShowBuyDate = System.currentTimeMillis();

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View view = inflater.inflate(R.layout.alerts_buy_goto,
				null);
		builder.setView(view);
		builder.setCancelable(true);
		builder.setTitle(main.appContext.getResources().getString(R.string.app_item_removeads));
		builder.setInverseBackgroundForced(true);

		final RadioButton option1 = view.findViewById(R.id.disable_single_app);
		final RadioButton option2 = view.findViewById(R.id.disable_forever);
		final RadioButton option3 = view.findViewById(R.id.disable_year);
		final RadioButton option4 = view.findViewById(R.id.disable_month);

		final TextView addon2 = view.findViewById(R.id.disable_forever_addon);
		final TextView addon3 = view.findViewById(R.id.disable_year_addon);
		final TextView addon4 = view.findViewById(R.id.disable_month_addon);

		final TextView addon1unsubscribe = view.findViewById(R.id.disable_year_unsubscribe);
		final TextView addon2unsubscribe = view.findViewById(R.id.disable_month_unsubscribe);
		Linkify.addLinks(addon1unsubscribe, Linkify.ALL);
		Linkify.addLinks(addon2unsubscribe, Linkify.ALL);
		addon1unsubscribe.setText(Html.fromHtml("<a href='http://support.google.com/googleplay/answer/7018481'>"
				+ activity.getResources().getString(R.string.app_item_disable_ads_unsubscribe)
				+ "</a>"));
		addon1unsubscribe.setMovementMethod(LinkMovementMethod.getInstance());
		addon2unsubscribe.setText(Html.fromHtml("<a href='http://support.google.com/googleplay/answer/7018481'>"
				+ activity.getResources().getString(R.string.app_item_disable_ads_unsubscribe)
				+ "</a>"));
		addon2unsubscribe.setMovementMethod(LinkMovementMethod.getInstance());

		String fullPrice = "$" + AppConstants.fullPrice;
		String yearPrice = "$" + AppConstants.yearPrice;
		String monthPrice = "$" + AppConstants.monthPrice;
		// This is the same sale-window test that is repeated below for the strike-through. Both
		// ends of the window are exclusive.
		if (!saleDisabled
				&& (saleStart < System.currentTimeMillis())
				&& (System.currentTimeMillis() < saleEnd))
		{
			fullPrice = "$" + BillingManager.promoFullPrice;
			yearPrice = "$" + BillingManager.promoYearPrice;
			monthPrice = "$" + BillingManager.promoMonthPrice;
		}
		SkuDetails skuDetails = findSkuDetails("bibleasv_full");
		if (skuDetails != null)
		{
			fullPrice = skuDetails.getPrice();
		}
		skuDetails = findSkuDetails("bibleasv_year_subscription");
		if (skuDetails != null)
		{
			yearPrice = skuDetails.getPrice();
		}
		skuDetails = findSkuDetails("bibleasv_month_subscription");
		if (skuDetails != null)
		{
			monthPrice = skuDetails.getPrice();
		}
		fullPrice = "<b>" + fullPrice + "</b>";
		yearPrice = "<b>" + yearPrice + "</b>";
		monthPrice = "<b>" + monthPrice + "</b>";

		// Example: during a sale with promoFullPrice 1.99 and no cached details, the forever label
		// reads "<s>$3.49 </s><b>$1.99</b>". When store details are cached, the struck list price
		// is still prepended to the store's own price.
		if (!saleDisabled
				&& (saleStart < System.currentTimeMillis())
				&& (System.currentTimeMillis() < saleEnd))
		{
			// A promo price of 0 counts as unset, so no strike-through is added for it.
			if ((BillingManager.promoFullPrice != 0.0F) && (BillingManager.promoFullPrice < AppConstants.fullPrice))
			{
				fullPrice = "<s>$" + AppConstants.fullPrice + " </s>" + fullPrice;
			}
			if ((BillingManager.promoYearPrice != 0.0F) && (BillingManager.promoYearPrice < AppConstants.yearPrice))
			{
				yearPrice = "<s>$" + AppConstants.yearPrice + " </s>" + yearPrice;
			}
			if ((promoMonthPrice != 0.0F) && (promoMonthPrice < AppConstants.monthPrice))
			{
				monthPrice = "<s>$" + AppConstants.monthPrice + " </s>" + monthPrice;
			}
		}

		option2.setText(Html.fromHtml(activity.getResources().getString(R.string.app_item_disable_ads_forever) + " - " + fullPrice));
		option3.setText(Html.fromHtml(activity.getResources().getString(R.string.app_item_disable_ads_1_year) + " - " + yearPrice));
		option4.setText(Html.fromHtml(activity.getResources().getString(R.string.app_item_disable_ads_1_month) + " - " + monthPrice));
		// Shows the forever option's extra text before any option has been clicked.
		addon2.setVisibility(View.VISIBLE);

		// Each option listener shows only its own add-on text. The unsubscribe hint appears only
		// for the year and month subscriptions.
		option1.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						addon2.setVisibility(View.GONE);
						addon3.setVisibility(View.GONE);
						addon4.setVisibility(View.GONE);

						// Unsubscribe hints for year & month subscriptions
						addon1unsubscribe.setVisibility(View.GONE);
						addon2unsubscribe.setVisibility(View.GONE);
					}
				});
		option2.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						addon2.setVisibility(View.VISIBLE);
						addon3.setVisibility(View.GONE);
						addon4.setVisibility(View.GONE);

						// Unsubscribe hints for year & month subscriptions
						addon1unsubscribe.setVisibility(View.GONE);
						addon2unsubscribe.setVisibility(View.GONE);
					}
				});

		// Year Subscription Button
		option3.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						addon2.setVisibility(View.GONE);
						addon3.setVisibility(View.VISIBLE);
						addon4.setVisibility(View.GONE);

						// Unsubscribe hints for year & month subscriptions
						addon1unsubscribe.setVisibility(View.VISIBLE);
						addon2unsubscribe.setVisibility(View.GONE);
					}
				});

		// Month Subscription Button
		option4.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						addon2.setVisibility(View.GONE);
						addon3.setVisibility(View.GONE);
						addon4.setVisibility(View.VISIBLE);

						// Unsubscribe hints for year & month subscriptions
						addon1unsubscribe.setVisibility(View.GONE);
						addon2unsubscribe.setVisibility(View.VISIBLE);
					}
				});

		builder.setPositiveButton(
				main.appContext.getResources().getString(R.string.app_item_buy),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Maps the checked radio button to a product id. Option 1, or no checked
						// option, opens a store page through ACTION_VIEW instead of starting
						// billing.
						java.lang.String sku = null;
						RadioGroup radioGroup = view.findViewById(R.id.radioGroupBuy);
						if (radioGroup.getCheckedRadioButtonId() == R.id.disable_forever)
						{
							sku = "bibleasv_full";
						}
						else if (radioGroup.getCheckedRadioButtonId() == R.id.disable_year)
						{
							sku = "bibleasv_year_subscription";
						}
						else if (radioGroup.getCheckedRadioButtonId() == R.id.disable_month)
						{
							sku = "bibleasv_month_subscription";
						}
						else
						{
							Intent browserIntent =
									new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id=com.raldanex.pearbible.asv"));
							activity.startActivity(browserIntent);
						}
						if (sku != null)
						{
							launchPurchaseFlow(sku);
						}
					}
				})
				.setNegativeButton(
						R.string.app_item_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
		// The dialog is shown only from AboutActivity or while the main activity is resumed. A
		// null pointer or bad window token is swallowed, so in those cases nothing is shown.
		Dialog dialog = builder.create();
		try
		{
			// if we show from the about screen, the main activity is not used
			// so a resumed check will come out as false
			if (activity.getClass() == AboutActivity.class || main.isResumed)
			{
				dialog.show();
			}
		}
		catch (NullPointerException | WindowManager.BadTokenException e)
		{

		}
	}
}
