/*
 * Tests the promotional list opened from the home screen's shopping icon. tapShoppingIcon installs
 * content, stores an email address, taps the icon and hands back the spinner, which stays up until
 * the download ends. The download then opens PromotionalActivity, or shows a failure dialog when
 * the backend is unreachable or reports that it is being updated. Other tests change the server
 * data in a temporary copy, or the bundled-build flag, to check which apps appear.
 */
package com.belrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrovia.backend.BackendServer;
import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.ui.activity.EditEmailActivity;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.util.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class PromotionalTest extends AppTestBase {
    /**
     * Holds the home screen that the last tapShoppingIcon call started.
     */
    private HomeActivity home;

    private View tapShoppingIcon() throws Exception {
        install();
        SharedPreferencesUtil.getInstance(app).setEmailAddress("mama@example.com");
        home = start(HomeActivity.class);
        home.findViewById(R.id.home_shopping_icon).performClick();
        View spinner = home.findViewById(R.id.home_screen_promotional_progress_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        return spinner;
    }

    @Test
    public void downloadsThePromotedAppsAndOpensTheirStorePages() throws Exception {
        View spinner = tapShoppingIcon();
        // The download has finished by the time the screen opens, since the spinner is already
        // gone.
        Intent opened = nextStarted();
        assertEquals(PromotionalActivity.class.getName(), startedClass(opened));
        assertEquals(View.GONE, spinner.getVisibility());

        PromotionalActivity promotional = start(PromotionalActivity.class, opened);
        ViewGroup list = promotional.findViewById(R.id.promotional_apps_listview);
        assertEquals(2, list.getChildCount());
        ImageView second = list.getChildAt(1).findViewById(R.id.promotional_item_image);
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals("mama@example.com", text(promotional, R.id.emailText));
        assertEquals(View.VISIBLE, promotional.findViewById(R.id.editEmailButtonImageView).getVisibility());

        second.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belrovia.calmbreathing", store.getDataString());
        promotional.editEmailButtonClicked(null);
        assertEquals(EditEmailActivity.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        promotional.goBack(null);
        assertTrue(promotional.isFinishing());
        // Robolectric's Back finishes the screen without calling its own finish(), which a device's Back reaches
        promotional.finish();
        // Finishing the screen empties the shared promotional store.
        assertNull(PromotionalApplicationInfoStore.getInstance().getPromotionalJsonObjects());
    }

    @Test
    public void anAppWithoutAnImageIsLeftOut() throws Exception {
        // The data is copied to a temporary folder so that changing one app's image key in the
        // copy leaves the shared data alone.
        Path server = Files.createTempDirectory("backend");
        copy(DATA.toPath(), server);
        Path apps = server.resolve("promotional/english/v1.json");
        Files.writeString(apps, Files.readString(apps).replace("\"image_name\": \"gentle_recovery.png\"", "\"image\": \"\""));
        BackendServer changed = BackendServer.start(server.toFile());
        // The backend.url property is pointed at the changed server, which is stopped in finally
        // once the download is done.
        System.setProperty("backend.url", changed.getBaseUrl());
        Intent opened;
        try {
            tapShoppingIcon();
            assertEquals(PromotionalActivity.class.getName(), startedClass(opened = nextStarted()));
        } finally {
            changed.stop();
        }
        PromotionalActivity promotional = start(PromotionalActivity.class, opened);
        // Of the two apps, only the one whose image_name remains is listed.
        assertEquals(1, ((ViewGroup) promotional.findViewById(R.id.promotional_apps_listview)).getChildCount());
    }

    @Test
    public void theBundledBuildWithoutItsPromotionalFileShowsAnEmptyList() throws Exception {
        // With the bundled flag set, the screen looks for a local promotional file; with no such
        // file it lists nothing.
        ApplicationSpecificConstants.ARSHADS_VERSION = true;
        PromotionalActivity promotional = start(PromotionalActivity.class);
        assertEquals(0, ((ViewGroup) promotional.findViewById(R.id.promotional_apps_listview)).getChildCount());
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the download fails at once.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        View spinner = tapShoppingIcon();
        assertTrue(waitUntil(() -> spinner.getVisibility() == View.GONE));
        assertEquals(app.getString(R.string.download_failure_promotional_content), dialogMessage());
        // A failed download opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aServerBeingUpdatedSaysSo() throws Exception {
        File marker = new File(DATA, "UPDATING");
        try {
            // Content is installed before the marker appears, so only the promotional download
            // sees the updating server.
            install();
            marker.createNewFile();
            View spinner = tapShoppingIcon();
            assertTrue(waitUntil(() -> spinner.getVisibility() == View.GONE));
        } finally {
            // The marker is removed in finally, since DATA is shared with every other test.
            marker.delete();
        }
        assertEquals(app.getString(R.string.download_failure_server_being_updated), dialogMessage());
    }
}
