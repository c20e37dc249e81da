package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.InfoActivity;

import org.junit.Test;

public class InfoTest extends AppTestBase {
    @Test
    public void showsTheDisclaimerSendsTheLogToSupportAndCloses() throws Exception {
        install();
        start(HomeActivity.class).showInfoScreen(null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), startedClass(opened));
        InfoActivity info = start(InfoActivity.class, opened);
        assertTrue(text(info, R.id.info_disclaimer).startsWith("These gentle exercises are general guidance only."));

        info.contactSupport(null);
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        info.close(null);
        assertTrue(info.isFinishing());
    }
}
