/*
 * Stand-in for Umeng analytics (com.umeng.analytics), an outside service that is not rebuilt:
 * the calls the app makes are accepted and nothing is reported anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
