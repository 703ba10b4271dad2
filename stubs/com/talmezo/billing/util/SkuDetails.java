/* Stand-in for the Play Store's in-app billing (the real store can't be reached here): a product the store lists, with its price. */
package com.talmezo.billing.util;

public class SkuDetails {
	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
