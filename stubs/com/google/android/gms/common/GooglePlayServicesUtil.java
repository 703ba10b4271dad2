/* Stand-in for Google Play services' GooglePlayServicesUtil (the real library can't be had here): availability is a test setting. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	/* Test setting: true makes the stand-in report Play services as missing. */
	public static boolean PLAY_SERVICES_MISSING = false;

	public static int isGooglePlayServicesAvailable(Context context) {
		return PLAY_SERVICES_MISSING ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services are missing on this device (error " + errorCode + ").")
			.setPositiveButton("OK", null)
			.create();
	}
}
