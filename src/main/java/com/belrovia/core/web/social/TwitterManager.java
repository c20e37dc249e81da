/*
 * Posts tweets with twitter4j using the token and secret stored in UserInfoStore.
 * getSendTweetDialog lets the user edit the text. checkTwitterAuth then verifies the stored
 * credentials on a background thread and passes the result, with the text, to processTwitterAuth
 * on the calling CongratsActivity or HomeActivity. When an OAuth authorization result comes back
 * in an activity's intent, checkForTwitterCallback either sends the pending tweet or shows the
 * failure dialog. sendTweet posts off the UI thread and reports the outcome with dismissable
 * dialogs run back on the UI thread.
 */
package com.belrovia.core.web.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

import com.belrovia.core.R;
import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.util.AlertMessageUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterManager {

    /**
     * Created on the first getInstance call and shared afterwards; it holds no state of its own.
     */
    private static TwitterManager instance;

    public static TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    /**
     * The field is prefilled with the pending text, and the text is read only when Send is tapped,
     * so any edits the user makes are what get checked and posted; Cancel does nothing.
     */
    public void getSendTweetDialog(final android.content.Context activityContext, String pendingTweetMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activityContext);
        alert.setTitle(activityContext.getResources().getString(R.string.tweet));

// Set an EditText view to get user input
        final EditText input = new EditText(activityContext);
        input.setText(pendingTweetMessage);
        alert.setView(input);

        alert.setPositiveButton(activityContext.getResources().getString(R.string.Send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                checkTwitterAuth(value.toString(), activityContext);
            }
        });

        alert.setNegativeButton(activityContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

    }

    /**
     * isAuthenticated makes a network request, so it runs in doInBackground; onPostExecute runs on
     * the UI thread, where the activity callbacks may touch views.
     */
    public void checkTwitterAuth(final String tweet, final android.content.Context activityContext) {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                return TwitterManager.getInstance().isAuthenticated(activityContext);
            }

            protected void onPostExecute(Boolean result) {
                // Only these two activity types receive the result; any other context makes the
                // check end without a callback.
                if(activityContext instanceof CongratsActivity) {
                    ((CongratsActivity)activityContext).processTwitterAuth(result, tweet);
                } else if(activityContext instanceof HomeActivity) {
                    ((HomeActivity)activityContext).processTwitterAuth(result, tweet);
                }
            }
        }.execute();
    }

    /**
     * Returns true only when the account-settings request succeeds with the stored token and
     * secret. A TwitterException also clears the stored credentials, so the next check starts
     * without a token. Any other exception leaves the credentials as they are and returns false.
     */
    public boolean isAuthenticated(android.content.Context applicationContext) {
        boolean authenticated = false;
        try {
            AccessToken accessToken = new AccessToken(UserInfoStore.getTwitterToken(applicationContext), UserInfoStore.getTwitterSecret(applicationContext));
            Twitter twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            twitter.setOAuthAccessToken(accessToken);
            // Called only so that invalid credentials throw; the returned settings are not used.
            twitter.getAccountSettings();

            authenticated = true;
        } catch (TwitterException te) {
            UserInfoStore.clearTwitterCredentials(applicationContext);
            Log.e(getClass().toString() + "#isAuthenticated", "User appears to not be authenticated.", te);
        } catch (Exception ex) {
            Log.e(getClass().toString() + "#isAuthenticated", "Error verifying user's authentication.", ex);
        }
        return authenticated;
    }

    /**
     * Builds a new client from the stored credentials on each call. The result dialogs go through
     * runOnUiThread because doInBackground runs off the main thread. The task returns null, so the
     * caller learns the outcome only from the dialog.
     */
    public void sendTweet(final Activity activityContext, final String message) {
        new AsyncTask() {
            protected Object doInBackground(Object... params) {

                try {
                    AccessToken accessToken = new AccessToken(UserInfoStore.getTwitterToken(activityContext), UserInfoStore.getTwitterSecret(activityContext));
                    Twitter twitter = new TwitterFactory().getInstance();
                    twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                    twitter.setOAuthAccessToken(accessToken);
                    twitter.updateStatus(message);

                    activityContext.runOnUiThread(new Runnable() {
                        public void run() {
                            showTweetSucceededDialog(activityContext);
                        }
                    });
                } catch (Exception ex) {
                    // Any exception ends up here, not just a TwitterException, so network errors
                    // also show the failure dialog.
                    Log.e(getClass().getName() + "#doInBackground", "Unable to send tweet", ex);
                    activityContext.runOnUiThread(new Runnable() {
                        public void run() {
                            showTweetFailureDialog(activityContext);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    public void checkForTwitterCallback(Activity activity, String pendingTweet) {
        // The result code travels under the extra key "1"; the default of -1 means the intent
        // carries no authorization result, and nothing happens.
        int code = activity.getIntent().getIntExtra(Integer.toString(1), -1);

        if (code != -1) {
            // Removing the extra makes this one-shot: a later call with the same intent finds -1
            // and will not send the tweet again.
            activity.getIntent().removeExtra(Integer.toString(1));

            // Checking results from OAuth authorization flow. If success, send the tweet.
            boolean success = code == IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.SUCCESS.ordinal();

            if (success) {
                sendTweet(activity, pendingTweet);
            } else {
                showTweetFailureDialog(activity);
            }
        }
    }

    /**
     * Title and body come from string resources, so the wording is changed in the resources, not
     * here.
     */
    public void showTweetFailureDialog(Activity activity) {
        String titleMessage = activity.getResources().getString(R.string.twitter_tweet_post_failure_title);
        String message = activity.getResources().getString(R.string.twitter_tweet_post_failure);
        AlertMessageUtil.showDismissableMessage(activity, titleMessage, message);
    }

    public void showTweetSucceededDialog(Activity activity) {
        String titleMessage = activity.getResources().getString(R.string.twitter_tweet_post_success_title);
        String message = activity.getResources().getString(R.string.twitter_tweet_post_success);
        AlertMessageUtil.showDismissableMessage(activity, titleMessage, message);
    }
}
