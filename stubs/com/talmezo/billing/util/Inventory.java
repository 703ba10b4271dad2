/* Stand-in for the Play Store's in-app billing (the real store can't be reached here): the answer to an inventory query. */
package com.talmezo.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final List<SkuDetails> skuDetails;
	private final List<Purchase> purchases;

	Inventory(List<SkuDetails> skuDetails, List<Purchase> purchases) {
		this.skuDetails = new ArrayList<SkuDetails>(skuDetails);
		this.purchases = new ArrayList<Purchase>(purchases);
	}

	public List<SkuDetails> getAllSkuDetails() {
		return new ArrayList<SkuDetails>(skuDetails);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
