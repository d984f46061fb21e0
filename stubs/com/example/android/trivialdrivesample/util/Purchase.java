// Stand-in for the billing helper's purchase, read from the store's purchase JSON (see IabHelper).
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mOriginalJson;

	/**
	 * Takes no signature, unlike the real class, which also stores one.
	 */
	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getOrderId() { return mOrderId; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
