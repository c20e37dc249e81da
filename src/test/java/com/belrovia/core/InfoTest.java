/*
 * Tests that the home screen opens the info screen, which shows the installed disclaimer, starts
 * some activity to contact support and closes on request.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.InfoActivity;

import org.junit.Test;

public class InfoTest extends AppTestBase {
    @Test
    public void showsTheDisclaimerContactsSupportAndCloses() throws Exception {
        install();
        start(HomeActivity.class).showInfoScreen(null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), startedClass(opened));
        // The captured intent is used so the info screen starts exactly as the home screen would
        // launch it.
        InfoActivity info = start(InfoActivity.class, opened);
        assertTrue(text(info, R.id.info_disclaimer).startsWith("These gentle exercises are general guidance only."));

        info.contactSupport(null);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        info.close(null);
        assertTrue(info.isFinishing());
    }
}
