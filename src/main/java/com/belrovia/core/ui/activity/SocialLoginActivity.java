/*
 * Runs the Facebook sign-in screen: the LoginButton result reaches the registered callback through
 * the CallbackManager, which onActivityResult feeds. A success fetches the user's profile through
 * FacebookManager and then sends the Facebook id to the app's login service. A confirmed login
 * stores the login flag, id and email in SharedPreferencesUtil, may subscribe the email to
 * MailChimp, and opens HomeActivity three seconds later. Cancel, error, a null profile or a failed
 * service call bring back the skip text so the user can go on without signing in. An
 * AccessTokenTracker, started in onCreate and stopped in onDestroy, resets the texts when the
 * token is cleared.
 */
package com.belrovia.core.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belrovia.core.R;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.FacebookUser;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;
import com.belrovia.core.util.MailChimpUtil;
import com.belrovia.core.util.NetworkUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.util.SoundPoolPlayer;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.login.LoginAsyncTask;
import com.belrovia.core.web.social.FacebookManager;

import java.util.Arrays;

import org.json.JSONObject;

public class SocialLoginActivity extends CustomActivity implements View.OnClickListener {

    private TextView mTvSkipOrCont;
    private TextView mTvWelcomeText;
    private LoginButton facebookLoginBtn;
    /**
     * Set only by the profile fetch, so it stays null until then and after a fetch that returns
     * null; the skip click and the login success handler both depend on this.
     */
    private FacebookUser mFacebookUser;
    /**
     * Created in onCreate before the callback is registered; onActivityResult must forward every
     * result to it or the login callback never runs.
     */
    private CallbackManager callbackManager;
    /**
     * Started in onCreate and stopped in onDestroy, so onDestroy expects onCreate to have run.
     */
    AccessTokenTracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_login_screen);

        //skip or continue functionality :: changes with user action
        mTvSkipOrCont = (TextView) findViewById(R.id.login_tvSkip);
        mTvSkipOrCont.setOnClickListener(this);

        //setting welcome text:: changes with user action
        mTvWelcomeText = (TextView) findViewById(R.id.login_tvWelcomeText);

        //facebook integration
        facebookLoginBtn = (LoginButton) findViewById(R.id.login_button);
        // Only read permissions are requested here; publish permission is asked for separately
        // once the read login has succeeded.
        facebookLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        callbackManager = CallbackManager.Factory.create();
        // The spinner starts hidden and is shown only while the profile fetch and the login call
        // are running.
        findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.GONE);
        startTrackingFbLogin();
        setWelcomeText();
        facebookLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mTvSkipOrCont.setVisibility(View.GONE);
                findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.VISIBLE);

                findViewById(R.id.login_button).setVisibility(View.GONE);
                Log.i("SocialLoginActivity", "success callback");
                // Asking for publish permission starts a second Facebook login flow; the profile
                // fetch below runs without waiting for it.
                if (!getPublishPermission()) {
                    LoginManager.getInstance().logInWithPublishPermissions(
                            getThis(),
                            Arrays.asList("publish_actions"));
                }

                mTvSkipOrCont.setText(getString(R.string.continue_text));
                FacebookManager.getInstance().fetchFacebookUserDetails(getThis(), loginResult, new FacebookManager.OnFacebookUserDetailsFetchCallback() {
                    @Override
                    public void onUserDetailsFetchComplete(FacebookUser userDetails) {
                        mFacebookUser = userDetails;
                        if (mFacebookUser != null) {
                            // An empty email clears the stored address, and a later successful
                            // login stores the empty value again, which subscribeToMailChimp then
                            // skips. Both branches hide the skip text while the login call runs.
                            if (mFacebookUser.getEmail().length() <= 0) {
                                Log.i("SocialLoginActivity", "could not retrieve facebook user email");
                                SharedPreferencesUtil.getInstance(getThis()).setEmailAddress(null);
                                mTvSkipOrCont.setVisibility(View.INVISIBLE);
                            } else {
                                mTvSkipOrCont.setVisibility(View.INVISIBLE);
                            }
                            // The Facebook uid is the only identity sent to the login service.
                            callLoginService(mFacebookUser.getUid());
                        } else {
                            // A null profile ends the flow here: the spinner is hidden, the skip
                            // text returns, and no login call is made.
                            findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.GONE);
                            mTvSkipOrCont.setVisibility(View.VISIBLE);
                            mTvSkipOrCont.setText(R.string.login_skip);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                mTvSkipOrCont.setVisibility(View.VISIBLE);
                mTvSkipOrCont.setText(R.string.login_skip);
                Log.i("SocialLoginActivity", "cancel callback");
            }

            @Override
            public void onError(FacebookException exception) {
                mTvSkipOrCont.setVisibility(View.VISIBLE);
                mTvSkipOrCont.setText(R.string.login_skip);
                Log.i("SocialLoginActivity", "error callback");
                // The dialog appears only when the error comes with no network; any other error
                // just restores the skip text.
                if (!NetworkUtil.isNetworkAvailable(getThis())) {
                    showNoNetworkErrorDialog(getString(R.string.no_network));
                }
            }
        });

    }

    private void startTrackingFbLogin() {
        mTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Only a cleared token is handled; a refreshed or replaced token changes nothing
                // on screen.
                if (currentAccessToken == null) {
                    Log.i("SocialLoginActivity", "User logged out.");
                    mTvSkipOrCont.setVisibility(View.VISIBLE);
                    mTvSkipOrCont.setText(R.string.login_skip);
                    mTvWelcomeText.setText(R.string.login_logi_prompt);
                }
            }
        };
        mTracker.startTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tvSkip:
                SoundPoolPlayer.getInstance().playClickSound();
                // mFacebookUser is set only after a successful detail fetch. subscribeToMailChimp
                // also requires a live Facebook login and a non-empty email.
                if (mFacebookUser != null)
                    subscribeToMailChimp(mFacebookUser.getEmail());
                // Skip always leaves for the home screen, whether or not a login completed.
                moveToHomeScreen();
                break;
            default:
                break;
        }
    }

    private void subscribeToMailChimp(String email) {
        boolean isLoggedIn = FacebookManager.getInstance().checkLoggedInStatus();
        // The list choice depends on the app name compared case-insensitively with "prenatal"; any
        // other name gives false.
        boolean isprenatal = ApplicationSpecificConstants.APPLICATION_NAME.equalsIgnoreCase("prenatal");
        // All three conditions must hold; a null or empty email, or a logged-out state as
        // FacebookManager reports it, skips the subscription without any message.
        if (isLoggedIn && email != null && email.length() > 0) {
            Log.i("SocialLoginActivity", "subscribing user to mail chimp mailing list" + "isprenatal :: " + isprenatal);
            MailChimpUtil.getInstance(this).subscribeEmail(email, isprenatal);
        }
    }

    private void showNoNetworkErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so back or a touch outside cannot close it; only OK dismisses it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    private void moveToHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // finish removes this screen, so back from HomeActivity does not return to sign-in.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers Facebook login results to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void callLoginService(String fbId) {
        UserLogin userLogin = new UserLogin();
        // The app name is the package name with an "android_" prefix, so a package a.b is sent as
        // "android_a.b".
        userLogin.setAppName("android_" + getPackageName());
        userLogin.setFacebookId(fbId);
        LoginAsyncTask loginTask = new LoginAsyncTask(this, new LoginAsyncTask.LoginResponseListener() {

            @Override
            public void onLoginSuccess(ServiceResponse result) {
                // A null result is ignored, leaving the spinner and the hidden skip text as they
                // were.
                if (result != null) {
                    findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.VISIBLE);
                    // mFacebookUser is non-null here because callLoginService is only called after
                    // the profile null check.
                    mTvWelcomeText.setText(getString(R.string.user_welcome) + " " + mFacebookUser.getName());
                    SharedPreferencesUtil.getInstance(getThis()).setLoggedInStatus(true);
                    SharedPreferencesUtil.getInstance(getThis()).setLoggedInFacebookId(mFacebookUser.getUid());
                    // Subscription reads the email argument, not preferences, so it can run before
                    // the address is stored below.
                    subscribeToMailChimp(mFacebookUser.getEmail());
                    SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance(getThis());
                    preferences.setEmailAddress(mFacebookUser.getEmail());
                    proceedToHomePageAfterLogin();
                }
            }

            @Override
            public void onLoginFail(String errorMessage) {
                Log.i("SocialLoginActivity", "login failed");
                findViewById(R.id.splash_update_check_progress_spinner).setVisibility(View.GONE);
                mTvSkipOrCont.setVisibility(View.VISIBLE);
                mTvSkipOrCont.setText(R.string.login_skip);
            }
        }, userLogin);

        loginTask.execute();
    }

    /**
     * Lets the anonymous callbacks pass the activity, where this would mean the callback object
     * itself.
     */
    public Activity getThis() {
        return this;
    }

    public boolean getPublishPermission() {

        // Reads the current token, so it is meaningful only once a login has set one, as in
        // onSuccess.
        return AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }

    private void proceedToHomePageAfterLogin() {
        Handler handler = new Handler();
        // Waits 3000 ms, during which the welcome text with the user's name stays on screen,
        // before opening HomeActivity.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                moveToHomeScreen();
            }
        }, 3000);
    }

    private void setWelcomeText() {
        // The path follows the current locale, for example text_assets/<dir>/primary.json with
        // <dir> taken from LocaleUtil.
        String jsonPath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() + "/primary.json";
        JSONObject currentLocaleJson = JsonUtil.extractJSONObject(jsonPath);
        try {
            // Expects a social_login_screen object holding a welcome_text object; a missing key or
            // a null parse result falls into the catch, and the layout's own text stays.
            JSONObject welcomeTextJson = currentLocaleJson.getJSONObject("social_login_screen").getJSONObject("welcome_text");
            JsonUtil.setTextFromJson(welcomeTextJson, mTvWelcomeText);
        } catch (Exception e) {
            // The debug alert is posted only when ApplicationSpecificConstants.ARSHADS_VERSION is
            // true; the error is logged in every case.
            if (ApplicationSpecificConstants.ARSHADS_VERSION) {
                DebugUtil.postAlertError("Error parsing json on welcome text");
            }
            Log.e(getClass().getName() + "#setCapabilityPrompt", "Error setting capability prompt JSON", e);
        }

    }
}
