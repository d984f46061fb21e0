/*
 * Declares the ad-display and purchase callbacks an implementer must supply.
 */
package com.bellevio.payment;

public interface PaymentListener {
	void showVad();
	void getVad();
	void showVODAD();
	void showGAD();
	void buyItem(String itemID, String publicKey, String serverKey);
	void consumeItem();
}
