/*
 * Tells the server that the user finished a workout and passes the outcome to a listener.
 * doInBackground builds a JSON body from the UserLogin's Facebook id and app name plus the current
 * GMT time. It posts the body to the update_user_workout endpoint through the shared
 * HttpConnection. onPostExecute, on the UI thread, sorts the reply into success or failure;
 * getMaximumAttempts overrides the base task's value with 2.
 */
package com.belrovia.core.web.workout;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.util.DateTimeUtil;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWorkoutAsyncTask extends BasePower20AsyncTask <String, Integer, ServiceResponse> {

    private UserLogin mUserLogin;
    private RegisterWorkoutListener mListener;
    private Context mContext;

    // JSON REQUEST PARAMETERS
    private static final String JSON_PARAM_FB_ID = "facebook_id";
    private static final String JSON_PARAM_APP_NAME = "app_name";
    private static final String JSON_PARAM_COMPLETED_ON = "completed_on";

    public RegisterWorkoutAsyncTask(Context ctx, RegisterWorkoutListener listener, UserLogin userLogin) {
        this.mListener = listener;
        this.mUserLogin = userLogin;
        this.mContext = ctx;
    }

    @Override
    public int getMaximumAttempts() {
        return 2;
    }

    @Override
    protected String buildUrl() {
        return getBaseUrl() + "update_user_workout";
    }

    @Override
    protected ServiceResponse doInBackground(String... params) {
        // If put throws, the keys added before the failure stay in the body, and the request is
        // still sent.
        JSONObject regWorkoutObject = new JSONObject();
        try {
            regWorkoutObject.put(JSON_PARAM_FB_ID, mUserLogin.getFacebookId());
            regWorkoutObject.put(JSON_PARAM_APP_NAME, mUserLogin.getAppName());
            regWorkoutObject.put(JSON_PARAM_COMPLETED_ON, getCurrentDateString());
        } catch (JSONException e) {
            Log.e("RegisterWorkout", "error occured while logging in.");
        }
        Log.i("RegisterWorkout", " WOKROUT :: " +  regWorkoutObject.toString());
        return HttpConnection.getInstance().sendPostRequestWithBody(buildUrl(), regWorkoutObject);
    }

    /**
     * Formats DateTimeUtil.currentTimeToGMT() as "yyyy-MM-dd HH:mm:ss" with no zone suffix, so the
     * text is GMT only as far as that helper makes it so.
     */
    private String getCurrentDateString(){
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = dateFormatGmt.format(new Date());
        String gmtDate = dateFormatGmt.format(DateTimeUtil.currentTimeToGMT());
        Log.i("RegisterWorkout", "gmtDate :: "  + gmtDate);
        return gmtDate;
    }

    @Override
    protected void onPostExecute(ServiceResponse serviceResponse) {
        super.onPostExecute(serviceResponse);
        Log.i("RegisterWorkout", "onPostExecute :: " );
        // A null response or a null body counts as failure. Otherwise status codes 400 to 599 fail
        // with the status message and code. Any other code is a success, for example 404 fails and
        // 200 or 302 registers.
        if(serviceResponse != null && serviceResponse.getResponse() != null){
            Log.i("RegisterWorkout", " service response :: " + serviceResponse.getResponse().toString() + " " + serviceResponse.getStatusMessage());
            if(serviceResponse.getCode() >= 400 && serviceResponse.getCode() <= 599){
                mListener.onWorkoutRegFailed("Workout history registration failed :: " + serviceResponse.getStatusMessage() + " " + serviceResponse.getStatusCode());
            }else {
                mListener.onWorkoutTaskRegistered(serviceResponse);
            }
        } else {
            mListener.onWorkoutRegFailed("failed to register user workout session");
        }
    }

    /**
     * Exactly one of these is called for each task run, on the UI thread, after onPostExecute of
     * the base class.
     */
    public interface RegisterWorkoutListener {
        void onWorkoutTaskRegistered(ServiceResponse workoutRegistrationResponse);
        void onWorkoutRegFailed(String reason);
    }
}
