package com.solsarex.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpAndLogsTest {
    static Uri log(String name) {
        return Uri.parse("content://" + LauncherActivity.LOG_AUTHORITY + "/" + name);
    }

    static void write(LauncherActivity activity, String name, String text) throws Exception {
        Files.write(new File(activity.getExternalFilesDir(null), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static LauncherActivity launcherWithoutLogs() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // StepTask 1 writes exit_reasons.txt at start; it is removed so only the test's logs are present.
        File exits = new File(activity.getExternalFilesDir(null), "exit_reasons.txt");
        // Waits until the file exists, because deleting it earlier would leave it to be written
        // afterwards and show up as a log.
        TestSupport.waitFor(exits::isFile);
        exits.delete();
        return activity;
    }

    // SHARE LOGS says when there is no log, else offers every present log through a chooser, readable by the receiver.
    @Test public void shareLogsSendsEveryLog() throws Exception {
        LauncherActivity activity = launcherWithoutLogs();
        // The same view is clicked twice: first with no logs, then after two are written.
        View share = TestSupport.find(activity.root, "SHARE LOGS");
        share.performClick();
        // With no logs, no intent is started at all; the only sign is the warning text.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.warningView.getText().toString().startsWith("No logs yet"));

        write(activity, "naruto.log", "game");
        write(activity, "xenia.log", "engine");
        share.performClick();
        // getNextStartedActivity hands out started intents one at a time, so each call takes the
        // next one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Both the set and the order of the URIs must match: naruto.log before xenia.log.
        assertEquals(Arrays.asList(log("naruto.log"), log("xenia.log")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
        // The read-grant flag lets the receiving app open these content URIs without access of its
        // own.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // The manifest's LogProvider serves a listed log with its name and size, and nothing unlisted.
    @Test public void providerServesOnlyListedLogs() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        write(activity, "naruto.log", "hello");
        // secret.txt sits in the same directory as the log, so its refusal shows the provider goes
        // by its list of names and not by location.
        write(activity, "secret.txt", "private");
        ContentResolver resolver = activity.getContentResolver();
        // Read through the bare descriptor: closing a ParcelFileDescriptor needs java.io opened to Robolectric on JDK 17.
        try (InputStream in = new FileInputStream(resolver.openFileDescriptor(log("naruto.log"), "r").getFileDescriptor())) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try (Cursor row = resolver.query(log("naruto.log"), null, null, null, null)) {
            // Column 0 holds the name and column 1 the size in bytes: "hello" is 5 bytes in UTF-8.
            assertTrue(row.moveToFirst());
            assertEquals("naruto.log", row.getString(0));
            assertEquals(5, row.getLong(1));
        }
        // A refused name must raise FileNotFoundException; getting a descriptor back reaches
        // fail().
        try {
            resolver.openFileDescriptor(log("secret.txt"), "r");
            fail("an unlisted file was served");
        } catch (FileNotFoundException expected) {
        }
    }

    // LICENSES shows assets/licenses.txt; YOUTUBE and TELEGRAM open their pages.
    @Test public void licencesAndLinks() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.find(activity.root, "LICENSES").performClick();
        // The dialog's custom view is a ScrollView whose first child is a TextView holding the
        // whole asset text.
        ScrollView body = (ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String asset;
        try (InputStream in = activity.getAssets().open("licenses.txt")) {
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Guards against an empty asset, which would make the equality below trivially true.
        assertFalse(asset.isEmpty());
        assertEquals(asset, ((TextView) body.getChildAt(0)).getText().toString());

        // Each click is followed by its own getNextStartedActivity, so each intent is paired with
        // its own button.
        TestSupport.find(activity.root, "YOUTUBE").performClick();
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        TestSupport.find(activity.root, "TELEGRAM").performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        // Only the hosts are compared; the paths of the pages are not checked.
        assertEquals("www.youtube.com", youtube.getData().getHost());
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("t.me", telegram.getData().getHost());
    }

    // The unsupported dialog's share button closes it and sends the logs to Telegram.
    @Test public void unsupportedDialogSharesToTelegram() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        write(activity, "naruto.log", "game");
        // Shown directly here instead of through PLAY on an unsupported device.
        activity.showUnsupportedDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button shares. It must both dismiss the dialog and start a SEND_MULTIPLE
        // intent aimed at one package instead of a chooser.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("org.telegram.messenger", send.getPackage());
    }
}
