/*
 * Tests for the home screen, started over installed downloaded content. startHome stores an email
 * address so that the delayed email prompt stays away, and optionally sets an access token and
 * Facebook id, which shows the stats icon and turns the login icon into logout. Picking a capacity
 * fills WorkoutSelectionStore before ChooseWorkoutActivity opens. Language selection, the email
 * prompt and the share-icon dimming each get their own test.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.activity.AddEmailActivity;
import com.belrovia.core.ui.activity.ChooseWorkoutActivity;
import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.SocialLoginActivity;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.facebook.AccessToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HomeTest extends AppTestBase {
    /**
     * The token is built with an empty permission list; only its presence and the stored id matter
     * for the signed-in state.
     */
    private HomeActivity startHome(boolean signedIn) throws Exception {
        install();
        SharedPreferencesUtil.getInstance(app).setEmailAddress("mama@example.com");
        if (signedIn) {
            AccessToken.setCurrentAccessToken(new AccessToken(Collections.<String>emptyList()));
            SharedPreferencesUtil.getInstance(app).setLoggedInFacebookId("business-42");
        }
        return start(HomeActivity.class);
    }

    @Test
    public void showsTheDownloadedTextsAndLogoAndOpensTheChosenCapacity() throws Exception {
        HomeActivity home = startHome(false);

        assertEquals("Gentle Bump Workout", text(home, R.id.home_screen_application_title));
        assertEquals("How do you feel today?", text(home, R.id.pushup_capability_text));
        assertEquals("GENTLE", text(home, R.id.workout_capability_0));
        assertEquals("STEADY", text(home, R.id.workout_capability_1));
        ImageView logo = home.findViewById(R.id.home_screen_logo);
        // The 64-pixel width shows the logo comes from the installed content.
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, home.findViewById(R.id.home_IvUserStats).getVisibility());

        // Tapping capacity 1 opens the workout chooser and finishes home.
        home.findViewById(R.id.workout_capability_1).performClick();
        assertEquals(ChooseWorkoutActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        assertTrue(home.isFinishing());
        ArrayList<WorkoutSelection> selections = WorkoutSelectionStore.getInstance().getWorkoutSelections();
        // The store holds four selections, with the promo entry last; index 2 is the capacity-1
        // entry and keeps the tapped capacity's text, "STEADY".
        assertEquals(4, selections.size());
        assertEquals("Soft Start", selections.get(0).getWorkoutTitle());
        assertTrue(selections.get(3).isPromoSelection());
        assertEquals(1, selections.get(2).getCapacity());
        assertEquals("STEADY", selections.get(2).getCapacityText());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aFrenchDeviceReadsTheFrenchTexts() throws Exception {
        install();
        File texts = new File(app.getDir("root", Context.MODE_PRIVATE), "text_assets");
        // With the english folder renamed away, the title can only come from the french one, so a
        // French locale proves the texts are picked by language.
        assertTrue(new File(texts, "english").renameTo(new File(texts, "french")));
        assertEquals("Gentle Bump Workout", text(start(HomeActivity.class), R.id.home_screen_application_title));
    }

    @Test
    public void asksForAnEmailAddressWhenNoneIsStored() throws Exception {
        install();
        start(HomeActivity.class);
        // Nothing opens at start; the prompt is delayed and appears only after 600 ms of idle
        // time.
        assertNull(shadowOf(app).getNextStartedActivity());

        idleFor(600);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(AddEmailActivity.class.getName(), startedClass(prompt));
        // Masking with FLAG_ACTIVITY_NO_HISTORY tests that one bit whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, prompt.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    @Test
    public void signedInShowsStatsAndLogsOutThroughTheLogoutIcon() throws Exception {
        HomeActivity home = startHome(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_IvUserStats).getVisibility());

        home.findViewById(R.id.home_IvUserStats).performClick();
        Intent stats = shadowOf(app).getNextStartedActivity();
        assertEquals(CongratsActivity.class.getName(), startedClass(stats));
        // The stats icon opens the congrats screen in its stats mode, launch source 101.
        assertEquals(101, stats.getIntExtra("CONGRATS_LAUNCH_SOURCE", 0));

        home.findViewById(R.id.home_TvLogin).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        // Logging out clears the token and leaves an empty id, not null, before the login screen
        // opens.
        assertEquals("", SharedPreferencesUtil.getInstance(app).getLoggedInFacebookId());
        assertEquals(SocialLoginActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void aSignedOutScreenDimsOnlyItsOwnShareIcon() throws Exception {
        // Two home screens start in one test; a half-transparent alpha of 128 on the signed-out
        // icon must not carry over to the signed-in screen's icon.
        ImageView signedOut = startHome(false).findViewById(R.id.home_facebook_icon);
        assertEquals(128, signedOut.getDrawable().getAlpha());
        ImageView signedIn = startHome(true).findViewById(R.id.home_facebook_icon);
        assertTrue(signedIn.isEnabled());
        assertNotEquals(128, signedIn.getDrawable().getAlpha());
    }

    @Test
    public void theLoginIconOfASignedOutUserLogsNothingOut() throws Exception {
        HomeActivity home = startHome(false);
        // The id is written after a signed-out start with no token, so the login click below
        // treats the user as signed out and leaves the id alone.
        SharedPreferencesUtil.getInstance(app).setLoggedInFacebookId("business-42");

        home.findViewById(R.id.home_TvLogin).performClick();
        assertEquals("business-42", SharedPreferencesUtil.getInstance(app).getLoggedInFacebookId());
        assertEquals(SocialLoginActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
    }
}
