/*
 * Keeps the window in low-profile system UI mode using API level 14 view flags.
 * keepUIFlagLowProfileOn installs a listener that calls Common's restoreUILowFlagDelayed after any
 * system UI visibility change. setUIFlagLowProfile applies the flag to a view or to the base
 * activity's decor view.
 */
package com.talmezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

@TargetApi(14) 
public class MinLevel14 {
	
	public static void
	keepUIFlagLowProfileOn(Activity act)
	{
		 // set a System Visibility Change Listener that restores low profile mode
		 final View decorView = act.getWindow().getDecorView();
		 decorView.setOnSystemUiVisibilityChangeListener
		 (new View.OnSystemUiVisibilityChangeListener() 
		 {
		   // Runs on every visibility change; nothing happens while Common.gCommonInstance is
		   // null.
		   public void onSystemUiVisibilityChange(int visibility) 
		   {
			   if(Common.gCommonInstance != null){
				   Common.gCommonInstance.restoreUILowFlagDelayed();
			   }
		   }
		 });
	}
	
	public static void
	setUIFlagLowProfile(View view)
	{
		try{
			// A null view falls back to the base activity's decor view; with no base activity, the
			// call does nothing.
			if(view == null)
			{
				if(Common.mBaseActivity == null){
					return;
				}
				view = Common.mBaseActivity.getWindow().getDecorView();
			}
			// Sets the visibility flags to low profile alone, replacing any others; any exception
			// is printed and ignored.
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
}
