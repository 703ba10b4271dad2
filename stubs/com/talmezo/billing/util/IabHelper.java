/* Stand-in for the Play Store's in-app billing (the real store can't be reached here): answers unpaid
 * (setup succeeds, no products, nothing owned, purchases end unpaid) unless a test's own call sets up the store. */
package com.talmezo.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The one store of the process.
	private static final Object LOCK = new Object();
	private static final Map<String, String> products = new LinkedHashMap<String, String>();
	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static boolean paid = false;
	private static int orderCount = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean asyncInProgress = false;
	private volatile boolean disposed = false;

	private OnIabPurchaseFinishedListener pendingListener;
	private int pendingRequestCode;
	private String pendingSku;
	private String pendingPayload;

	public IabHelper(Context context) {
	}

	// Test call: the store lists this product at this price.
	public static void addProduct(String sku, String price) {
		synchronized (LOCK) {
			products.put(sku, price);
		}
	}

	// Test call: the player owns this product.
	public static void addOwnedPurchase(String sku) {
		synchronized (LOCK) {
			owned.add(new Purchase(sku, 0, System.currentTimeMillis(), "", newOrderId()));
		}
	}

	// Test call: the purchase screen now open gets paid.
	public static void payPendingPurchase() {
		synchronized (LOCK) {
			paid = true;
		}
	}

	// Test call: back to an empty, unpaid store.
	public static void reset() {
		synchronized (LOCK) {
			products.clear();
			owned.clear();
			paid = false;
			orderCount = 0;
		}
	}

	private static String newOrderId() {
		orderCount++;
		return "order-" + orderCount;
	}

	public void enableDebugLogging(boolean enable) {
		// The stand-in has nothing to log.
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Calls after dispose return silently here, whereas the billing sample's IabHelper throws
		// IllegalStateException once disposed.
		if (disposed) {
			return;
		}
		// Setup always reports success on the main looper without binding a billing service,
		// unlike the real helper, which reports failure when billing is unavailable.
		handler.post(new Runnable() {
			public void run() {
				if (!disposed && listener != null) {
					listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
				}
			}
		});
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> skus) {
		if (disposed) {
			return;
		}
		asyncInProgress = true;
		handler.post(new Runnable() {
			public void run() {
				if (disposed) {
					return;
				}
				List<SkuDetails> details = new ArrayList<SkuDetails>();
				List<Purchase> purchases;
				synchronized (LOCK) {
					if (skus != null) {
						for (String sku : skus) {
							if (products.containsKey(sku)) {
								details.add(new SkuDetails(sku, products.get(sku)));
							}
						}
					}
					purchases = new ArrayList<Purchase>(owned);
				}
				asyncInProgress = false;
				if (listener != null) {
					listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
							new Inventory(details, purchases));
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		if (disposed) {
			return;
		}
		asyncInProgress = true;
		handler.post(new Runnable() {
			public void run() {
				if (disposed) {
					return;
				}
				synchronized (LOCK) {
					for (int i = 0; i < owned.size(); i++) {
						if (owned.get(i).getSku().equals(purchase.getSku())) {
							owned.remove(i);
							break;
						}
					}
				}
				asyncInProgress = false;
				if (listener != null) {
					listener.onConsumeFinished(purchase,
							new IabResult(0, "Successful consume of sku " + purchase.getSku()));
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		if (disposed) {
			return;
		}
		asyncInProgress = true;
		pendingRequestCode = requestCode;
		pendingSku = sku;
		pendingPayload = developerPayload;
		pendingListener = listener;
		synchronized (LOCK) {
			paid = false;
		}
		act.startActivityForResult(new Intent("com.talmezo.billing.util.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (disposed || pendingListener == null || requestCode != pendingRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = pendingListener;
		String sku = pendingSku;
		String payload = pendingPayload;
		pendingListener = null;
		pendingSku = null;
		pendingPayload = null;
		asyncInProgress = false;

		Purchase purchase = null;
		synchronized (LOCK) {
			// A purchase succeeds only on RESULT_OK after a test called payPendingPurchase, and no
			// signature is checked, unlike the real helper, which verifies the store's signed
			// purchase data.
			if (resultCode == Activity.RESULT_OK && paid) {
				purchase = new Purchase(sku, 0, System.currentTimeMillis(), payload, newOrderId());
				owned.add(purchase);
			}
			paid = false;
		}
		if (purchase != null) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		}
		return true;
	}

	public void dispose() {
		disposed = true;
		asyncInProgress = false;
		pendingListener = null;
		pendingSku = null;
		pendingPayload = null;
	}
}
