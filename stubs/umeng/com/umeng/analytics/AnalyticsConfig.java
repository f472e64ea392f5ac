/*
 * Stand-in for Umeng analytics (com.umeng.analytics), an outside service that is not rebuilt:
 * the app key is accepted and nothing is reported anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

	public static void setAppkey(Context context, String key) {
	}
}
