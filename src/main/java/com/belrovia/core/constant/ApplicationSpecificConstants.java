/*
 * Static, per-app settings that core code reads globally.
 */
package com.belrovia.core.constant;

/**
 * Values that differ from one app to the next. The app's opening activity sets them before the
 * first core screen starts.
 */
public class ApplicationSpecificConstants {
	/**
	 * Booleans start false and strings start null until the opening activity sets them. Code that
	 * runs before that point sees those defaults.
	 */
	public static boolean PRODUCTION;
	public static boolean FREE_APPLICATION;
	public static boolean ARSHADS_VERSION;
	public static boolean unit_testing_flag;

	public static String APPLICATION_NAME;
	public static String PACKAGE_NAME;
	public static String PAID_PACKAGE_NAME;
	public static String FACEBOOK_APP_ID;
	public static String MIRA_API_KEY = "YOUR_MIRA_API_KEY";

	/** The stats window in days, as WorkoutHistoryAsyncTask asks for it. */
	public static int MAX_DAYS_COUNT = 30;
}
