/*
 * Robolectric tests of the splash screen's start-up path: the update checks, the downloads into
 * the app's private "root" directory, the hand-off to the login or home screen, and the dialogs
 * shown when there is no network, a download fails, or the server is being updated. Some tests
 * point the "backend.url" system property at a small local HTTP server from serve, which answers
 * by request path. Others copy the data folder, or create an UPDATING marker in DATA that a
 * finally block deletes so later tests see a normal backend. The last two tests call
 * FileDownloaderAsyncTask and FileDownloadManager directly and read what reaches the splash
 * handler through captureSplashMessages.
 */
package com.belrovia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belrovia.backend.BackendServer;
import com.belrovia.core.model.FileDownload;
import com.belrovia.core.store.UserInfoStore;
import com.belrovia.core.ui.activity.HomeActivity;
import com.belrovia.core.ui.activity.SocialLoginActivity;
import com.belrovia.core.ui.activity.SplashActivity;
import com.belrovia.core.web.download.FileDownloadManager;
import com.belrovia.core.web.download.FileDownloaderAsyncTask;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.Test;

public class SplashTest extends AppTestBase {
    /**
     * JSON answer for the update-check paths, saying an update is necessary, so the app goes on to
     * request the file lists.
     */
    private static final String UPDATE = "{\"update_necessary\": true, \"current_time_seconds\": 1}";

    /**
     * Counts only regular files below folder at any depth, so directories add nothing; the first
     * test compares the data folder with the downloaded tree this way.
     */
    private static long countFiles(File folder) throws IOException {
        // The walk stream holds open directory handles, so try-with-resources closes it even when
        // counting throws.
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            return files.filter(Files::isRegularFile).count();
        }
    }

    /** Points the app at a backend that answers each path with the given body, or with a 500 where that is null. */
    private static HttpServer serve(Function<String, String> answer) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when setting backend.url; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = answer.apply(exchange.getRequestURI().getPath());
            // A null answer still sends "{}" as the body, so the app gets valid JSON with a 500
            // status rather than an empty error body.
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII bodies are
            // not cut short.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response; without it the client would keep waiting for
            // more body.
            exchange.close();
        });
        server.start();
        // The property stays set after the server stops, so each caller stops the server in a
        // finally block and asserts only after that.
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /**
     * Replaces FileDownloadManager's splash handler with one that keeps a copy of the last message
     * in a one-element array the test can poll. Overriding dispatchMessage without calling super
     * means no callback or handleMessage runs, so nothing reacts to the message. Message.obtain
     * copies it because the looper recycles a message once it is dispatched, which would clear
     * what and the data bundle.
     */
    private static Message[] captureSplashMessages() {
        Message[] message = new Message[1];
        FileDownloadManager.getInstance().setSplashScreenHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message sent) {
                message[0] = Message.obtain(sent);
            }
        });
        return message;
    }

    @Test
    public void firstInstallDownloadsEveryListedFileAndOpensTheLoginScreen() throws Exception {
        SplashActivity splash = start(SplashActivity.class);

        // No access token is set, so after the first download the splash screen opens the login
        // screen.
        assertEquals(SocialLoginActivity.class.getName(), startedClass(nextStarted()));
        File root = app.getDir("root", Context.MODE_PRIVATE);
        // Every regular file under DATA/prenatal must arrive under root, one for one.
        assertEquals(countFiles(new File(DATA, "prenatal")), countFiles(root));
        assertTrue(new File(root, "other_assets/workouts/workout_1_2.json").isFile());
        assertTrue(new File(root, "other_assets/images/workout_end/done_5.png").isFile());
        assertTrue(UserInfoStore.isInitialInstallationDone(app));
        assertTrue(UserInfoStore.getLastUpdate(app, true) > 0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_download_layout).getVisibility());
        // The progress text shows one decimal place and reaches exactly 100.0% when every file is
        // done.
        assertEquals("100.0%", text(splash, R.id.splash_download_percent_text_view));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLaterStartWithNothingNewGoesStraightOnToHomeWhenSignedIn() throws Exception {
        install();
        // Seconds since the epoch, cut to int; both stored update times are set to it so nothing
        // on the backend counts as newer.
        int now = (int) (System.currentTimeMillis() / 1000);
        UserInfoStore.setLastUpdate(app, now, true);
        UserInfoStore.setLastUpdate(app, now, false);
        // An access token with an empty permission list is enough for the splash screen to treat
        // the user as signed in and open the home screen.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.<String>emptyList()));
        SplashActivity splash = start(SplashActivity.class);

        assertEquals(HomeActivity.class.getName(), startedClass(nextStarted()));
        assertEquals(View.GONE, splash.findViewById(R.id.splash_download_layout).getVisibility());
        // A run that finds nothing new leaves the stored time at now.
        assertEquals(now, UserInfoStore.getLastUpdate(app, false));
    }

    @Test
    public void anImageOnlyUpdateKeepsTheInstalledTextsAndStoresTheNewImage() throws Exception {
        Path server = Files.createTempDirectory("backend");
        copy(DATA.toPath(), server);
        Path logo = server.resolve("prenatal/other_assets/images/primary/logo.png");
        // The logo is overwritten with a different image so its bytes differ from the installed
        // copy and the assertion can tell which one was kept.
        Files.copy(server.resolve("prenatal/other_assets/images/workout_end/done_1.png"), logo, StandardCopyOption.REPLACE_EXISTING);
        install();
        int now = (int) (System.currentTimeMillis() / 1000);
        // Only this file is dated 60 s after the stored times, so it alone counts as new. The long
        // literal matters: now times 1000 is far beyond the int range.
        logo.toFile().setLastModified((now + 60) * 1000L);
        UserInfoStore.setLastUpdate(app, now, true);
        UserInfoStore.setLastUpdate(app, now, false);
        // This backend serves the altered copy rather than DATA and is stopped in the finally
        // block.
        BackendServer updated = BackendServer.start(server.toFile());
        System.setProperty("backend.url", updated.getBaseUrl());
        try {
            start(SplashActivity.class);
            assertEquals(SocialLoginActivity.class.getName(), startedClass(nextStarted()));
        } finally {
            updated.stop();
        }
        File root = app.getDir("root", Context.MODE_PRIVATE);
        assertArrayEquals(Files.readAllBytes(logo), Files.readAllBytes(new File(root, "other_assets/images/primary/logo.png").toPath()));
        // app.getDir prefixes "app_", so this is the directory getDir("stash_root") would use; it
        // must be gone after the update.
        assertFalse(new File(root.getParentFile(), "app_stash_root").exists());
        // The texts installed earlier still give the home screen its title after the image-only
        // update.
        assertEquals("Gentle Bump Workout", text(start(HomeActivity.class), R.id.home_screen_application_title));
    }

    @Test
    public void anUpdateWithEmptyListsEndsTheRunAndAListEntryWithoutANameFailsIt() throws Exception {
        // One-element array so the lambda reads whatever list body the test sets later. Every path
        // containing "check_" gets UPDATE; every other path gets the list.
        String[] list = {"[]"};
        HttpServer server = serve(path -> path.contains("check_") ? UPDATE : list[0]);
        try {
            start(SplashActivity.class);
            // With "[]" for every list there is nothing to download, so the run ends and the login
            // screen opens.
            assertEquals(SocialLoginActivity.class.getName(), startedClass(nextStarted()));
            // A list entry whose url is empty makes the second run fail with the not-first-time
            // dialog.
            list[0] = "[{\"url\": \"\"}]";
            start(SplashActivity.class);
            assertTrue(waitUntil(() -> latestDialog() != null));
        } finally {
            server.stop(0);
        }
        assertEquals(app.getString(R.string.download_failure_title_not_first_time), dialogMessage());
    }

    @Test
    public void aFailedTextCheckKeepsTheInstalledContentWhileImagesHaveAnUpdate() throws Exception {
        install();
        // Only the image check answers; the text check and every other path get a 500.
        HttpServer server = serve(path -> path.contains("check_image_update") ? UPDATE : null);
        try {
            start(SplashActivity.class);
            assertTrue(waitUntil(() -> latestDialog() != null));
        } finally {
            server.stop(0);
        }
        // The failed text check must not remove the installed content.
        assertTrue(new File(app.getDir("root", Context.MODE_PRIVATE), "other_assets/primary.json").isFile());
    }

    @Test
    public void withoutInternetAFirstInstallOffersRetryOrExit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no internet connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);

        AlertDialog dialog = latestDialog();
        assertEquals(app.getString(R.string.no_internet_first_time), dialogMessage());
        assertEquals(app.getString(R.string.exit_option), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The negative button is labelled exit and finishes the splash screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedFirstDownloadCanBeRetried() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the first download's connection
        // fails.
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(waitUntil(() -> latestDialog() != null));
        assertEquals(app.getString(R.string.download_failure_first_time), dialogMessage());
        assertEquals(app.getString(R.string.exit_option), latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        // The retry must reach a working backend, so the property is switched back before the
        // positive button is pressed.
        System.setProperty("backend.url", backend.getBaseUrl());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_update_check_progress_spinner).getVisibility());
        assertEquals(SocialLoginActivity.class.getName(), startedClass(nextStarted()));
    }

    @Test
    public void aServerBeingUpdatedIsSaidAndALaterStartMayContinue() throws Exception {
        install();
        File marker = new File(DATA, "UPDATING");
        // With this marker in DATA, the run ends in the server-being-updated dialog the assertions
        // expect.
        marker.createNewFile();
        try {
            start(SplashActivity.class);
            assertTrue(waitUntil(() -> latestDialog() != null));
        } finally {
            marker.delete();
        }
        // The message is the server-being-updated text, a newline, then the not-first-time failure
        // title.
        assertTrue(dialogMessage().startsWith(app.getString(R.string.download_failure_server_being_updated) + "\n"));
        assertTrue(dialogMessage().endsWith(app.getString(R.string.download_failure_title_not_first_time)));
        // Content is already installed, so the negative button carries on to the login screen
        // instead of exiting.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(SocialLoginActivity.class.getName(), startedClass(nextStarted()));
    }

    @Test
    public void contactSupportSendsTheLogAndHoldsTheScreenUntilItReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network the splash screen stays open, so its contact-support button can be
        // pressed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        View button = splash.findViewById(R.id.contactSupportButton);
        button.performClick();

        // The started intent is a chooser that wraps the ACTION_SEND email, which carries the log
        // as EXTRA_TEXT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.hasExtra(Intent.EXTRA_TEXT));
        assertFalse(button.isEnabled());
        // Even a cancelled chooser result enables the button again.
        shadowOf(splash).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(button.isEnabled());
    }

    @Test
    public void aTextFileRefusedWhileTheServerIsUpdatingEndsTheRunWithThatText() throws Exception {
        Message[] failure = captureSplashMessages();
        File marker = new File(DATA, "UPDATING");
        marker.createNewFile();
        try {
            // Runs the task without a splash screen; its failure reaches only the handler set by
            // captureSplashMessages.
            new FileDownloaderAsyncTask(new FileDownload("primary", "text_assets>english", false, "")).execute();
            assertTrue(waitUntil(() -> failure[0] != null));
        } finally {
            marker.delete();
        }
        assertEquals(SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_FAILED.ordinal(), failure[0].what);
        // The refusal text travels in the message's data bundle under EXTRA_MESSAGE.
        assertEquals(app.getString(R.string.download_failure_server_being_updated), failure[0].getData().getString("EXTRA_MESSAGE"));
    }

    @Test
    public void anImageFailingForTheThirdTimeEndsTheRunAndStartsNoQueuedImage() throws Exception {
        Message[] failure = captureSplashMessages();
        FileDownloadManager manager = FileDownloadManager.getInstance();
        FileDownload failing = new FileDownload("a", "other_assets", true, "");
        FileDownload queued = new FileDownload("b", "other_assets", true, "");
        // Arrays.asList and singletonMap cannot be changed, so they are wrapped in ArrayList and
        // HashMap before the manager gets them.
        manager.setImageDownloadPending(new ArrayList<>(Arrays.asList(failing)));
        manager.setImageDownloadQueue(new ArrayList<>(Arrays.asList(queued)));
        // The tracker already holds 2 failures for this image, so the failed notification below is
        // its third.
        manager.setImageDownloadSuccessFailureTracker(new HashMap<>(Collections.singletonMap(failing, 2)));
        manager.notifyImageDownload(failing, false);

        assertEquals(SplashActivity.DOWNLOAD_MESSAGES.DOWNLOAD_FAILED.ordinal(), failure[0].what);
        // The run ends without starting the queued image, which stays in the queue.
        assertEquals(Arrays.asList(queued), manager.getImageDownloadQueue());
    }
}
