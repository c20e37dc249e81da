/*
 * Checks that the launcher activity sets the app-wide constants and hands on to the splash screen.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.ui.activity.SplashActivity;
import com.belrovia.prenatal.OpeningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void openingSetsTheConstantsAndOpensTheSplashScreen() throws Exception {
        // Each constant starts at the opposite of its expected value, so the assertions prove
        // OpeningActivity wrote it; create() alone is enough for it to finish and start
        // SplashActivity.
        ApplicationSpecificConstants.APPLICATION_NAME = null;
        ApplicationSpecificConstants.PRODUCTION = false;
        ApplicationSpecificConstants.FREE_APPLICATION = true;
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).create().get();

        assertEquals("prenatal", ApplicationSpecificConstants.APPLICATION_NAME);
        assertTrue(ApplicationSpecificConstants.PRODUCTION);
        assertFalse(ApplicationSpecificConstants.FREE_APPLICATION);
        assertTrue(opening.isFinishing());
        assertEquals(SplashActivity.class.getName(), startedClass(shadowOf(opening).getNextStartedActivity()));
    }
}
