/*
 * Fetches the promotional list as JSON for the current language directory at version "v1",
 * retrying until the failure count reaches three. The response is parsed into a JSONArray on the
 * UI thread and submitted to the promotional info store, or a failure text is reported to it. A
 * null result from doInBackground means every attempt failed.
 */
package com.belrovia.core.web.download;

import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;

import org.json.JSONArray;

public class PromotionalJsonInfoDownloadAsyncTask extends BasePower20AsyncTask<Void, Void, WebResponse> {

	public static final String TAG = PromotionalJsonInfoDownloadAsyncTask.class.getSimpleName();

	public PromotionalJsonInfoDownloadAsyncTask() {
		super();
	}

	@Override
	public int getMaximumAttempts() {
		return 3;
	}

	@Override
	protected String buildUrl() {
		String requestScaffoldUrl = getBaseUrl();
		requestScaffoldUrl += "translatable_json_files/get_promotional_json/:language/:version";
		// With language directory X, the path ends in "get_promotional_json/X/v1".
		return requestScaffoldUrl.replace(":language", LocaleUtil.getLanguageDirectoryName()).replace(":version", "v1");
	}

	@Override
	protected WebResponse doInBackground(Void... params) {
		// Returns the first non-failure response. Each failing status or exception increments the
		// failure count until it reaches getMaximumAttempts.
		do {
			try {
				WebResponse response = HttpConnection.getInstance().sendGetRequest(buildUrl());

				if (!isFailureResponse(response)) {
					return response;
				} else {
					setHttpStatusResponse(response.getStatusCode());
					this.incrementFailureCount();
					// Passing null logs the failure without a stack trace.
					logFailure(null);
				}
			} catch (Exception e) {
				this.incrementFailureCount();
				logFailure(e);
			}
		} while (getCurrentFailureCount() < getMaximumAttempts());
		return null;
	}

	private void logFailure(Exception e) {
		Log.e(TAG, "Failed to promotional information list. Failure #" + getCurrentFailureCount(), e);
	}

	@Override
	protected void onPostExecute(WebResponse response) {
		super.onPostExecute(response);
		if (response != null) {
			try {
				// The body must be a top-level JSON array. Any other body lands in the catch,
				// which reports a fixed English text instead of a resource string.
				JSONArray promotionalInfo = new JSONArray(response.getEntity());
				PromotionalApplicationInfoStore.getInstance().submitPromotionalJsonInfo(promotionalInfo);
				// Returns here so the status-based failure messages below are not also sent.
				return;
			} catch (Exception e) {
				Log.e(getClass().getName() + "#onPostExecute", "Error parsing promotional list response.", e);
				PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure("Unexpected response from server, Please try again.");
				return;
			}
		}
		// Reached with no response; 503 picks the server-update text, any other status the generic
		// one.
		if (getHttpStatusResponse() == 503) {
			String message = ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated);
			PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(message);
		} else {
			String downloadFailureMessage = ContextUtil.getApplicationContext().getString(R.string.download_failure_promotional_content);
			PromotionalApplicationInfoStore.getInstance().notifyDownloadFailure(downloadFailureMessage);
		}
	}
}
