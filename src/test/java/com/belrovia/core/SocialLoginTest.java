/*
 * Tests the Facebook sign-in screen. signInAs supplies the account through system properties, and
 * with no account the sign-in is cancelled. A sign-in that succeeds logs in to the backend, stores
 * the id, status and email, greets the user by name and opens the home screen three seconds later.
 * A backend that can't be reached, or account details that never come, leaves the user logged out
 * with Skip offered again and the spinner hidden.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.SocialLoginActivity;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.web.social.FacebookManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

import org.junit.Test;

public class SocialLoginTest extends AppTestBase {
    private SocialLoginActivity clickLogin() throws Exception {
        install();
        SocialLoginActivity login = start(SocialLoginActivity.class);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * The assertions in the first test show the name in the welcome text and the email in the
     * stored preferences.
     */
    private void signInAs(String id, String name, String email) {
        System.setProperty("facebook.id", id);
        System.setProperty("facebook.name", name);
        System.setProperty("facebook.email", email);
    }

    @Test
    public void aFacebookSignInLogsInToTheBackendAndGoesHomeAfterThreeSeconds() throws Exception {
        signInAs("7", "Anna", "anna@example.com");
        SocialLoginActivity login = clickLogin();

        assertTrue(waitUntil(() -> text(login, R.id.login_tvWelcomeText).equals(login.getString(R.string.user_welcome) + " Anna")));
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
        assertTrue(prefs.getLoggedInStatus());
        // The stored id is the Facebook id with "business-" in front, so id 7 becomes
        // "business-7".
        assertEquals("business-7", prefs.getLoggedInFacebookId());
        assertEquals("anna@example.com", prefs.getEmailAddress());
        // Home opens only after 3000 ms of idle time, not at once.
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(3000);
        assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void withoutAnAccountTheLoginIsCancelledAndSkipGoesHome() throws Exception {
        // No account properties are set, so the sign-in is cancelled and no publish permission is
        // granted.
        SocialLoginActivity login = clickLogin();
        View skip = login.findViewById(R.id.login_tvSkip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(login.getString(R.string.login_skip), text(login, R.id.login_tvSkip));
        assertFalse(FacebookManager.getInstance().checkPublishPermission());

        skip.performClick();
        assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aFailedBackendLoginOffersSkipAgain() throws Exception {
        // The Facebook sign-in succeeds, but the backend login fails because nothing listens on
        // port 1.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        signInAs("7", "Anna", "anna@example.com");
        assertSkipOffered(clickLogin());
    }

    @Test
    public void aSignInWhoseDetailsDoNotComeOffersSkipAgain() throws Exception {
        signInAs("7", "Anna", "anna@example.com");
        // the Graph answers nothing once the token is set
        AccessTokenTracker graphDown = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                // Clearing the id once the token is set means the account details asked for next
                // can't be answered.
                System.clearProperty("facebook.id");
            }
        };
        graphDown.startTracking();
        try {
            assertSkipOffered(clickLogin());
        } finally {
            // The tracker is stopped in finally so it doesn't outlive this test.
            graphDown.stopTracking();
        }
    }

    private void assertSkipOffered(SocialLoginActivity login) throws Exception {
        View skip = login.findViewById(R.id.login_tvSkip);
        // Skip comes back only once the failed attempt has ended, so it is waited for; the spinner
        // must then be gone and the status must stay logged out.
        assertTrue(waitUntil(() -> skip.getVisibility() == View.VISIBLE));
        assertEquals(login.getString(R.string.login_skip), text(login, R.id.login_tvSkip));
        assertEquals(View.GONE, login.findViewById(R.id.splash_update_check_progress_spinner).getVisibility());
        assertEquals(false, SharedPreferencesUtil.getInstance(app).getLoggedInStatus());
    }
}
