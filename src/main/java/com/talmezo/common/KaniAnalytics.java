/*
 * Declares a class whose only member is a constructor that takes an activity and does nothing with
 * it.
 */
package com.talmezo.common;

import android.app.Activity;

public class KaniAnalytics {

	public KaniAnalytics(Activity act) {
	}
}
