/*
 * Payment result handed to the game's native side.
 */
package com.bellevio.payment;

public class PaymentMessage {
	public int type;
	public int status;
	public String message;
}
