/*
 * Tests the launcher's update check and download against a local HTTP server. serve starts that
 * server once and sends every https URL to it, while the shared status and releases fields choose
 * what the releases endpoint answers in the current test. Tests either let the launcher's start-up
 * check raise the prompt or run a check by hand through ActionRunnable and UpdateManager. They
 * then press dialog buttons and inspect the started intents, the downloaded file and the stored
 * preferences. The optional hold latch pauses the APK body partway, so a cancel can land during
 * the download.
 */
package com.solsarex.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import app.ui.ActionRunnable;
import app.ui.UpdateManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The array holds 300,000 bytes, filled with 7 when the server first starts. That is larger
     * than the 65536-byte first part sent under hold.
     */
    static final byte[] APK = new byte[300_000];
    static final String APK_URL = "https://github.com/solsarex/storm4mod/releases/download/v1.2.0/storm4mod-arm64.apk";
    static HttpServer server;
    /**
     * These are volatile because the server's threads read them while the tests set them.
     */
    static volatile int status;
    static volatile String releases;
    /** Set for the cancel test: the download stops after its first part until this opens. */
    static volatile CountDownLatch hold;

    /** Every https URL is answered by the local server; the factory can be set once per JVM. */
    static void serve(int code, String json) throws IOException {
        status = code;
        releases = json;
        // Later calls only change the answer. The server and the handler factory stay from the
        // first call.
        if (server != null) return;
        Arrays.fill(APK, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/repos/" + LauncherActivity.RELEASES_REPO + "/releases", x -> send(x, status, releases.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/solsarex/storm4mod/releases/download/", x -> send(x, 200, APK));
        server.start();
        // Non-https protocols get null, which leaves the default handlers. An https URL is
        // reopened as plain http on the loopback port with the same path and query, since getFile
        // keeps both.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http", "127.0.0.1", server.getAddress().getPort(), u.getFile()).openConnection();
            }
        });
    }

    /** The factory outlives this class: later launchers in this JVM are offered nothing. */
    @After public void quiet() {
        status = 404;
    }

    static void send(HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            // The APK is told apart by identity. With a latch set, only the first 65536 bytes are
            // written and flushed, and the rest follows once the latch opens. The length header
            // still announces the whole body.
            CountDownLatch latch = body == APK ? hold : null;
            out.write(body, 0, latch == null ? body.length : 65536);
            out.flush();
            if (latch != null) {
                try { latch.await(); } catch (InterruptedException ignored) {}
                out.write(body, 65536, body.length - 65536);
            }
        }
    }

    static String release(String tag, boolean draft) {
        // The release has two assets, a zip and the APK. The prompt is expected to show the body's
        // Markdown with its markers removed, as "Fixes\nFaster start".
        return "{\"tag_name\":\"" + tag + "\",\"draft\":" + draft + ",\"body\":\"## Fixes\\n**Faster** start\",\"assets\":["
            + "{\"name\":\"storm4mod.zip\",\"browser_download_url\":\"https://example.invalid/x.zip\",\"size\":1},"
            + "{\"name\":\"storm4mod-arm64.apk\",\"browser_download_url\":\"" + APK_URL + "\",\"size\":" + APK.length + "}]}";
    }

    /** The launcher's own check at start, with a newer release on the server, brings the prompt. */
    static LauncherActivity launcherWithPrompt() throws Exception {
        serve(200, "[" + release("v1.2.0", false) + "]");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher checks on its own at start, and its result arrives through the main looper.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available: v1.2.0", shadowOf(prompt).getTitle().toString());
        assertEquals("Installed: v1.1.11\n\nFixes\nFaster start", shadowOf(prompt).getMessage().toString());
        return activity;
    }

    // Newer release -> prompt -> Download -> updates/update.apk -> package installer through LogProvider.
    @Test public void downloadHandsTheApkToTheInstaller() throws Exception {
        LauncherActivity activity = launcherWithPrompt();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI under the log provider's authority with read permission
        // granted, not a file path.
        assertEquals("content://" + LauncherActivity.LOG_AUTHORITY + "/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(activity.getExternalFilesDir(null), "updates/update.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    // Cancel during the download: the file is deleted and the installer does not open.
    @Test public void cancelledDownloadLeavesNothing() throws Exception {
        LauncherActivity activity = launcherWithPrompt();
        // The latch is set before Download is pressed, so send pauses the APK after its first
        // part.
        hold = new CountDownLatch(1);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            File apk = new File(activity.getExternalFilesDir(null), "updates/update.apk");
            // Waiting until the first part has reached the file makes the cancel land
            // mid-download.
            TestSupport.waitFor(() -> apk.length() > 0);
            progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Opening the latch lets the server finish the body, so the download thread can end.
            hold.countDown();
            // Joining the thread by its name makes the checks below run after the worker is done.
            for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("update download")) t.join();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(apk.exists());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // The latch is opened and cleared even on failure, so no server thread stays blocked
            // and later downloads arrive whole.
            hold.countDown();
            hold = null;
        }
    }

    // Skip keeps the version, and the next check does not offer it again.
    @Test public void skipStopsOfferingThatVersion() throws Exception {
        LauncherActivity activity = launcherWithPrompt();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The version is stored without the tag's leading v.
        assertEquals("1.2.0", activity.prefs.getString("update_skip_version", ""));
        // A second check runs with the same installed version. The latest dialog staying the same
        // prompt shows that no new one opened.
        new ActionRunnable(4, new UpdateManager(activity, "1.1.11")).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    // No prompt for a release that is not newer, a draft (even a newer one), or an HTTP error.
    @Test public void olderDraftOrHttpErrorBringNothing() throws Exception {
        // Case 0 expects no prompt even though v1.3.0 follows v1.1.11 in the list, so a newer
        // release later in the list is not offered. Case 1 puts a newer draft first, and case 2
        // answers 500.
        String[][] cases = {
            {"200", "[" + release("v1.1.11", false) + "," + release("v1.3.0", false) + "]"},
            {"200", "[" + release("v1.3.0", true) + "," + release("v1.0.9", false) + "]"},
            {"500", "[" + release("v1.3.0", false) + "]"},
        };
        // The launcher's own start-up check sees case 0, so no dialog exists before the loop.
        serve(200, cases[0][1]);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < cases.length; i++) {
            serve(Integer.parseInt(cases[i][0]), cases[i][1]);
            new ActionRunnable(4, new UpdateManager(activity, "1.1.11")).run();
            shadowOf(Looper.getMainLooper()).idle();
            // A null latest dialog means no dialog was shown in any case, the start-up check
            // included.
            assertNull("case " + i, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
