/*
 * Posts a login request whose JSON body holds the Facebook id and app name to the
 * create_login_user endpoint. The result goes to a listener on the UI thread. A response code from
 * 400 through 599 counts as a failure, and so does a null response.
 */
package com.belrovia.core.web.login;

import android.content.Context;
import android.util.Log;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.web.HttpConnection;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.download.BasePower20AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends BasePower20AsyncTask<String, Integer, ServiceResponse> {

	private UserLogin mUserLogin;
	private LoginResponseListener mListener;

	public static final String JSON_PARAM_FB_ID = "facebook_id";
	public static final String JSON_PARAM_APP_NAME = "app_name";

	private Context mContext;

	public interface LoginResponseListener {
		public void onLoginSuccess(ServiceResponse loginResponse);

		public void onLoginFail(String message);
	}

	public LoginAsyncTask(Context ctx, LoginResponseListener listener, UserLogin userLogin) {
		mListener = listener;
		mUserLogin = userLogin;
		mContext = ctx;
	}

	@Override
	protected ServiceResponse doInBackground(String... urls) {
		JSONObject loginObject = new JSONObject();

		try {
			loginObject.put(JSON_PARAM_FB_ID, mUserLogin.getFacebookId());
			loginObject.put(JSON_PARAM_APP_NAME, mUserLogin.getAppName());

		} catch (JSONException ex) {
			Log.e("LoginAsyncTask", "error occured while logging in.");
		}
		Log.i("LoginAsyncTask", "payload :: " + loginObject.toString());
		// Sends a single request. This method runs no retry loop.
		return HttpConnection.getInstance().sendPostRequestWithBody(buildUrl(), loginObject);
	}

	@Override
	protected void onPostExecute(ServiceResponse response) {
		super.onPostExecute(response);

		Log.i("LoginAsyncTask", "onPostExecute :: ");

		if (response != null) {

			// Example: code 404 calls onLoginFail with the status message and status code, while
			// 200 or 302 calls onLoginSuccess with the whole response.
			if (response.getCode() >= 400 && response.getCode() <= 599) {
				mListener.onLoginFail("Login Failed :: " + response.getStatusMessage() + " " + response.getStatusCode());
			} else {
				mListener.onLoginSuccess(response);
			}

		} else {
			mListener.onLoginFail("failed to init user login");
		}

	}

	@Override
	public int getMaximumAttempts() {
		return 2;
	}

	@Override
	protected String buildUrl() {
		return getBaseUrl() + "create_login_user";
	}

}
