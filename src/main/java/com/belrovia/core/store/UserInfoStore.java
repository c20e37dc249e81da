/*
 * Static helpers read and write one private SharedPreferences file named after the class, and each
 * setter commits before returning. Most keys carry the class-name prefix. Completed-workout counts
 * instead use keys built as capacityIndex_workoutLevel. Defaults for unset values differ by
 * getter: null for the Facebook token, an empty string for the Twitter values, 0 for update times
 * and counts, and false for the installation flag.
 */
package com.belrovia.core.store;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * This class is intended to provide a store for the
 * information that the user stores, such as social network
 * credentials, update times and completed workout counts.
 * 
 * The API provided to set values automatically commits the
 * changes. 
 * 
 * Use SharedPreferences to store this information.
 */
public class UserInfoStore {
	/**
	 * Serves both as the preferences file name and as the prefix of the fixed keys.
	 */
	public static final String PREFERENCES = UserInfoStore.class.getName();
	
	public static final String FACEBOOK_TOKEN = PREFERENCES + ".facebookToken";
	public static final String INITIAL_INSTALLATION_DONE = PREFERENCES + ".initialInstallationDone";
	public static final String TWITTER_TOKEN = PREFERENCES + ".twitterToken";
	public static final String TWITTER_SECRET = PREFERENCES + ".twitterSecret";
	
	public static final String LAST_TEXT_UPDATE = PREFERENCES + ".textUpdateTime"; //store as an int
	public static final String LAST_IMAGE_UPDATE = PREFERENCES + ".imageUpdateTime"; //store as an int

	 /**
	  * Opens the same named file in private mode on every call; no handle is cached.
	  */
	 private static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	 
	 /**
	  * imageUpdate selects the image key, otherwise the text key, so the two times are stored
	  * separately.
	  */
	 public static void setLastUpdate(Context context, int universalTimeInSeconds, boolean imageUpdate){
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(imageUpdate ? LAST_IMAGE_UPDATE : LAST_TEXT_UPDATE, universalTimeInSeconds);
		editor.commit();
	 }
	 
	 public static int getLastUpdate(Context context, boolean imageUpdate){
		SharedPreferences prefs = getPreferences(context);
		// Gives 0 when no update of that kind has been recorded.
		return prefs.getInt(imageUpdate ? LAST_IMAGE_UPDATE : LAST_TEXT_UPDATE, 0);
	 }
	 
	 public static void setFacebookToken(Context context, String token){
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(FACEBOOK_TOKEN, token);
		editor.commit();
	 }
	 
	 public static String getFacebookToken(Context context){
		SharedPreferences prefs = getPreferences(context);
		// Gives null when unset, unlike the Twitter getters, which give an empty string.
		return prefs.getString(FACEBOOK_TOKEN, null);
	 }
	 
	 public static void setTwitterToken(Context context, String token){
			SharedPreferences prefs = getPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(TWITTER_TOKEN, token);
			editor.commit();
	 }
	 
	 public static String getTwitterToken(Context context){
			SharedPreferences prefs = getPreferences(context);
			return prefs.getString(TWITTER_TOKEN, "");
	 }
	 
	 public static void setTwitterSecret(Context context, String secret){
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TWITTER_SECRET, secret);
		editor.commit();
	 }
	 
	 public static String getTwitterSecret(Context context){
		SharedPreferences prefs = getPreferences(context);
		return prefs.getString(TWITTER_SECRET, "");
	 }
	 
	 /**
	  * Stores the given value as it is, so false can also be written back.
	  */
	 public static void setInitialInstallationDone(Context context, boolean initialInstallationDone){
			SharedPreferences prefs = getPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(INITIAL_INSTALLATION_DONE, initialInstallationDone);
			editor.commit();
	}
		 
	 public static boolean isInitialInstallationDone(Context context){
			SharedPreferences prefs = getPreferences(context);
			return prefs.getBoolean(INITIAL_INSTALLATION_DONE, false);
	 }
 
	 /**
	  * Reads the current count and writes it plus one; capacityIndex 2 and workoutLevel 1 use key
	  * "2_1", so a first call takes it from 0 to 1.
	  */
	 public static void incrementWorkoutSetCompletedCount(Context context, int capacityIndex, int workoutLevel) {
		// This key has no PREFERENCES prefix, unlike the named constants.
		String capacityLevelKey = capacityIndex +"_" + workoutLevel;
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(capacityLevelKey, getWorkoutSetCompletedCount(context, capacityIndex, workoutLevel) + 1);
		
		editor.commit();
	 }

	 public static int getWorkoutSetCompletedCount(Context context, int capacityIndex, int workoutLevel) {
		String capacityLevelKey = capacityIndex +"_" + workoutLevel;
		SharedPreferences prefs = getPreferences(context);
		return prefs.getInt(capacityLevelKey, 0);
	 }

	/**
	 * Writes empty strings instead of removing the keys, so the getters return the same value as
	 * if never set.
	 */
	public static void clearTwitterCredentials(Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(TWITTER_SECRET, "");
		editor.putString(TWITTER_TOKEN, "");
		editor.commit();
	}
	 
}
