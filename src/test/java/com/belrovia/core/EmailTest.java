/*
 * Tests for the screens that subscribe, change and remove the stored email address. Each screen
 * checks the typed address before any network call, and an empty or malformed one only raises a
 * dialog. A valid address starts a mailing-list request that ends in a server-error dialog here,
 * and assertRequestEnds checks the progress and close-button state around it.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belrovia.core.ui.activity.AddEmailActivity;
import com.belrovia.core.ui.activity.EditEmailActivity;
import com.belrovia.core.util.SharedPreferencesUtil;

import org.junit.Test;

public class EmailTest extends AppTestBase {
    /**
     * Fills the address field that both email screens share.
     */
    private static void type(Activity screen, String address) {
        ((EditText) screen.findViewById(R.id.emailTextField)).setText(address);
    }

    /** The mailing-list call ends (here the list refuses the placeholder key) and the screen hears of it. */
    private static void assertRequestEnds(Activity screen) throws Exception {
        View progress = screen.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The close button can't be tapped while the request runs, so the screen can't be left
        // halfway through the call.
        assertFalse(screen.findViewById(R.id.closeButtonImageView).isClickable());
        assertTrue(waitUntil(() -> progress.getVisibility() == View.GONE));
        assertTrue(screen.findViewById(R.id.closeButtonImageView).isClickable());
        assertEquals(screen.getString(R.string.server_error_title), shadowOf(latestDialog()).getTitle().toString());
        // A failed request leaves the screen open, so the user can try again or close it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void joinChecksTheAddressThenSubscribesIt() throws Exception {
        AddEmailActivity add = start(AddEmailActivity.class);
        add.joinButtonClicked(null);
        assertEquals(app.getString(R.string.no_email_error), dialogMessage());
        type(add, "mama@example");
        add.joinButtonClicked(null);
        assertEquals(app.getString(R.string.invalid_email_error), dialogMessage());

        type(add, "mama@example.com");
        add.joinButtonClicked(null);
        assertRequestEnds(add);
        add.closeButtonClicked(null);
        assertTrue(add.isFinishing());
    }

    @Test
    public void editShowsTheStoredAddressUpdatesAndUnsubscribes() throws Exception {
        SharedPreferencesUtil.getInstance(app).setEmailAddress("old@example.com");
        EditEmailActivity edit = start(EditEmailActivity.class);
        assertEquals("old@example.com", text(edit, R.id.emailText));
        type(edit, "new-example.com");
        edit.updateButtonClicked(null);
        assertEquals(app.getString(R.string.invalid_email_error), dialogMessage());

        type(edit, "new@example.com");
        edit.updateButtonClicked(null);
        assertRequestEnds(edit);
        // The failed update leaves the stored address as it was.
        assertEquals("old@example.com", SharedPreferencesUtil.getInstance(app).getEmailAddress());

        edit.unsubscribeButtonClicked(null);
        assertRequestEnds(edit);
        // Unsubscribing clears the stored address even though its request failed.
        assertFalse(SharedPreferencesUtil.getInstance(app).hasEmailAddress());
    }
}
