/*
 * Drives the launcher's GPU driver list and its exit-record step through Robolectric, and checks
 * both what the user sees and what ends up on disk. Each import test builds a .zip in the
 * activity's cache directory and hands it back as the picker's result. It then reads the dialog
 * message that follows, the "gpu_driver" preference and the label text. The exit test seeds
 * ActivityManager with one exit record, runs StepTask 1 directly, and compares the text and
 * tombstone files it writes.
 */
package com.solsarex.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ApplicationExitInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.ui.SaveFiles;
import app.ui.StepTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DriversTest {
    /**
     * Built in a field initialiser, and JUnit makes a fresh instance for each test method, so
     * every test gets its own activity that setup() has taken through create, start and resume.
     */
    private final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

    private Uri zip(String name, String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream at the end of this block finishes the archive, so the bytes
        // are read only after it.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        File f = new File(activity.getCacheDir(), name);
        Files.write(f.toPath(), bytes.toByteArray());
        return Uri.fromFile(f);
    }

    /**
     * A click on the driver label opens the list, and the latest dialog Robolectric recorded is
     * taken to be that list.
     */
    private AlertDialog openDriverList() {
        activity.gpuDriverLabel.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void pick(AlertDialog list, int row) {
        shadowOf(list).clickOnItem(row);
        // Drains queued main-looper work so the click's effects (preference, label, any follow-up
        // dialog) are visible when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the list's import row, answers the picker with the .zip, and gives the message shown. */
    private String importDriver(Uri zip) throws InterruptedException {
        AlertDialog list = openDriverList();
        // The import row is found by its text, so this works however many driver rows come before
        // it.
        pick(list, Arrays.asList(shadowOf(list).getItems()).indexOf("+ Import driver (AdrenoTools .zip)"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LauncherActivity.REQUEST_DRIVER, request.requestCode);
        // The wait below polls until the latest dialog is a different one, which marks the
        // import's message as shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(zip));
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String selected() {
        // An empty value stands for the system driver, as the tests that pick row 0 or remove the
        // driver expect.
        return activity.prefs.getString("gpu_driver", "");
    }

    // Import an AdrenoTools .zip from the driver list; it is selected, listed, can be switched off and on, and removed.
    @Test public void importSelectAndRemoveDriver() throws Exception {
        // name and driverVersion give "Turnip v24.1" for the label and "Turnip-v24.1" for the
        // preference and folder. libraryName names the .so that sits beside meta.json in the same
        // folder of the zip.
        String meta = "{\"name\":\"Turnip\",\"description\":\"Mesa\",\"driverVersion\":\"v24.1\",\"libraryName\":\"vulkan.ad07XX.so\"}";
        assertEquals("Driver installed and selected: Turnip v24.1",
                importDriver(zip("turnip.zip", "turnip/meta.json", meta, "turnip/vulkan.ad07XX.so", "ELF")));
        assertEquals("Turnip-v24.1", selected());
        assertEquals("GPU driver: Turnip v24.1", activity.gpuDriverLabel.getText().toString());

        AlertDialog list = openDriverList();
        assertArrayEquals(new CharSequence[] {"System (phone default)", "Turnip v24.1",
                "+ Import driver (AdrenoTools .zip)", "Remove a driver"}, shadowOf(list).getItems());
        // Row 0 clears the preference to "" but keeps the driver installed, so row 1 can select it
        // again next.
        pick(list, 0);
        assertEquals("", selected());
        assertEquals("GPU driver: System (phone default)", activity.gpuDriverLabel.getText().toString());
        pick(openDriverList(), 1);
        assertEquals("GPU driver: Turnip v24.1", activity.gpuDriverLabel.getText().toString());

        // Row 3 opens a second list of installed drivers, where row 0 is the only one. Removing
        // the selected driver deletes its folder and falls back to the system driver.
        pick(openDriverList(), 3);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertEquals("", selected());
        assertFalse(new File(SaveFiles.getDriversDir(activity), "Turnip-v24.1").exists());
        assertEquals("GPU driver: System (phone default)", activity.gpuDriverLabel.getText().toString());
    }

    // A .zip that is not a driver (no meta.json, or meta.json naming a missing library) installs nothing and says why.
    @Test public void zipWithoutDriverInstallsNothing() throws Exception {
        String why = "Could not install the driver: the .zip is not an AdrenoTools driver (meta.json or the .so is missing)";
        // The first zip has the .so but no meta.json. The second has a meta.json naming a library
        // the archive lacks. Both give the same message.
        assertEquals(why, importDriver(zip("lib.zip", "vulkan.ad07XX.so", "ELF")));
        assertEquals(why, importDriver(zip("meta.zip", "meta.json", "{\"name\":\"X\",\"libraryName\":\"vulkan.so\"}")));
        // File.list() returns null when the directory does not exist, so null and an empty array
        // both mean nothing was installed.
        String[] left = SaveFiles.getDriversDir(activity).list();
        assertEquals(0, left == null ? 0 : left.length);
        assertEquals("", selected());
        assertEquals("GPU driver: System (phone default)", activity.gpuDriverLabel.getText().toString());
    }

    // StepTask 1 writes the process's recorded exits to exit_reasons.txt, its legend true to the codes,
    // and keeps a native crash's tombstone.
    @Test public void exitReasonsAreWritten() throws Exception {
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        // PSS and RSS in ApplicationExitInfo are in kB: 300 * 1024 kB is written as 300MB and 400
        // * 1024 as 400MB. The process name ends in ":game", which is the part the expected line
        // matches.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(activity.getPackageName() + ":game").setReason(ApplicationExitInfo.REASON_CRASH_NATIVE)
                .setStatus(11).setPss(300 * 1024).setRss(400 * 1024).setDescription("crash in engine").setTimestamp(1000)
                .setTraceInputStream(new ByteArrayInputStream(new byte[] {8, 1})).build());
        // run() is called on the test thread, so the files are there when it returns and no wait
        // is needed.
        new StepTask(activity, 1).run();
        File dir = activity.getExternalFilesDir(null);
        String text = new String(Files.readAllBytes(new File(dir, "exit_reasons.txt").toPath()), StandardCharsets.UTF_8);
        // The platform constants are REASON_EXIT_SELF 1, REASON_SIGNALED 2, REASON_CRASH_NATIVE 5
        // and REASON_ANR 6, so the legend has to agree with the "reason=5" in the record line.
        assertTrue(text, text.startsWith("reason: 1 = exit(), 5 = native crash, 6 = ANR, 2 = signaled"));
        // importance=0 is there because the builder never set an importance.
        assertTrue(text, text.contains(":game  reason=5  status=11  importance=0  pss=300MB rss=400MB  crash in engine\n"));
        // The trace stream given to the builder must reach tombstone.pb byte for byte.
        assertArrayEquals(new byte[] {8, 1}, Files.readAllBytes(new File(dir, "tombstone.pb").toPath()));
    }
}
