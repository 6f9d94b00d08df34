package com.dortetia.hzparking.rpc.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The user agent names the app, its version and the Android release, e.g.
 * "HzParking/1.0 (Android 15)".
 */
public class UserAgentProvider {
	private static String userAgent = "HzParking";

	public static void init(Context context) {
		String version = "unknown";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the package always knows itself; the agent keeps "unknown" otherwise
		}
		userAgent = "HzParking/" + version + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public static String getUserAgent() {
		return userAgent;
	}
}
