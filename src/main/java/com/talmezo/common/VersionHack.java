package com.talmezo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class VersionHack {

	private static PackageInfo getPackageInfo(Context cont) throws Exception {
		return cont.getPackageManager().getPackageInfo(cont.getPackageName(), 0);
	}

	/**
	 * The versionName of the app's package, or null when it can't be read.
	 */
	public static String getVersion(Context cont) {
		try {
			return getPackageInfo(cont).versionName;
		} catch (Exception exc) {
			System.out.println("Failed to read version: " + exc.toString());
			return null;
		}
	}

	/**
	 * The versionCode of the app's package, or 0 when it can't be read.
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context cont) {
		try {
			return getPackageInfo(cont).versionCode;
		} catch (Exception exc) {
			System.out.println("Failed to read version code: " + exc.toString());
			return 0;
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
