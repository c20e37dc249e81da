/*
 * Runs one GET request in the background and turns the JSON reply into a single boolean. That
 * boolean then goes to the listener given at construction. The key goes into the URL, and the
 * status check is left to the base task's isFailureResponse.
 */
package com.belrovia.core.mira;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import org.json.JSONObject;

/**
 * Asks the backend whether Mira is switched on for the app named by the key, and tells the
 * listener. Any failure counts as off.
 */
public class MiraFetchStatusAsyncTask extends BasePower20AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private MiraStatusListener mListener;
	private String mKey;

	public interface MiraStatusListener {
		void onMiraStatusFetch(boolean isEnabled);
	}

	public MiraFetchStatusAsyncTask(Context ctx, MiraStatusListener listener, String key) {
		mContext = ctx;
		mListener = listener;
		mKey = key;
	}

	@Override
	public int getMaximumAttempts() {
		// Tells the base task to make a single attempt.
		return 1;
	}

	@Override
	protected String buildUrl() {
		// The key is added to the path as given; for example, a key "k1" yields the base URL
		// followed by "mira_status/k1".
		return getBaseUrl() + "mira_status/" + mKey;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			WebResponse response = HttpConnection.getInstance().sendGetRequest(buildUrl());
			if (!isFailureResponse(response)) {
				// If the reply has no "mira_enabled" field or is not valid JSON, this throws. The
				// catch below then turns that into false.
				return new JSONObject(response.getEntity()).getBoolean("mira_enabled");
			}
		} catch (Exception e) {
			Log.e("MiraFetchStatusAsyncTask", "Error fetching the Mira status", e);
		}
		// Reached after a failure response or any exception, so the listener always gets a value.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean isEnabled) {
		super.onPostExecute(isEnabled);
		// Called after super, with a listener that must not be null. It runs once per execution.
		mListener.onMiraStatusFetch(isEnabled);
	}
}
