/*
 * Robolectric tests for the congratulations screen, which both closes a finished workout and, when
 * started with CONGRATS_LAUNCH_SOURCE 101, loads workout statistics for a signed-in user. The
 * completion tests go through congratsAfterLevel and then check the stored set count, the unlocked
 * workout and which of the two panels is showing. The stats tests first put a workout on the test
 * backend, or sign in with an id that has none. They then wait for the screen's background load to
 * end in either the stats panel or a dialog. The default time zone is shared by the whole process,
 * so the one test that changes it restores it in finally.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovia.core.model.workout.WorkoutHistory;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.web.HttpConnection;
import com.facebook.AccessToken;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

public class CongratsTest extends AppTestBase {
    /**
     * The level has to be chosen before the screen starts, because the assertions run straight
     * after start and already see that level counted and its unlock shown.
     */
    private CongratsActivity congratsAfterLevel(int level) throws Exception {
        chooseWorkout(level);
        return start(CongratsActivity.class);
    }

    @Test
    public void aFirstCompletionCountsTheSetAndShowsTheWorkoutItUnlocks() throws Exception {
        CongratsActivity congrats = congratsAfterLevel(0);

        // A first finish moves the count for set 0, level 0 from 0 to 1; the congrats panel shows
        // while the stats panel stays gone.
        assertEquals(1, UserInfoStore.getWorkoutSetCompletedCount(app, 0, 0));
        assertEquals(View.VISIBLE, congrats.findViewById(R.id.new_workout_layout).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) congrats.findViewById(R.id.new_workout_image)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, congrats.findViewById(R.id.userStats_LlCongratsRoot).getVisibility());
        assertEquals(View.GONE, congrats.findViewById(R.id.userStats_LlStatsRoot).getVisibility());

        // startOver takes a null view, so it can be called directly; it opens the home screen and
        // finishes this one.
        congrats.startOver(null);
        assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        assertTrue(congrats.isFinishing());
    }

    @Test
    public void theLastLevelUnlocksNothing() throws Exception {
        CongratsActivity congrats = congratsAfterLevel(2);

        // Level 2 is still counted, but with nothing to unlock the new-workout block is gone and
        // the whew_girl view shows in its place.
        assertEquals(1, UserInfoStore.getWorkoutSetCompletedCount(app, 0, 2));
        assertEquals(View.GONE, congrats.findViewById(R.id.new_workout_layout).getVisibility());
        assertEquals(View.VISIBLE, congrats.findViewById(R.id.whew_girl).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onTheGTP1000TheStatsTextIsScaledTo58Percent() throws Exception {
        // Only this model gets the 0.58 factor: 20sp × 0.58 × density 2 = 23.2 px, compared within
        // 0.01.
        ShadowBuild.setModel("GT-P1000");
        // 20sp at density 2
        assertEquals(20 * .58f * 2, ((TextView) congratsAfterLevel(2).findViewById(R.id.userStats_tvSuggestion)).getTextSize(), .01f);
    }

    @Test
    public void signedInStatsShowTheWorkoutsOfTheLastThirtyDaysAtTheirTimeInAnyZone() throws Exception {
        install();
        signIn("stats-1");
        // One day ago, cut to whole seconds so it survives the seconds-precision format: now
        // 1,700,000,000,123 ms gives 1,699,913,600,000.
        long completed = (System.currentTimeMillis() / 1000 - 86400) * 1000;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject workout = new JSONObject().put("facebook_id", "stats-1").put("app_name", "android_com.belrovia.prenatal")
                .put("completed_on", utc.format(new Date(completed)));
        assertEquals(200, HttpConnection.getInstance().sendPostRequestWithBody(backend.getBaseUrl() + "update_user_workout", workout).getCode());
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        CongratsActivity stats;
        try {
            // 101 is the launch source the home screen's stats icon sends (see HomeTest).
            stats = start(CongratsActivity.class, new Intent(app, CongratsActivity.class).putExtra("CONGRATS_LAUNCH_SOURCE", 101));
            assertTrue(waitUntil(() -> stats.findViewById(R.id.userStats_LlStatsRoot).getVisibility() == View.VISIBLE));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("1", text(stats, R.id.userStats_TvNumHst));
        // The one posted workout is the only one in the 30-day window, so the count and the
        // suggestion both say 1.
        assertEquals("You did 1 workout in the past 30 days. Try to do 16.", text(stats, R.id.userStats_tvSuggestion));
        ListView history = stats.findViewById(R.id.userStats_LvStats);
        assertEquals(1, history.getAdapter().getCount());
        WorkoutHistory done = (WorkoutHistory) history.getAdapter().getItem(0);
        assertEquals("android_com.belrovia.prenatal", done.getWorkoutName());
        assertEquals(completed, done.getWorkoutDate().getTime());
        // Showing stats records no completed set.
        assertEquals(0, UserInfoStore.getWorkoutSetCompletedCount(app, 0, 0));

        // The Details tab shows the history list and hides the pie chart; Summary switches them
        // back.
        stats.findViewById(R.id.home_TvTabDetails).performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.userStats_RlPieChartRoot).getVisibility());
        stats.findViewById(R.id.home_TvTabSummary).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.userStats_RlPieChartRoot).getVisibility());
    }

    @Test
    public void statsTheBackendRefusesEndInTheCongratsPanel() throws Exception {
        install();
        // The token and stored id make the screen load stats, but no workout was posted for
        // "nobody", so the load ends in the no_workout_stats dialog.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.<String>emptyList()));
        SharedPreferencesUtil.getInstance(app).setLoggedInFacebookId("nobody");
        CongratsActivity stats = start(CongratsActivity.class, new Intent(app, CongratsActivity.class).putExtra("CONGRATS_LAUNCH_SOURCE", 101));

        assertTrue(waitUntil(() -> latestDialog() != null));
        assertEquals(app.getString(R.string.no_workout_stats), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Once the dialog is confirmed, the screen falls back to the congrats panel and hides the
        // loader.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.userStats_LlCongratsRoot).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.home_PvStatsLoader).getVisibility());
    }
}
