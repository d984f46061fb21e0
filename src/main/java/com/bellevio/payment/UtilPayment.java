/*
 * Drives in-app billing through IabHelper and reports every outcome through setData. buyItem sets
 * up a helper asynchronously, then launches a purchase with the server key as developer payload.
 * The purchase listener checks that payload and consumes the item, and the consume listener
 * reports part of the order ID. consume sets up a helper, queries inventory and consumes one owned
 * item from a fixed list. init must run first, because each helper is built on the static activity
 * it stores.
 */
package com.bellevio.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.bellevio.BellevioZombi.BellevioZombi;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UtilPayment extends Activity{

	// The helper object
	private IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;
	
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	private String itemID = "";
	private String serverKey = "";
	
	private static final String TAG = ">>>>>";
	
	/**
	 * Static, so it is shared by every instance; set only by init.
	 */
	private static Cocos2dxActivity mActivity;
	
	
	private static String NEO_ITEM1 = "100_daydiamond";
	private static String NEO_ITEM2 = "600_daydiamond";
	private static String NEO_ITEM3 = "1400_daydiamond";
	/**
	 * Static flag shared across instances: 1 while a purchase flow runs, 0 for a consume flow,
	 * read by mConsumeFinishedListener to pick which result to send.
	 */
	private static int isBuy = 0;

	/**
	 * Status 1 means success and 0 failure; type is a PaymentType value, so the receiver can tell
	 * purchase results from consume results.
	 */
	private void setData(int type, int status, String message) {
		PaymentMessage pm = new PaymentMessage();
		pm.type = type;
		pm.status = status;
		pm.message = message;
		BellevioZombi.nativeSendBuyItem(pm);
	}
	
	/**
	 * itemID and serverKey are kept for the later asynchronous steps: payment launches with
	 * itemID, and verifyDeveloperPayload compares against serverKey.
	 */
	public void buyItem(String itemID, String publicKey, String serverKey) {
		Log.d(">>>>>", "buyItem");
		this.itemID = itemID;
		this.isBuy = 1;
		this.base64EncodedPublicKey = publicKey;
		this.serverKey = serverKey;
				
		try {
			if (this.mHelper != null) this.mHelper = null;
			// A new helper is built on every call; mActivity must already be set by init.
			this.mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
			this.mHelper.enableDebugLogging(true);
			
			/*
			 * IabHelperの初期化
			 */
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				// Runs once the asynchronous setup completes; a setup failure reports status 0
				// with "-100" and no purchase is launched.
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						// Oh no, there was a problem.
						// Set Error Message
						setData(PaymentType.NEO_PAYMENT.getValue(), 0, "-100");
					} else {
						if (mHelper != null) {
							Log.d(">>>>>", "Setup successful. Querying inventory.");
							payment(serverKey);
						}
					}
				}
			});
		} catch (Exception ex) {
			Log.d(">>>>>", ex.toString());
		}
	}

	/* 購入処理  */
	void payment(String serverKey) {
		// The purchase result returns through handleActivityResult to the helper, which then calls
		// mPurchaseFinishedListener; launch errors are reported here as payment failures.
		try {
			/*
			 * アイテム購入
			 * @param activity Context
			 * @param itemId String[プロダクトID]
			 * @param requestCode int 任意のリクエストコード
			 * @param listener IabHelper.OnIabPurchaseFinishedListener リスナー 
			 * @param extraData String 追加データ：サーバーキー
			 */
			this.mHelper.launchPurchaseFlow(mActivity, this.itemID,
					RC_REQUEST, mPurchaseFinishedListener, serverKey);
		} catch (NullPointerException e) {
			this.setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Error payment.");
			Log.d(">>>>>", "Null : " + e.toString());
		} catch (IllegalStateException e) {
			this.setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Error payment.");
			Log.d(">>>>>", "Illegal : " + e.toString());
		}
		Log.d(">>>>>", "11111111");
		this.mHelper.handleActivityResult(0, Activity.RESULT_OK, null);
		Log.d(">>>>>", "2222222222222");
	}

	/**
	 * 消費アイテム取得処理
	 */
	public void consume() {
		// Marks this as a consume flow, so a successful consume is reported as NEO_CONSUME.
		this.isBuy = 0;
		Log.d(">>>>>", "consume");
		
		try {
			if (this.mHelper != null) this.mHelper = null;
			this.mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
			this.mHelper.enableDebugLogging(true);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(">>>>>", "Setup finished.");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						// Set Error Message
						setData(PaymentType.NEO_CONSUME.getValue(), 0, "Fail Payment!");
						
					} else {
						// Have we been disposed of in the meantime? If so, quit.
						if (mHelper != null) {
							Log.d(">>>>>", "Setup successful. Querying inventory.");
							// The inventory result arrives in mGotInventoryListener.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				}
			});
		} catch (Exception ex) {
			Log.d(">>>>>", ex.toString());
		}
	}

	/**
	 * 消費アイテム取得finishedListener
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(">>>>>", "Query inventory finished.");
	        // If the helper has been cleared, it returns without sending any message.
	        if (mHelper == null) return;
	        if (result.isFailure()) {
	            setData(PaymentType.NEO_CONSUME.getValue(), 0, "Error payment.");
	        } else {
	        	// Checks the three items in fixed order and consumes at most one per query. For
	        	// example, owning items 2 and 3 consumes only item 2. When none is owned with a
	        	// matching payload, it reports success with "OK:" and nothing is consumed.
	        	Purchase item1 = inventory.getPurchase(NEO_ITEM1);
	        	Purchase item2 = inventory.getPurchase(NEO_ITEM2);
	        	Purchase item3 = inventory.getPurchase(NEO_ITEM3);
	        	if(item1 != null && verifyDeveloperPayload(item1)) {
		            mHelper.consumeAsync(inventory.getPurchase(NEO_ITEM1), mConsumeFinishedListener);
		        } else if(item2 != null && verifyDeveloperPayload(item2)) {
		            mHelper.consumeAsync(inventory.getPurchase(NEO_ITEM2), mConsumeFinishedListener);
		        } else if(item3 != null && verifyDeveloperPayload(item3)) {
		            mHelper.consumeAsync(inventory.getPurchase(NEO_ITEM3), mConsumeFinishedListener);
		        } else {
		        	setData(PaymentType.NEO_CONSUME.getValue(), 1, "OK:");
		        	Log.d(">>>>>", "Query inventory was successful.");
		        }
	            
	        }
	    }
	};
	
	/**
	 * 購入処理finishedListener
	 */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            try {
				Log.d(">>>>>", "Purchase finished: " + result + ", purchase: " + purchase);
				if (result.getResponse() == 7) {
					setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Failed payment.");
				}
                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;
                // A failed purchase is reported with status 0 and goes no further.
                if (result.isFailure()) {
                    setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Failed payment.");
                    return;
                }
                
                // The payload must equal the serverKey stored by buyItem, or the purchase is
                // reported as failed and is not consumed.
                if (!verifyDeveloperPayload(purchase)) {
                	setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Failed payment.");
                    return;
                }
                Log.d(">>>>>", "Purchase successful.");

                // Consuming lets the item be bought again; the outcome is handled in
                // mConsumeFinishedListener.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (Exception e) {
				// Any exception above is reported as a failure, including one from checking a null
				// purchase.
				setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Failed payment.");
			}
        }
    };

    /**
     * プロダクトの消費完了listener
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
        new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase,IabResult result) {
            Log.d(">>>>>", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            Log.d(">>>>>", "isBuy : " + isBuy);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)return;

            // isBuy decides whether the result goes out as a consume (full order ID) or a purchase
            // (second token only); a failed consume is always reported under NEO_PAYMENT.
            if (result.isSuccess()) {
	        	if(isBuy == 0) {
	        		setData(PaymentType.NEO_CONSUME.getValue(), 1, purchase.getOrderId());
	        	} else {
	        		try {
	        			// Resets the shared flag, so a later consume on any instance reports as
	        			// NEO_CONSUME.
	        			isBuy = 0;
	        			String orderID = purchase.getOrderId();
		        		// Splits the order ID on dots, skips the first token and sends the second.
		        		// For example, "A.B.C" sends "B".
		        		StringTokenizer st = new StringTokenizer(orderID, ".");
		        		st.nextToken();
		    			setData(PaymentType.NEO_PAYMENT.getValue(), 1, st.nextToken());	
	        		} catch(Exception e) {
	        			// An order ID with fewer than two tokens throws NoSuchElementException, so
	        			// it lands here as a failure.
	        			setData(PaymentType.NEO_PAYMENT.getValue(), 0, "Error payment.");
	        		}
	        	}
                Log.d(">>>>>", "Consumption successful. Provisioning.");
            } else {
                // Set Error Message
                setData(PaymentType.NEO_PAYMENT.getValue(), 0, "[Failed payment.]");
            }

            Log.d(">>>>>", "End consumption flow.");
        }
    };
    
    
    void complain(String message) {
        Log.e(TAG, message);
    }

    // Checks that the purchase payload matches the server key
    boolean verifyDeveloperPayload(Purchase purchase) {
    	// This is an exact string match; a purchase with no payload makes equals throw rather than
    	// return false.
    	String payload = serverKey;
    	String serverPayload =  purchase.getDeveloperPayload();
    	if(serverPayload.equals(payload)) return true;
    	else return false;
    }
    
    /**
     * mHelper exists only after buyItem or consume has run on this instance.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	this.mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void init(WeakReference<Cocos2dxActivity> mainActivity) {
    	// If the activity has already been collected, mActivity becomes null for every instance.
    	mActivity = mainActivity.get();
    }
}
