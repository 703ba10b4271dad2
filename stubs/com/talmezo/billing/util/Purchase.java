/* Stand-in for the Play Store's in-app billing (the real store can't be reached here): a purchase the player owns. */
package com.talmezo.billing.util;

public class Purchase {
	private final String sku;
	private final int purchaseState;
	private final long purchaseTime;
	private final String developerPayload;
	private final String orderId;

	Purchase(String sku, int purchaseState, long purchaseTime, String developerPayload, String orderId) {
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}
}
