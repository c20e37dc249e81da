/*
 * Tests the Mira start on the home screen and how the build flag FREE_APPLICATION changes the
 * workout and congrats screens. The paid build shrinks the ad slot to zero height and creates no
 * preload ad generator. The free build keeps the slot and a generator, and on congrats offers the
 * paid app instead of unlocking a workout. The flag is static, so the free test puts it back in
 * finally.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.CongratsActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.WorkoutActivity;
import com.belrovia.core.util.SharedPreferencesUtil;

import co.mira.android.Mira;

import org.junit.Test;

public class MiraAndAdsTest extends AppTestBase {
    @Test
    public void homeStartsMiraWhenItsSwitchIsOn() throws Exception {
        install();
        SharedPreferencesUtil.getInstance(app).setEmailAddress("mama@example.com");
        // Mira.startedWithKey is static, so it is cleared first so that the wait sees this start
        // and not an earlier one.
        Mira.startedWithKey = null;
        start(HomeActivity.class);
        assertTrue(waitUntil(() -> Mira.startedWithKey != null));
        assertEquals(ApplicationSpecificConstants.MIRA_API_KEY, Mira.startedWithKey);
    }

    private WorkoutActivity startWorkout() throws Exception {
        // Animations are paused after choosing level 0 so the workout screen starts without
        // running them.
        chooseWorkout(0);
        pauseAnimations();
        return start(WorkoutActivity.class);
    }

    @Test
    public void thePaidBuildCollapsesTheAdSlot() throws Exception {
        WorkoutActivity workout = startWorkout();
        assertEquals(0, workout.findViewById(R.id.workout_adview).getLayoutParams().height);
        assertNull(SessionStorage.getPreLoadAdGenerator());
    }

    @Test
    public void theFreeBuildAsksForAdsThatNeverFillAndUnlocksNothing() throws Exception {
        // Every screen started in this block sees the free build.
        ApplicationSpecificConstants.FREE_APPLICATION = true;
        try {
            WorkoutActivity workout = startWorkout();
            assertTrue(workout.findViewById(R.id.workout_adview).getLayoutParams().height != 0);
            assertNotNull(SessionStorage.getPreLoadAdGenerator());

            CongratsActivity congrats = start(CongratsActivity.class);
            assertEquals(View.VISIBLE, congrats.findViewById(R.id.paid_application_offer).getVisibility());
            assertEquals(View.GONE, congrats.findViewById(R.id.new_workout_layout).getVisibility());
            // The free build still counts the finished set but shows no unlock.
            assertEquals(1, UserInfoStore.getWorkoutSetCompletedCount(app, 0, 0));
        } finally {
            ApplicationSpecificConstants.FREE_APPLICATION = false;
        }
    }
}
