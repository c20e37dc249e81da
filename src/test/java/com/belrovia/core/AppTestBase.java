package com.belrovia.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrovia.backend.BackendServer;
import com.belrovia.backend.TwitterServer;
import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.exercise.ExerciseManager;
import com.belrovia.core.model.workout.WorkoutManager;
import com.belrovia.core.store.PromotionalApplicationInfoStore;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.store.WhiteLabelDirectory;
import com.belrovia.core.store.WorkoutSelectionStore;
import com.belrovia.core.ui.activity.WorkoutActivity;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.SharedPreferencesUtil;
import com.belrovia.core.web.ServiceResponse;
import com.belrovia.core.web.login.LoginAsyncTask;
import com.belrovia.prenatal.OpeningActivity;
import com.facebook.AccessToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs each test as a fresh start of the app: the backend and Twitter replacements on this machine,
 * the app's singletons dropped, and the constants set by OpeningActivity as the app itself does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A path relative to the working directory, so tests must run from the module root. It holds
     * the server data and the "prenatal" content tree.
     */
    protected static final File DATA = new File("stubs/backend/data");
    protected static BackendServer backend;
    protected static TwitterServer twitter;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(DATA);
            twitter = TwitterServer.start();
        }
        // Set before OpeningActivity is created below, so the app and Twitter4J read the local
        // URLs from the very first screen.
        System.setProperty("backend.url", backend.getBaseUrl());
        System.setProperty("twitter4j.restBaseURL", twitter.getBaseUrl() + "1.1/");
        System.setProperty("twitter.oauth.url", twitter.getBaseUrl() + "oauth/");
        // Clears any Facebook identity an earlier test set, so each test starts signed out.
        for (String property : Arrays.asList("facebook.id", "facebook.name", "facebook.email")) {
            System.clearProperty(property);
        }
        AccessToken.setCurrentAccessToken(null);
        // the app's singletons outlive a test in Robolectric's sandbox
        for (String singleton : Arrays.asList("web.download.FileDownloadManager.instance", "store.WorkoutSelectionStore.instance",
                "model.workout.WorkoutStateManager.instance", "SessionStorage.preLoadAdGenerator",
                "web.download.PromotionalDownloadManager.instance")) {
            // The text is split at the last dot; for example, "SessionStorage.preLoadAdGenerator"
            // becomes the class com.belrovia.core.SessionStorage and the field preLoadAdGenerator.
            int dot = singleton.lastIndexOf('.');
            // Renaming one of these fields fails here at run time with NoSuchFieldException, not
            // at compile time.
            Field field = Class.forName("com.belrovia.core." + singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
            field.setAccessible(true);
            // A null target sets the static field, so the next getInstance builds a fresh object.
            field.set(null, null);
        }
        WhiteLabelDirectory.instance = null;
        WorkoutActivity.setToolbarsHidden(false);
        PromotionalApplicationInfoStore.instance = null;
        ExerciseManager.resetExerciseManager();
        WorkoutManager.resetWorkoutManager();
        app = RuntimeEnvironment.getApplication();
        // Set before OpeningActivity runs, because app code reaches for this global context.
        ContextUtil.setApplicationContext(app);
        Robolectric.buildActivity(OpeningActivity.class).create();
        // Drops the screen OpeningActivity started, so a test's nextStarted sees only what the
        // test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Puts the backend's content where the splash download stores it, as after a first install. */
    protected void install() throws IOException {
        // Copies into the private directory that getDir creates for "root". Marking the install as
        // done afterwards makes the app treat the content as already downloaded.
        copy(new File(DATA, "prenatal").toPath(), app.getDir("root", Context.MODE_PRIVATE).toPath());
        UserInfoStore.setInitialInstallationDone(app, true);
    }

    protected static void copy(Path source, Path destination) throws IOException {
        // try-with-resources closes the walk's directory handles. The walk visits a directory
        // before its contents, so parents exist before their files are copied.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string lets source and destination sit on
                // different file systems.
                Path target = destination.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Overwrites files left by an earlier install in the same app directory.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Installs the content and chooses a workout at capacity 0 ("GENTLE"), as the home and choose screens do. */
    protected void chooseWorkout(int level) throws IOException {
        install();
        WorkoutSelectionStore store = WorkoutSelectionStore.getInstance();
        store.completeWorkoutSelectionInitialization(0, "GENTLE");
        // level is an index into the store's list; for example, 1 picks the "Easy Flow" selection.
        store.setChosenWorkout(store.getWorkoutSelections().get(level));
    }

    /**
     * Makes animation frames wait for the test's clock steps instead of moving the clock themselves,
     * for screens whose timers keep restarting animations. A layout pass then holds queued messages
     * until the next frame.
     */
    protected static void pauseAnimations() {
        ShadowChoreographer.setPaused(true);
    }

    /** Creates the backend user through the app's login task, as the login screen does, and signs in. */
    protected void signIn(String facebookId) throws Exception {
        UserLogin user = new UserLogin();
        user.setFacebookId(facebookId);
        user.setAppName("android_com.belrovia.prenatal");
        // A one-element array lets the anonymous listener record the result, since a local boolean
        // it captures could not be assigned.
        boolean[] created = new boolean[1];
        new LoginAsyncTask(app, new LoginAsyncTask.LoginResponseListener() {
            @Override
            public void onLoginSuccess(ServiceResponse loginResponse) {
                created[0] = true;
            }

            @Override
            public void onLoginFail(String message) {
            }
        }, user).execute();
        assertTrue(waitUntil(() -> created[0]));
        // Marks the session as signed in twice over: a current access token plus the stored
        // Facebook id.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.<String>emptyList()));
        SharedPreferencesUtil.getInstance(app).setLoggedInFacebookId(facebookId);
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Idles the main looper while background tasks run, until the condition holds (about 20 s at most). */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // TimeUnit's sleep is real time: Robolectric turns Thread.sleep in app and test code into clock steps
        for (int i = 0; i < 2000; i++) {
            // The condition is checked before idling, so one that already holds returns without
            // moving the app's clock.
            if (condition.getAsBoolean()) {
                return true;
            }
            TimeUnit.MILLISECONDS.sleep(10);
            // a millisecond of the app's clock each time, so paused animation frames come too
            idleFor(1);
        }
        // Reached after 2000 rounds, about 20 s of real time but only 2 s of app clock. Callers
        // decide whether that fails the test.
        return false;
    }

    /** The next screen the app started, after its background work; null when it started none. */
    protected Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue. A timeout leaves null.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String startedClass(Intent intent) {
        // Assumes an explicit intent; one without a component would throw here.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static void idleFor(long millis) {
        // Runs main-looper tasks that come due while the clock moves forward by that many
        // milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog and lets its click run, a frame later. */
    protected static void press(int button) {
        latestDialog().getButton(button).performClick();
        // 20 ms covers one frame at 60 fps (about 16.7 ms), by which point the click's posted work
        // has run.
        idleFor(20);
    }

    protected static String dialogMessage() {
        // Reads the message through the shadow, which holds the text the dialog was built with.
        return shadowOf(latestDialog()).getMessage().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
