package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.parser.TwitterQueryStringParser;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.TwitterAuthActivity;
import com.belrovia.core.util.SharedPreferencesUtil;

import org.junit.Test;

/** Twitter can't be reached here and its keys are placeholders: each path ends in the app's own failure dialogs. */
public class TwitterTest extends AppTestBase {
    private HomeActivity home(IntentConstants.TWITTER_AUTHORIZATION_RESPONSE result) throws Exception {
        install();
        SharedPreferencesUtil.getInstance(app).setEmailAddress("mama@example.com");
        Intent intent = new Intent(app, HomeActivity.class);
        if (result != null) {
            intent.putExtra("1", result.ordinal());
        }
        return start(HomeActivity.class, intent);
    }

    @Test
    public void anUnauthorizedTweetIsKeptAndTheTwitterSignInOpens() throws Exception {
        HomeActivity home = home(null);
        home.showSendTweetDialog(null);
        AlertDialog dialog = latestDialog();
        assertEquals(home.getString(R.string.default_tweet_start), ((EditText) shadowOf(dialog).getView()).getText().toString());

        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(TwitterAuthActivity.class.getName(), startedClass(nextStarted()));
    }

    @Test
    public void aFailedHandshakeSaysSoAndOkClosesTheSignIn() throws Exception {
        TwitterAuthActivity auth = start(TwitterAuthActivity.class);
        assertTrue(waitUntil(() -> latestDialog() != null));
        assertEquals(app.getString(R.string.unsuccessful_preliminary_twitter_auth_message), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void theSignInResultSendsTheKeptTweetOrSaysItFailed() throws Exception {
        HomeActivity failed = home(IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.FAILURE);
        AlertDialog failure = latestDialog();
        assertEquals(app.getString(R.string.twitter_tweet_post_failure), dialogMessage());
        assertFalse(failed.getIntent().hasExtra("1"));

        HomeActivity signedIn = home(IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.SUCCESS);
        assertFalse(signedIn.getIntent().hasExtra("1"));
        assertTrue(waitUntil(() -> latestDialog() != failure));
        assertEquals(app.getString(R.string.twitter_tweet_post_failure), dialogMessage());
    }

    @Test
    public void theCallbackQueryIsRead() {
        TwitterQueryStringParser query = new TwitterQueryStringParser("oauth_token=abc%2B1&oauth_verifier=xyz&denied");
        assertEquals("abc+1", query.getQueryParamValue("oauth_token"));
        assertEquals("xyz", query.getQueryParamValue("oauth_verifier"));
        assertEquals("", query.getQueryParamValue("denied"));
        assertNull(query.getQueryParamValue("error"));
    }
}
