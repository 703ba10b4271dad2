/*
 * Holds configuration and entry points for an offers-and-points service, but no message leads to
 * any action. The handler is created only when both the id and the secret key are set. The static
 * show, get and spend methods have empty bodies, and handleMessageFromHandler only logs. The
 * native callbacks declared at the end are not called from this class.
 */
package com.talmezo.common;

import android.content.Context;
import android.os.Message;

public class KaniTapJoy implements IMessageHandler {

	public static String TAPJOY_ID_FORTHISPROJECT = null;
	public static String TAPJOY_SECRETKEY_FORTHISPROJECT = null;
	
    private static WeakHandler mHandler = null;
    private static final int SHOW_OFFERS = 0;
    private static final int GET_CURRENT_POINTS = 1;
    private static final int SPEND_POINTS = 2;
    
    private static int mTapPointsToSpend = 0;
	
    public KaniTapJoy(Context mainActivity) 
    {
    	// Without both values, the constructor returns early and mHandler stays null.
    	if (TAPJOY_ID_FORTHISPROJECT == null || TAPJOY_SECRETKEY_FORTHISPROJECT == null)
    	{ 
    		return;
    	}
    	
        mHandler = new WeakHandler( this );
    }
    
    protected void onResume() 
    {
    	if (TAPJOY_ID_FORTHISPROJECT == null)
    	{ 
    		return;
    	}
    }
    
    protected void onPause() 
    {
    	if (TAPJOY_ID_FORTHISPROJECT == null)
    	{ 
    		return;
    	}
    }

	@Override
	public void 
	handleMessageFromHandler(Message msg) 
	{		
		System.out.println("tapjoy handleMessageFromHandler: " + msg);
		
		// No case matches any declared id, so every message falls to the default branch.
		switch(msg.what)
		{
		default:
			//Do nothing
			break;
		}
	}
	
	public static void
	showTapjoyOffers()
	{
	}

	public static void
	getTapPoints()
	{
	}
	
	public static void
	spendTapPoints(int amount)
	{
	}
	
	public native void getCurrentPointsFailed(String message);
	public native void getCurrentPointsReceived(String message, int amount);
	public native void spendPointsFailed(String message);
	public native void spendPointsSucceeded();
}
