/*
 * Base for pooled background tasks that call the backend. Subclasses build the request URL from
 * getBaseUrl and count failed attempts against getMaximumAttempts through the shared failure
 * counter. They also record the last failing HTTP status for later checks.
 */
package com.belrovia.core.web.download;

import android.util.Log;

import com.metova.android.util.thread.ThreadPoolWorker;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.web.WebResponse;

import org.apache.http.HttpResponse;

public abstract class BasePower20AsyncTask<Params, Progress, Result> extends
		ThreadPoolWorker<Params, Progress, Result> {

	private static final String TAG = BasePower20AsyncTask.class.getSimpleName();

	private int currentFailureCount;
	
	
	private int httpStatusResponse;
	
	public BasePower20AsyncTask() {
		setCurrentFailureCount(0);
		logSelectedServer();
	}

	
	
	private void logSelectedServer() {
		Log.d(TAG, "Server: " + ((useProductionServer()) ? "prod" : "staging"));
	}

	protected abstract String buildUrl();

	/**
	 * Both addresses end in a slash, so subclasses append a relative path directly.
	 */
	protected String getBaseUrl() {
		// The system property backend.url points the production address at another server.
		return useProductionServer() ? System.getProperty("backend.url", "http://203.0.113.10/")
				: "http://staging.example/";
	}

	private boolean useProductionServer() {
		return ApplicationSpecificConstants.PRODUCTION;
	}

	/**
	 * Pre-increments, so the first failure returns 1; the count starts at 0 from the constructor
	 * and is never reset.
	 */
	protected int incrementFailureCount() {
		return ++currentFailureCount;
	}

	/**
	 * Only status 200 counts as success; any other code, including other 2xx codes, is a failure.
	 */
	protected boolean isFailureResponse(WebResponse response) {
		return !(response.getStatusCode() == 200);
	}

	protected boolean isFailureResponse(HttpResponse response) {
		return !(response.getStatusLine().getStatusCode() == 200);
	}

	public abstract int getMaximumAttempts();

	protected int getCurrentFailureCount() {
		return currentFailureCount;
	}

	private void setCurrentFailureCount(int currentFailureCount) {
		this.currentFailureCount = currentFailureCount;
	}



	protected int getHttpStatusResponse() {
		return httpStatusResponse;
	}



	protected void setHttpStatusResponse(int httpStatusResponse) {
		this.httpStatusResponse = httpStatusResponse;
	}
}
