/*
 * Drives the tweet icon through sign-in and posting. tweet types into the dialog and confirms;
 * with no stored credentials this starts TwitterAuthActivity. The test fetches that screen's
 * authorization URL itself, then callback passes the redirect URL to the WebView client, and the
 * result arrives in a newly started HomeActivity. The @Before order matters: content is installed
 * and an email stored before home starts.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belrovia.core.constant.IntentConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.TwitterAuthActivity;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The tweet icon of the home screen, against the Twitter replacement; the test does the browser's part. */
public class TwitterTest extends AppTestBase {
    /**
     * callback replaces this with the home screen started from the returned intent, so later
     * tweets click the current screen.
     */
    private HomeActivity home;

    @Before
    public void startHome() throws Exception {
        install();
        SharedPreferencesUtil.getInstance(app).setEmailAddress("mama@example.com");
        home = start(HomeActivity.class);
    }

    private void tweet(String text) {
        ArrayList<View> icons = new ArrayList<>();
        // Finds the icon by content description, and the first match is clicked.
        home.getWindow().getDecorView().findViewsWithText(icons, "Tweet", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icons.get(0).performClick();
        ((EditText) shadowOf(latestDialog()).getView()).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Tweets without stored credentials: the Twitter sign-in opens and loads the authorization page. */
    private WebView signInPage(String text) throws Exception {
        tweet(text);
        Intent signIn = nextStarted();
        assertEquals(TwitterAuthActivity.class.getName(), startedClass(signIn));
        // The cast depends on the WebView being the first child of the activity's content frame.
        ViewGroup content = start(TwitterAuthActivity.class, signIn).findViewById(android.R.id.content);
        WebView page = (WebView) content.getChildAt(0);
        // The authorization URL may load after start returns, so the test waits for it.
        assertTrue(waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        return page;
    }

    /** The browser hands the callback URL to the sign-in screen, which returns its result to a new home screen. */
    private void callback(WebView page, String url) throws Exception {
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        home = start(HomeActivity.class, nextStarted());
    }

    private void firstTweet(String text) throws Exception {
        WebView page = signInPage(text);
        // the browser's part: fetch the authorization page and follow its redirect to the callback
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the callback URL can be read from the Location header
        // instead of being requested.
        authorize.setInstanceFollowRedirects(false);
        callback(page, authorize.getHeaderField("Location"));
        assertDialog(R.string.twitter_tweet_post_success);
    }

    private void assertDialog(int message) throws Exception {
        assertTrue(waitUntil(() -> app.getString(message).equals(String.valueOf(shadowOf(latestDialog()).getMessage()))));
    }

    @Test
    public void aFirstTweetSignsInToTwitterAndIsSent() throws Exception {
        firstTweet("Day one of my bump workouts");
        // The Twitter replacement keeps statuses per token, so the stored token shows what this
        // user posted.
        assertEquals(List.of("Day one of my bump workouts"), twitter.statuses(UserInfoStore.getTwitterToken(app)));
    }

    @Test
    public void aSecondTweetIsSentAtOnceWithTheStoredCredentials() throws Exception {
        firstTweet("first");
        tweet("second");
        assertDialog(R.string.twitter_tweet_post_success);
        // No activity started means the second tweet used the stored credentials without signing
        // in again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of("first", "second"), twitter.statuses(UserInfoStore.getTwitterToken(app)));
    }

    @Test
    public void aDeniedSignInClearsTheCredentialsAndSaysTheTweetFailed() throws Exception {
        WebView page = signInPage("denied");
        // The callback carries the request token from the authorization URL under "denied".
        callback(page, "http://localhost?denied=" + Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token"));
        assertDialog(R.string.twitter_tweet_post_failure);
        // After the refusal the stored token is cleared to an empty string.
        assertEquals("", UserInfoStore.getTwitterToken(app));
    }

    @Test
    public void aRejectedTokenExchangeReturnsFailure() throws Exception {
        WebView page = signInPage("rejected");
        String token = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // The verifier "wrong" makes the token exchange fail. callback is not used here, because
        // the returned intent itself is checked for FAILURE under the int extra "1".
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost?oauth_token=" + token + "&oauth_verifier=wrong");
        assertEquals(IntentConstants.TWITTER_AUTHORIZATION_RESPONSE.FAILURE.ordinal(), nextStarted().getIntExtra("1", -1));
    }
}
