/*
 * Declares a class whose only member is a constructor that takes an activity and does nothing with
 * it.
 */
package com.talmezo.common;

import android.app.Activity;

public class KaniAds2 {

	public KaniAds2(Activity act) {
	}
}
