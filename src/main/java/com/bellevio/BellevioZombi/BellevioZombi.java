/*
 * Game activity that builds the static payment handler in onCreate and hands every activity result
 * to it, so store screens the handler starts report back through it.
 */
package com.bellevio.BellevioZombi;

import android.content.Intent;
import android.os.Bundle;

import com.bellevio.payment.PaymentHandler;
import com.bellevio.payment.PaymentMessage;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BellevioZombi extends Cocos2dxActivity {

	// The game's native side posts its payment requests here
	public static PaymentHandler paymentHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced on each create, so the static field holds the handler of the latest activity.
		paymentHandler = new PaymentHandler(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		paymentHandler.handleActivityResult(requestCode, resultCode, data);
	}

	// Hands a payment result to the game's C++ side
	public static native void nativeSendBuyItem(PaymentMessage pm);
}
