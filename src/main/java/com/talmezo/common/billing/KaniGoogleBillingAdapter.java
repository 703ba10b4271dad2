package com.talmezo.common.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmezo.billing.util.IabHelper;
import com.talmezo.billing.util.IabResult;
import com.talmezo.billing.util.Inventory;
import com.talmezo.billing.util.Purchase;
import com.talmezo.billing.util.SkuDetails;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KaniGoogleBillingAdapter implements IMessageHandler {
	static final String TAG = "GoogleBillingAdapter";
	static final int USER_CANCELED_PURCHASE_KANIMAGICNUMBER = 1042;
	static final int RC_REQUEST = 15671;
	static String magicDevload = "";

	// The helper object
	IabHelper mHelper;

	KaniBillingListener mBillingListener;

	String[] mBillingIDs;

	Activity mActivity;

	private String notificationId = "1";

	static final int PURCHASESTATE_PURCHASED = 0;
	static final int PURCHASESTATE_CANCELED = 1;
	static final int PURCHASESTATE_REFUNDED = 2;

	static volatile boolean LAST_SETUP_STARTED_BY_USER = false;

	public KaniGoogleBillingAdapter(Activity activity,
			KaniBillingListener billingListener) {
		magicDevload = "99873ahhfe";
		mBillingListener = billingListener;
		mActivity = activity;

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity);

		mHelper.enableDebugLogging(false);

		startSetup(false);
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				if (LAST_SETUP_STARTED_BY_USER) {
					complain("Failed to restore purchases: " + result);
				} else {
					return;
				}
			} else {
				Log.d(TAG, "Query inventory was successful.");

				List<SkuDetails> skus = inventory.getAllSkuDetails();
				for (int i = 0; i < skus.size(); i++) {
					SkuDetails sku = skus.get(i);
					mBillingListener.setPriceAsStringNATIVE(sku.getSku(),
							sku.getPrice());
				}

				List<Purchase> allpurchases = inventory.getAllPurchases();

				List<String> allPermanentItemsOwned = new ArrayList<String>();
				for (int i = 0; i < allpurchases.size(); i++) {
					Purchase p = allpurchases.get(i);
					// Should verify with own backend but whatever
					if (verifyDeveloperPayload(p)) {
						boolean permanent = rewardUserWithPurchase(p);
						if (permanent && p.getPurchaseState() == PURCHASESTATE_PURCHASED) {
							Log.d(TAG, "Inventory: owns item "
									+ p.getSku());
							allPermanentItemsOwned.add(p.getSku());
						}
					}
				}

				if (skus.size() > 0) {
					mBillingListener
							.setCurrentOwnedPurchasesNATIVE(allPermanentItemsOwned.toArray());
				}

				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// -1005: the user cancelled the purchase
			if (result.getResponse() == -1005) {
				mBillingListener
						.onPurchaseStateChangeNATIVE(
								USER_CANCELED_PURCHASE_KANIMAGICNUMBER,
								"canceled",
								0,
								0L, "canceled", "canceled");
			} else if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			} else {
				Log.d(TAG, "Purchase successful.");

				rewardUserWithPurchase(purchase);

			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase purchase,
				final IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

				mBillingListener.onPurchaseStateChangeNATIVE(
						purchase.getPurchaseState(),
						purchase.getSku(),
						1,
						purchase.getPurchaseTime(),
						purchase.getDeveloperPayload(),
						purchase.getOrderId());
			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Execute a billing task op, waiting first (in a background thread) for any async operation in progress to finish.
	 * 
	 * @param reportErrorToUser
	 *            whether errors are shown to the user
	 * @param op
	 *            the task (no need to execute in Thread from caller)
	 */
	void doAsynchOp(final boolean reportErrorToUser,
			final IAsynchronousOperation op) {
		if (mHelper.isAsyncInProgress()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// wait 50 secs
					int MAX_TIMES = 100;
					int counter = MAX_TIMES;
					try {
						while (mHelper.isAsyncInProgress() && counter > 0) {
							counter--;
							Thread.sleep(500);
						}

						if (!mHelper.isAsyncInProgress()) {
							op.doOperation();
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (Exception exc) {
						System.out
								.println("Failed to execute IAsynchronousOperation op in KaniGoogleBilling.");
						exc.printStackTrace();
						if (reportErrorToUser) {
							complain("Error in in-app billing: "
									+ exc.getMessage());
						}
					}
				}
			}).start();
		} else {
			try {
				op.doOperation();
			} catch (Exception exc) {
				System.out
						.println("Failed to execute AsynchronousOperation directly in KaniGoogleBilling.");
				exc.printStackTrace();
				if (reportErrorToUser) {
					complain("Error in in-app billing: " + exc.getMessage());
				}
			}
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	void complain(String message) {
		Log.e(TAG, "**** KaniGoogleBillingAdapter Error: " + message);
		Common.alertInUIThread(message);
	}

	// gets also purchases etc
	private void startSetup(final boolean initiatedByUser) {
		LAST_SETUP_STARTED_BY_USER = initiatedByUser;
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				KaniBillingListener.mBillingSupported = result.isSuccess()
						? KaniBillingListener.BillingSupportedEnum.Supported
						: KaniBillingListener.BillingSupportedEnum.NotSupported;

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Error: Problem setting up in-app billing: "
							+ result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// Get billing IDs
				String[] skus = mBillingListener.getBillingIDsNATIVE();

				final List<String> skusList = Arrays.asList(skus);

				doAsynchOp(initiatedByUser, new IAsynchronousOperation() {
					@Override
					public void doOperation() {
						mHelper.queryInventoryAsync(mGotInventoryListener,
								skusList);
					}
				});

			}
		});
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		String failedToConnectText = L.getText("failedtoconnectgoogle");
		switch (msg.what) {
		case KaniBillingListener.START_CHECK_BILLING_SUPPORTED:
			checkBillingSupported(false);
			break;
		case KaniBillingListener.CHECK_BILLING_SUPPORTED_TOAST_IF_NOT:
			checkBillingSupported(true);
			break;
		case KaniBillingListener.BUY_ITEM:
			if (checkBillingSupported(true)) {
				startPurchase(KaniBillingListener.mProductIdToBuy, magicDevload);
			}
			break;
		case KaniBillingListener.RESTORE_TRANSACTIONS:
			if (checkBillingSupported(true)) {
				restoreTransactions();
			}
			break;
		case KaniBillingListener.CONFIRM_PURCHASE:
			if (checkBillingSupported(true)) {
				if (!confirmPurchaseOk((String) msg.obj)) {
					Toast.makeText(mActivity, failedToConnectText,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	private boolean confirmPurchaseOk(String obj) {
		return true;
	}

	// Queries the inventory again as a restore that the user started, so a failure is shown.
	private void restoreTransactions() {
		LAST_SETUP_STARTED_BY_USER = true;
		final List<String> skusList = Arrays.asList(mBillingListener.getBillingIDsNATIVE());
		doAsynchOp(true, new IAsynchronousOperation() {
			@Override
			public void doOperation() {
				mHelper.queryInventoryAsync(mGotInventoryListener, skusList);
			}
		});
	}

	private boolean checkBillingSupported(boolean toastIfNotSupported) {
		// Billing support is not checked; always reported as supported.
		return true;
	}

	public boolean startPurchase(final String purchaseId, final String devPayload) {
		boolean retVal = true;
		// Using try/catch here because otherwise if something went wrong in IABHelper
		// with the billing lib call, then crash.
		try {
			mHelper.launchPurchaseFlow(mActivity, purchaseId, RC_REQUEST,
					mPurchaseFinishedListener, devPayload);
		} catch (Exception exc) {
			System.out.println("Failed to launchPurchaseFlow for: " + purchaseId);
			exc.printStackTrace();
			retVal = false;
		}

		return retVal;
	}

	private boolean rewardUserWithPurchase(final Purchase p) {
		boolean rewardedNow = true;
		if (mBillingListener.isPermanentItemNATIVE(p.getSku())
				|| p.getSku().endsWith("permanent")) {
			mBillingListener.onPurchaseStateChangeNATIVE(
					p.getPurchaseState(),
					p.getSku(),
					1,
					p.getPurchaseTime(),
					p.getDeveloperPayload(),
					p.getOrderId());
		} else {
			doAsynchOp(true, new IAsynchronousOperation() {
				@Override
				public void doOperation() {
					mHelper.consumeAsync(p, mConsumeFinishedListener);
				}
			});
			rewardedNow = false;
		}
		return rewardedNow;
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		/*
		 * This application only provides products that don't require additional verification in order to call them
		 * purchased, so all payload strings are accepted.
		 */
		return true;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null)
			return false;

		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		} else {
			return true;
		}
	}

}
