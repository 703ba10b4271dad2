/* Stand-in for Google Play services' GooglePlayServicesUtil (the real library can't be had here): availability is a test setting. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	/* Test setting: the error that the availability check reports, SUCCESS when Play services are there. */
	public static int PLAY_SERVICES_ERROR = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return PLAY_SERVICES_ERROR;
	}

	/* Only missing Play services can be put right by the user (by installing them); other errors get no dialog. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode != ConnectionResult.SERVICE_MISSING) {
			return null;
		}
		return new AlertDialog.Builder(activity)
			.setMessage("Google Play services are missing on this device (error " + errorCode + ").")
			.setPositiveButton("OK", null)
			.create();
	}
}
