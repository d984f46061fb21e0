/*
 * Routes messages by their what code to a purchase or a consume action. Each message creates a
 * fresh UtilPayment, hands it the activity, then starts that action. Activity results are
 * forwarded to the UtilPayment from the latest message. That means handleActivityResult only has a
 * target after at least one NEO_PAYMENT or NEO_CONSUME message has been handled.
 */
package com.bellevio.payment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PaymentHandler extends Handler {
	
	private UtilPayment payment;
	/**
	 * Weak reference, so this handler does not keep the activity alive; UtilPayment.init
	 * dereferences it each time.
	 */
	private WeakReference<Cocos2dxActivity> mActivity;
	
	public PaymentHandler(Cocos2dxActivity activity) {
		mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}
	
	/**
	 * 商品購入処理
	 */
	private void buyItem(String itemID, String publicKey, String serverKey) {
		Log.d(">>>>>>::", itemID.toString());
		payment = new UtilPayment();
		payment.init(mActivity);
		payment.buyItem(itemID, publicKey, serverKey);
	}
	
	private void consumeItem(){
		payment = new UtilPayment();
		payment.init(mActivity);
		payment.consume();
	}
	
	/**
	 * Before any message has arrived, payment is still null.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		// ここでIabHelper呼び出す
		payment.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Only the codes 0 and 1 map to a type.
		PaymentType type = PaymentType.getType(msg.what);
		switch (type) {
		case NEO_PAYMENT:
			// The item ID, public key and server key travel in the message Bundle under these
			// keys.
			buyItem(msg.getData().getString("itemID"), msg.getData().getString("publicKey"), msg.getData().getString("serverKey"));
			break;
		case NEO_CONSUME:
			consumeItem();
			break;
		default:
			break;
		}
		
	}
}
