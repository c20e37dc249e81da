package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.ui.activity.SocialLoginActivity;
import com.belrovia.core.ui.activity.SplashActivity;
import com.belrovia.prenatal.OpeningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void openingSetsTheConstantsAndOpensTheSplashScreen() throws Exception {
        ApplicationSpecificConstants.APPLICATION_NAME = null;
        ApplicationSpecificConstants.FREE_APPLICATION = true;
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).create().get();

        assertEquals("prenatal", ApplicationSpecificConstants.APPLICATION_NAME);
        assertTrue(ApplicationSpecificConstants.PRODUCTION);
        assertFalse(ApplicationSpecificConstants.FREE_APPLICATION);
        assertTrue(opening.isFinishing());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(opening).getNextStartedActivity()).create().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_update_check_progress_spinner).getVisibility());
        // the update check it began runs to its end before the test does
        assertEquals(SocialLoginActivity.class.getName(), startedClass(nextStarted()));
    }
}
