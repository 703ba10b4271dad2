/*
 * Passes purchase requests from static callers to a billing adapter through a handler. With the
 * fixed Google mode, the constructor creates the adapter and a static handler wrapped around it.
 * requestPurchase, restoreTransactions and confirmPurchaseOk therefore only post message ids, and
 * they return false while no handler exists. Each returns the current mBillingSupported state
 * rather than the outcome of the request. Lifecycle and activity-result calls are forwarded to the
 * adapter when one exists.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.talmezo.common.billing.KaniGoogleBillingAdapter;

public class KaniBillingListener {

    /**
     * Static and replaced by each new instance. The handler wraps the adapter, not this listener.
     */
    private static WeakHandler mHandler = null;
    /**
     * Carries the product id for a BUY_ITEM message, since that message has no payload of its own.
     */
    public static String mProductIdToBuy = "";
    public static final BillingMode mBillingMode = BillingMode.Google;
    public enum BillingMode {
    	Amazon,
    	Google
    }
    public static enum BillingSupportedEnum {
    	Unknown,
    	NotSupported,
    	Supported
    }    
    /**
     * Starts as Unknown and is not changed in this class. isBillingSupported is true only for
     * Supported.
     */
    public static BillingSupportedEnum mBillingSupported = BillingSupportedEnum.Unknown;
    /**
     * Message ids; the static request methods post BUY_ITEM, RESTORE_TRANSACTIONS and
     * CONFIRM_PURCHASE.
     */
    public static final int START_CHECK_BILLING_SUPPORTED = 1;
    public static final int CHECK_BILLING_SUPPORTED_TOAST_IF_NOT = 2;
    public static final int BUY_ITEM = 3;
    public static final int RESTORE_TRANSACTIONS = 4;
    public static final int CONFIRM_PURCHASE = 5;
    public static final int CHECK_PURCHASE_QUEUE = 6;
    KaniGoogleBillingAdapter mGoogleBilling;
    Activity mContext;

    public KaniBillingListener(Activity context) 
    {
        mContext = context;

		// Only this mode builds the adapter. Otherwise mGoogleBilling and mHandler stay null, and
		// the static requests return false.
		if (mBillingMode == BillingMode.Google) {
			mGoogleBilling = new KaniGoogleBillingAdapter(context,this);
			mHandler   = new WeakHandler(this.mGoogleBilling); 
		}
    }
    public void 
    onStart()
    {
    }

    public void
    onDestroy()
    {
    	if (mGoogleBilling != null)
    	{
    		mGoogleBilling.onDestroy();
    	}
    }

    public void 
    onResume()
    {
    }

    /**
     * Returns the adapter's answer, or false when there is no adapter.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("KaniBillingListener", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mGoogleBilling != null) {
        	return mGoogleBilling.onActivityResult(requestCode,resultCode,data);
        }
        return false;
    }

    /**
     * These methods are implemented in native code.
     */
    public native String[] getBillingIDsNATIVE();
    public native void onPurchaseStateChangeNATIVE(int purchaseState, String productId, int quantity, long purchaseTime, String developerPayload, String orderId);
    public native void setPriceAsStringNATIVE(String productId, String priceAsString);
    public native boolean isPermanentItemNATIVE(String productId);
    public native void setCurrentOwnedPurchasesNATIVE(Object[] names);

    public static boolean 
    isBillingSupported()
    {
    	return mBillingSupported == BillingSupportedEnum.Supported;
    }
    
    public static boolean 
    requestPurchase(String productId, String itemType, String developerPayload)
    {
		System.out.println("requestPurchase. Id: " + productId);
		if (mHandler == null)
		{
			System.out.println("HANDLER NULL. requestPurchase. Id: " + productId);
			return false;
		}
		// Stored before posting. A second call made before the first message is handled overwrites
		// it.
		mProductIdToBuy = productId;
        mHandler.sendEmptyMessage(BUY_ITEM);
    	// True here means billing was known to be supported, not that the purchase went through.
    	return isBillingSupported();
    }
    
    public static boolean 
    restoreTransactions()
    {
		System.out.println("restoreTransactions.");
		
		if (mHandler == null)
		{
			System.out.println("HANDLER NULL. restoreTransactions");
			return false;
		}

		mHandler.sendEmptyMessage(RESTORE_TRANSACTIONS);

    	return isBillingSupported();
    }

    public static boolean 
    confirmPurchaseOk(String notificationId)
    {
		if (mHandler == null)
		{
			System.out.println("HANDLER NULL. confirmPurchaseOk");
			return false;
		}
        // Unlike the other requests, the notification id travels inside the message as msg.obj.
        mHandler.sendMessage(Message.obtain(null,CONFIRM_PURCHASE, notificationId));

    	return isBillingSupported();
    }

    private void runPurchaseQueueIfNeeded() {
	}

}
