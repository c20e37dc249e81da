/*
 * Static holders for two contexts. Both are null until set, and the activity stays referenced
 * until it is replaced.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context and the foreground activity. CustomActivity sets both.
 */
public class ContextUtil {
	private static Context applicationContext;
	private static Activity activity;

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity currentActivity) {
		activity = currentActivity;
	}
}
