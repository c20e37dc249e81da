/*
 * Asks the backend whether image or text content has changed since the user's last update,
 * retrying the GET until it succeeds or the attempt limit is reached. doInBackground builds the
 * URL from the stored last-update time and returns the 200 reply or null. onPostExecute then reads
 * that reply and reports to FileDownloadManager. It passes either the new server time and update
 * flag followed by processCheckUpdateResponse, or a download failure.
 */
package com.belrovia.core.web.download;

import android.os.Bundle;
import android.util.Log;

import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.WebResponse;

import org.json.JSONObject;

/**
 * Checks for image or text updates.
 */
public class CheckForUpdatesAsyncTask extends BasePower20AsyncTask<Void, Void, WebResponse> {

    public static final String TAG = CheckForUpdatesAsyncTask.class.getSimpleName();
    private boolean imageUpdateCheck;


    /**
     * The flag picks the image or text endpoint and the matching stored last-update time.
     */
    protected CheckForUpdatesAsyncTask(boolean imageUpdateCheck) {
        setImageUpdateCheck(imageUpdateCheck);
    }

    @Override
    public int getMaximumAttempts() {
        return 3;
    }

    @Override
    protected String buildUrl() {
        String requestScaffoldUrl = getBaseUrl()
                + ((isImageUpdateCheck()) ? "check_image_update/:app_name/:user_last_update_seconds" : "check_text_update/:app_name/:user_last_update_seconds");

        // Fills both placeholders, so with a last update of 0 the text check ends in
        // "check_text_update/<application name>/0".
        requestScaffoldUrl = requestScaffoldUrl.replace(":app_name", ApplicationSpecificConstants.APPLICATION_NAME);
        requestScaffoldUrl = requestScaffoldUrl.replace(":user_last_update_seconds", String.valueOf(UserInfoStore.getLastUpdate(ContextUtil.getApplicationContext(), isImageUpdateCheck())));
        Log.i("requestScaffoldUrl", requestScaffoldUrl);
        
        return requestScaffoldUrl;
    }

    @Override
    protected WebResponse doInBackground(Void... params) {
        WebResponse response;

        // buildUrl runs on every attempt; with a limit of 3 the loop stops after failures 1, 2 and
        // 3 and returns null.
        do {
            try {
                response = HttpConnection.getInstance().sendGetRequest(buildUrl());

                // A null response from sendGetRequest throws here and lands in the catch as a
                // failed attempt.
                Log.e(TAG, "Status code: " + response.getStatusCode());
                if (isFailureResponse(response)) {
                    // Only non-200 replies record their status; an attempt that throws keeps the
                    // code recorded by an earlier one.
                    setHttpStatusResponse(response.getStatusCode());
                    incrementFailureCount();
                    logFailedAttempt(null);
                } else {
                    return response;
                }
            } catch (Exception e) {
                incrementFailureCount();
                logFailedAttempt(e);
            }
        } while (getCurrentFailureCount() < getMaximumAttempts());

        return null;
    }

    private void logFailedAttempt(Exception e) {
        Log.e(TAG, "Failed to check for " + ((isImageUpdateCheck()) ? "image" : "text") + " updates. Failure #" + getCurrentFailureCount(), e);
    }

    @Override
    protected void onPostExecute(WebResponse response) {
        super.onPostExecute(response);
        // The last non-200 status recorded in doInBackground decides the message: 503 sends the
        // server-being-updated text, and anything else sends null extras.
        if (response == null) {//response code 503 checks
        	if(getHttpStatusResponse()==503){
        		Bundle extras=new Bundle();
        		extras.putString("EXTRA_MESSAGE", ContextUtil.getApplicationContext().getString(R.string.download_failure_server_being_updated));
        		 FileDownloadManager.getInstance().notifyDownloadFailure(extras);
        		return;
        	}
        	else{
            FileDownloadManager.getInstance().notifyDownloadFailure(null);
            return;
        	}
        }

        

        try {
            JSONObject jsonResponse = new JSONObject(response.getEntity());
            // getBoolean throws if update_necessary is absent, which goes to the catch and reports
            // a failure; current_time_seconds is required only when an update is needed.
            boolean updateNecessary = jsonResponse.getBoolean("update_necessary");
            if (updateNecessary) {
                int currentServerTimeInSeconds = jsonResponse.getInt("current_time_seconds");

                if (isImageUpdateCheck()) {
                    FileDownloadManager.getInstance().setLatestDownloadServerImageUpdate(currentServerTimeInSeconds);
                    FileDownloadManager.getInstance().setImageNeedsUpdate(updateNecessary);
                } else {
                    FileDownloadManager.getInstance().setLatestDownloadServerTextUpdate(currentServerTimeInSeconds);
                    FileDownloadManager.getInstance().setTextNeedsUpdate(updateNecessary);
                }
            }

            // Runs whether or not an update is necessary; when none is, the stored times and flags
            // are left untouched.
            FileDownloadManager.getInstance().processCheckUpdateResponse(isImageUpdateCheck());
        } catch (Exception e) {
            Log.e(getClass().getName() + "#onPostExecute", "Failed to check for " + ((isImageUpdateCheck()) ? "image" : "text") + "updates. Failed extracting response.");
            FileDownloadManager.getInstance().notifyDownloadFailure(null);
        }
    }

    public boolean isImageUpdateCheck() {
        return imageUpdateCheck;
    }

    private void setImageUpdateCheck(boolean imageUpdateCheck) {
        this.imageUpdateCheck = imageUpdateCheck;
    }
}
