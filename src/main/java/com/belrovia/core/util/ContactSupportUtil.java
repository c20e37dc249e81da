/*
 * Dumps the process log, attaches it as the text of a send intent addressed to the support
 * address, and starts the chooser for a result.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.belrovia.core.R;

/**
 * Sends the app's log to support by email.
 */
public class ContactSupportUtil {
	/**
	 * The request code the caller matches in onActivityResult.
	 */
	public static final int EMAIL_LOGS_REQUEST = 1;

	/**
	 * Opens the email chooser with this process's log as the text. The caller hears of its end in
	 * onActivityResult.
	 */
	public static void emailLogs(Activity activity) {
		String logText;
		try {
			// With -d, logcat prints what it has and exits, so reading the stream to its end
			// finishes.
			Process process = Runtime.getRuntime().exec("logcat -d");
			logText = IOUtility.convertStreamToString(process.getInputStream());
		} catch (Exception e) {
			Log.e("ContactSupportUtil#emailLogs", "Error reading the log", e);
			// If reading the log fails, the email is still offered, just with an empty body.
			logText = "";
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// EXTRA_EMAIL expects an array of addresses, even for a single one.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.support_email) });
		intent.putExtra(Intent.EXTRA_TEXT, logText);
		activity.startActivityForResult(Intent.createChooser(intent, null), EMAIL_LOGS_REQUEST);
	}
}
