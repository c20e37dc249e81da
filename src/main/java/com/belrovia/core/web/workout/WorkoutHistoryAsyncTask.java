/*
 * Fetches the user's workout stats from the get_user_stats endpoint and turns the JSON reply into
 * a UserWorkoutHistory for a listener. doInBackground posts facebook_id and a time_period of 30
 * through the shared HttpConnection. onPostExecute treats a missing reply or a 4xx/5xx status as
 * failure. Otherwise it parses the workout_details array into WorkoutHistory items, each with a
 * name and a date read as UTC.
 */
package com.belrovia.core.web.workout;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.workout.UserWorkoutHistory;
import com.belrovia.core.model.workout.WorkoutHistory;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutHistoryAsyncTask extends BasePower20AsyncTask<String, Integer, ServiceResponse> {

    private UserLogin mUserLogin;
    private WorkoutHistoryListener mListener;
    private Context mContext = null;

    // JSON PARAMETERS
    private static final String JSON_PARAM_FB_ID = "facebook_id";
    private static final String JSON_PARAM_WORKOUT_DAYS = "time_period";
    /**
     * Sent as a JSON number under time_period, not as a string.
     */
    private static final int NUM_DAYS = 30;
    private static final String WORKOUT_DETAILS = "workout_details";
    private static final String WORKOUT_NAME = "workout_name";
    private static final String COMPLETED_ON = "completed_on";

    public WorkoutHistoryAsyncTask(Context ctx, WorkoutHistoryListener listener, UserLogin userLogin) {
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
        return getBaseUrl() + "get_user_stats";
    }

    @Override
    protected ServiceResponse doInBackground(String... params) {
        // If put throws, the request still goes out with whichever keys were already added.
        JSONObject workoutHistoryReq= new JSONObject();
        try {
            workoutHistoryReq.put(JSON_PARAM_FB_ID, mUserLogin.getFacebookId());
            workoutHistoryReq.put(JSON_PARAM_WORKOUT_DAYS, NUM_DAYS);
        } catch (JSONException e) {
            Log.e("WorkoutHistory", "error occured while logging in.");
        }
        Log.i("WorkoutHistory", " WOKROUT HISTORY:: " + workoutHistoryReq.toString());
        return HttpConnection.getInstance().sendPostRequestWithBody(buildUrl(), workoutHistoryReq);
    }

    @Override
    protected void onPostExecute(ServiceResponse serviceResponse) {
        super.onPostExecute(serviceResponse);
        Log.i("WorkoutHistory", "onPostExecute :: ");
        // Same rule as workout registration: a null reply or null body fails, codes 400 to 599
        // fail, and everything else is parsed, for example 500 reports failure and 200 goes to
        // parseWorkoutHistory.
        if(serviceResponse != null && serviceResponse.getResponse() != null){
            Log.i("WorkoutHistory", "Response :: " + serviceResponse.getResponse().toString() + " " + serviceResponse.getStatusMessage());
            if(serviceResponse.getCode() >= 400 && serviceResponse.getCode() <= 599){
                mListener.onWorkoutFetchFailed("Workout history fetch failed :: " + serviceResponse.getStatusMessage() + " " + serviceResponse.getStatusCode());
            }else {
                mListener.onWorkoutFetchCompleted(parseWorkoutHistory(serviceResponse));
            }
        } else {
            mListener.onWorkoutFetchFailed("Failed to fetch user workout history");
        }
    }

    /**
     * Returns null only for a null reply; otherwise it returns an object whose list may be empty.
     * A missing or non-array workout_details makes getJSONArray throw, which leaves the list
     * empty, and the list is still set on the result.
     */
    private UserWorkoutHistory parseWorkoutHistory(ServiceResponse workoutHistoryRawResp) {
        UserWorkoutHistory userWorkoutHistory = null;
        if(workoutHistoryRawResp == null){
            Log.e("WorkoutHistory", " service reponse was null ::");
            return userWorkoutHistory;
        } else {
            userWorkoutHistory = new UserWorkoutHistory();
            ArrayList<WorkoutHistory> workoutHistoryArray = new ArrayList<>();
            JSONObject response  = workoutHistoryRawResp.getResponse();
            Log.i("workouthstory" , "response onject :: " + response.toString());
            // optString gives "" when the reply has no facebook_id.
            userWorkoutHistory.setUserFBId(response.optString(JSON_PARAM_FB_ID));

            try {
                JSONArray workoutArray =  response.getJSONArray(WORKOUT_DETAILS);
                int numHistory = workoutArray.length();
                Log.i("WorkoutHistory", "num of history :: " + numHistory );
                for(int i = 0 ; i < numHistory ; i++){
                    WorkoutHistory workoutHistory = new WorkoutHistory();
                    // A missing workout_name becomes "", so items are never dropped for lacking a
                    // name.
                    workoutHistory.setWorkoutName(((JSONObject)workoutArray.get(i)).optString(WORKOUT_NAME));
                    // A missing completed_on becomes "", which fails to parse, so that item gets a
                    // null date.
                    workoutHistory.setWorkoutDate(getDate(((JSONObject)workoutArray.get(i)).optString(COMPLETED_ON)));
                    workoutHistoryArray.add(workoutHistory);
                }
            } catch (JSONException e) {
                Log.e("WorkoutHistoryAsyncTask", "failed to parse workout history");
            }
            userWorkoutHistory.setWorkoutHistory(workoutHistoryArray);
            Log.i("WorkoutHistory", "num of history :: " + userWorkoutHistory.getWorkoutHistory().size());
        }
        return userWorkoutHistory;
    }

    /**
     * 'T' and 'Z' are matched as literal text; the zone is set to UTC, as 'Z' says. Returns null
     * when the text does not match.
     */
    private Date getDate(String date){
        SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateObject = null;
        try {
            // parse reads from the start and ignores text after the pattern, and the default
            // lenient mode rolls over out-of-range fields, so a month of 13 becomes January of the
            // next year instead of failing.
            dateObject = sourceDateFormat.parse(date);
        } catch (ParseException e) {
            Log.e("WorkoutHistory", "Unable to parse date with given formatter, please check");
        }
        return dateObject;
    }

    /**
     * Completion receives the parsed history, possibly with an empty list; failure receives a
     * message that includes the HTTP status when there is one.
     */
    public interface WorkoutHistoryListener {
        void onWorkoutFetchCompleted(UserWorkoutHistory userWorkoutHistory);
        void onWorkoutFetchFailed(String reason);
    }
}
