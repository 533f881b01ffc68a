package com.dalsabex.mcrsdk.util;

import android.util.Log;

/**
 * Log calls of the SDK, handed on to android.util.Log.
 */
public class CLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
