/*
 * Drives the real activity under Robolectric while a shadow replaces the native method, recording
 * each PaymentMessage as type,status,message. post queues a request on the activity's handler and
 * idles the main looper; buy then answers the store screen that started through receiveResult,
 * which reaches onActivityResult. The stub store's owned items are static and never cleared, so
 * every test that buys leaves nothing owned, as consumeWithNothingOwned needs in any order.
 */
package com.bellevio.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.bellevio.BellevioZombi.BellevioZombi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

// Plays the game's native side: posts its requests to the activity's handler and records what comes back
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bellevio.BellevioZombi", shadows = PaymentTest.ShadowBellevioZombi.class)
public class PaymentTest {
	/**
	 * Static because the shadow's method is static; start empties it before each test.
	 */
	static final List<String> sent = new ArrayList<String>();

	@Implements(BellevioZombi.class)
	public static class ShadowBellevioZombi extends ShadowActivity {
		@Implementation
		protected static void nativeSendBuyItem(PaymentMessage pm) {
			sent.add(pm.type + "," + pm.status + "," + pm.message);
		}
	}

	private BellevioZombi activity;

	@Before
	public void start() {
		ShadowLog.stream = System.out;
		sent.clear();
		// setup() runs onCreate, which builds the static paymentHandler that post uses.
		activity = Robolectric.buildActivity(BellevioZombi.class).setup().get();
	}

	private void post(PaymentType type, String serverKey) {
		Message msg = BellevioZombi.paymentHandler.obtainMessage(type.getValue());
		msg.getData().putString("itemID", "600_daydiamond");
		msg.getData().putString("publicKey", "PUBLIC_KEY");
		msg.getData().putString("serverKey", serverKey);
		msg.sendToTarget();
		// Runs the queued request now, so what it sends is in sent when post returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Buys with the server key "key1"; the store answers with the given result and payload
	private Intent buy(int resultCode, String payload) {
		post(PaymentType.NEO_PAYMENT, "key1");
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled answer carries no data; in a paid one, the purchase succeeds only when
		// developerPayload equals the server key.
		Intent answer = resultCode == Activity.RESULT_CANCELED ? null : new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"12999763169054705758.1371079406387615\",\"productId\":\"600_daydiamond\",\"developerPayload\":\"" + payload + "\"}");
		shadowOf(activity).receiveResult(screen, resultCode, answer);
		return screen;
	}

	@Test
	public void paidPurchaseSendsOrderNumber() {
		Intent screen = buy(Activity.RESULT_OK, "key1");
		assertEquals("600_daydiamond", screen.getStringExtra("ITEM_ID"));
		assertEquals("key1", screen.getStringExtra("DEVELOPER_PAYLOAD"));
		// The order id 12999763169054705758.1371079406387615 comes back as 1371079406387615, the
		// part after the dot.
		assertEquals(List.of("0,1,1371079406387615"), sent);
		post(PaymentType.NEO_CONSUME, null);
		assertEquals("consumed, so no longer owned", "1,1,OK:", sent.get(1));
	}

	@Test
	public void cancelledPurchaseFails() {
		buy(Activity.RESULT_CANCELED, null);
		assertEquals(List.of("0,0,Failed payment."), sent);
	}

	@Test
	public void foreignPayloadFailsAndConsumeTakesItLater() {
		// An empty payload fails the purchase, yet the stub store still holds the item, so the
		// consume then reports its whole order id.
		buy(Activity.RESULT_OK, "");
		post(PaymentType.NEO_CONSUME, null);
		assertEquals(List.of("0,0,Failed payment.", "1,1,12999763169054705758.1371079406387615"), sent);
	}

	@Test
	public void consumeWithNothingOwned() {
		post(PaymentType.NEO_CONSUME, null);
		assertEquals(List.of("1,1,OK:"), sent);
	}
}
