/*
 * Each launched intent is resolved to its activity class, built through setup(), and its visible
 * text printed. The main looper is then idled until that screen starts the next one, and the
 * screen is printed again if its text changed meanwhile. The walk stops after MAX_SCREENS screens
 * or when no screen is started in time; the backend is stopped at the end.
 */
package com.belrovia.prenatal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovia.backend.BackendServer;
import com.belrovia.backend.TwitterServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the backend and Twitter replacements on this machine, then the
 * package's launch intent, then each screen that the app starts in turn, printing the visible text of each.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Caps the walk, so screens that keep starting one another cannot run forever.
     */
    private static final int MAX_SCREENS = 5;

    @Test
    public void launch() throws Exception {
        BackendServer backend = BackendServer.start(new File("stubs/backend/data"));
        System.setProperty("backend.url", backend.getBaseUrl());
        TwitterServer twitter = TwitterServer.start();
        // Twitter4J reads its REST base URL from this system property, so API calls go to the
        // local Twitter replacement.
        System.setProperty("twitter4j.restBaseURL", twitter.getBaseUrl() + "1.1/");
        System.setProperty("twitter.oauth.url", twitter.getBaseUrl() + "oauth/");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; screen < MAX_SCREENS && intent != null; screen++) {
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
            String shown = print(activity, "");
            // Returns null when no screen is started in time, which ends the loop.
            intent = nextStartedActivity(app);
            // a screen that changed before handing on (the splash screen's progress) is printed again
            print(activity, shown);
        }
        backend.stop();
    }

    /** Idles the main looper for about 20 s at most, until the app starts another screen. */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        // 1000 rounds of 20 ms give the 20 s limit.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // real time: Robolectric turns Thread.sleep here into a step of its clock
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return null;
    }

    private static String print(Activity activity, String shownBefore) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        // Text unchanged since the last print is not printed again.
        if (!text.toString().equals(shownBefore)) {
            System.out.println("== " + activity.getClass().getSimpleName() + " ==" + text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Buttons and edit fields are TextViews too, so their labels and
        // contents are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
