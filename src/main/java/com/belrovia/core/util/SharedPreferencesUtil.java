/*
 * Stores a launch-popup flag, the subscribed email address, a logged-in status and a Facebook id
 * in one private SharedPreferences file named PREFS_NAME. Every accessor reopens the file through
 * the context last passed to getInstance. Each setter writes with commit, so the value is on disk
 * by the time it returns.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesUtil {

	private static SharedPreferencesUtil instance;
	/**
	 * Replaced on every getInstance call. Any live context works, because it is used only to open
	 * the preferences file.
	 */
	private Context context;

	public static final String PREFS_NAME = "Power20Prefs";
	private static String launchEmailPopupShown = "launchEmailPopupShown";
	private static String emailAddress = "emailAddress";
	private static String loggedInStatus = "loggedInStatus";
	private static String facebookId = "facebookId";

	public static SharedPreferencesUtil getInstance(Context currentContext) {
		if (instance == null)
			instance = new SharedPreferencesUtil();

		instance.context = currentContext;
		return instance;
	}

	/**
	 * Reads and marks in one step: the first call returns false and stores true, and every later
	 * call returns true. Calling it only to check therefore uses up the first-time answer.
	 */
	public boolean hasLaunchEmailPopupShown() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		if (settings.getBoolean(launchEmailPopupShown, false)) {
			return true;
		}

		// the property wasn't in there, so put it in and return false.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(launchEmailPopupShown, true);
		editor.commit();
		return false;

	}

	/**
	 * True whenever the key exists, empty value or not. Writes through setEmailAddress never store
	 * an empty value.
	 */
	public boolean hasEmailAddress() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Log.i("SharedPreferencesUtil", "has email address :: " + settings.contains(emailAddress));
		return settings.contains(emailAddress);
	}

	public void setEmailAddress(String address) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// A null or empty address removes the key instead of storing an empty string, which keeps
		// hasEmailAddress accurate.
		if (address != null && address.length() > 0) {
			editor.putString(emailAddress, address);
		} else {
			editor.remove(emailAddress);
		}

		editor.commit();
	}

	public String getEmailAddress() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		// Returns an empty string rather than null when no address is stored.
		return settings.getString(emailAddress, "");
	}

	public void deleteEmailAddress() {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(emailAddress);
		editor.commit();
	}

	/**
	 * Returns true if the user has logged in.
	 */
	public boolean getLoggedInStatus() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return settings.getBoolean(loggedInStatus, false);

	}

	/**
	 * Sets the logged in status for the user.
	 */
	public void setLoggedInStatus(boolean loggedIn) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(loggedInStatus, loggedIn);
		editor.commit();

	}

	/**
	 * Sets the logged in facebook id for the user.
	 */
	public void setLoggedInFacebookId(String fbId) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(facebookId, fbId);
		editor.commit();
	}

	/**
	 * Gets the logged in facebook id for the user.
	 */
	public String getLoggedInFacebookId() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to null when no id is stored, unlike getEmailAddress, which defaults to an
		// empty string.
		return settings.getString(facebookId, null);
	}
}
