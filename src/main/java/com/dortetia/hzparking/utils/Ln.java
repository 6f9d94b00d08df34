package com.dortetia.hzparking.utils;

import android.util.Log;

public class Ln {
	public static void e(String tag, Throwable throwable) {
		Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
	}
}
