/*
 * Pairs the two payment actions with the integer codes carried in Message.what and in outgoing
 * payment messages.
 */
package com.bellevio.payment;

public enum PaymentType {
	NEO_PAYMENT(0), NEO_CONSUME(1);

	private final int value;
			
	private PaymentType(int value) {
		this.value = value;
	}

	/**
	 * Looks a code up in reverse; any code other than 0 or 1 yields null.
	 */
	public static PaymentType getType(int type) {

		switch (type) {
		case 0:
			return NEO_PAYMENT;
		case 1:
			return NEO_CONSUME;
		}
		return null;
	}

	public int getValue() {
		return this.value;
	}
}
