// Stand-in for the in-app billing helper over Play's billing service, which no registry serves:
// only the members that UtilPayment calls. The store owns nothing at first: it answers unpaid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	// What the store keeps as owned, by sku; it outlives each helper
	static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private boolean mDebugLog;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	/**
	 * Calls back at once without binding the billing service, unlike the real helper's
	 * asynchronous setup.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", extraData), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) return false;
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED) response = IABHELPER_USER_CANCELLED;
		Purchase purchase = null;
		// Never checks a signature, which the real helper verifies against the public key before
		// reporting a purchase.
		if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
				owned.put(purchase.mSku, purchase);
			} catch (Exception e) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		logDebug("Purchase result: " + response + ", " + purchase);
		mPurchaseListener.onIabPurchaseFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Success" : "Purchase failed"), purchase);
		return true;
	}

	/**
	 * Answers synchronously, as consumeAsync does; the real helper runs both on a background
	 * thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.mPurchaseMap.putAll(owned);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean ok = owned.remove(purchase.mSku) != null;
		listener.onConsumeFinished(purchase, ok ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku)
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.mSku));
	}
}
