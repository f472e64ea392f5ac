/*
 * Wraps the Android Log error and info calls behind the constant D, which is false, so both
 * methods print nothing.
 */
package com.elteto.llgx.utils;

import android.util.Log;

public class LogTool {
	private static final boolean D = false;

	public static void e(String tag, String msg) {
		if (D)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (D)
			Log.i(tag, msg);
	}
}
