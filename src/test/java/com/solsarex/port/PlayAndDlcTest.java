/*
 * Tests the path from the launcher's GAME FOLDER and PLAY buttons to the start of NarutoActivity,
 * and the DLC row's package install. setUp builds a game folder on Robolectric's primary external
 * storage holding the module file and a content folder. keepGameFolder stores that path in the
 * "naruto" preferences before the activity is built. PLAY is seen to ask for all-files access,
 * show the unsupported dialog, or, on a Vulkan 1.1 device, report on DLC and start the game.
 * Vulkan11Device is installed only in the test where the game must start. writePackage puts
 * generated package files under the content folder for the DLC test.
 */
package com.solsarex.port;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.Settings;

import app.ui.SaveFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayAndDlcTest {
    /** A device with Vulkan 1.1 hardware: Robolectric's own answer to hasSystemFeature(name, version) is always false. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Vulkan11Device extends ShadowApplicationPackageManager {
        @Implementation protected boolean hasSystemFeature(String name, int version) {
            // True only for the Vulkan hardware version feature and only for requested versions up
            // to 0x401000; any other feature name reads as absent.
            return PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(name) && version <= 0x401000;
        }
    }

    File game;

    @Before public void setUp() throws Exception {
        // Robolectric has no primary storage volume until one is added; Environment.isExternalStorageManager() needs it.
        ShadowEnvironment.addExternalDir("primary");
        // Placed under the storage root so the tree URI "primary:Games/Naruto" refers to this
        // folder.
        game = new File(Environment.getExternalStorageDirectory(), "Games/Naruto");
        // The title segment of this path equals the title given to the package that must install
        // in dlcRowInstallsTheGamesPackages.
        new File(game, "Content/0000000000000000/4E4D0868/00000002").mkdirs();
        // An empty module file; accessAndFolderAreChecked shows that a folder without it is
        // refused.
        new File(game, LauncherActivity.MODULE_NAMES[1]).createNewFile();
    }

    void keepGameFolder() {
        // commit() writes synchronously, so the path is stored before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("naruto", 0).edit().putString("gameDirectory", game.getPath()).commit();
    }

    static Uri tree(String path) {
        // Builds a tree URI of the form the folder picker returns, with the path relative to the
        // primary volume.
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + path);
    }

    void writePackage(String fileName, int title, String content) throws Exception {
        // Each package holds one inner file, dlc.bin, whose bytes are content in ASCII, under the
        // given title.
        Files.write(new File(game, "Content/0000000000000000/4E4D0868/00000002/" + fileName).toPath(),
            TestSupport.stfsPackage(title, "Pack DX", "dlc.bin", content.getBytes(StandardCharsets.US_ASCII)));
    }

    // GAME FOLDER picks the folder, then PLAY spins the ring and starts the game with that folder.
    @Test @Config(shadows = Vulkan11Device.class)
    public void chosenFolderThenPlayStartsTheGame() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        TestSupport.find(activity.root, "GAME FOLDER").performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker is answered with a tree URI, and the activity must turn it back into the
        // plain file path.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree("Games/Naruto")));
        assertEquals(game.getPath(), activity.prefs.getString("gameDirectory", null));

        activity.playButton.performClick();
        // Waits for the DLC report first, then moves the main looper clock 2 s ahead so work
        // posted with a delay up to then runs and starts the game.
        TestSupport.waitFor(() -> activity.warningView.getText().toString().startsWith("No DLC packages"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(NarutoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(game.getPath(), started.getStringExtra("gameDirectory"));
        assertEquals("default.xex", started.getStringExtra("module"));
        // PLAY must be usable again once the game has started.
        assertTrue(activity.playButton.isEnabled());
    }

    // A folder without the game module does not replace the kept one; PLAY without all-files access asks for it.
    @Test public void accessAndFolderAreChecked() throws Exception {
        keepGameFolder();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.find(activity.root, "GAME FOLDER").performClick();
        // The picker is answered with a folder holding no module file, so the kept path must stay.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
            new Intent().setData(tree("Empty")));
        assertEquals(game.getPath(), activity.prefs.getString("gameDirectory", null));
        assertTrue(activity.warningView.getText().toString().startsWith("This folder holds no game"));

        // Denies the all-files operation for this uid and package, so PLAY sends the user to the
        // settings screen instead.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        activity.playButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.solsarex.storm4mod", settings.getDataString());
    }

    // A device without Vulkan 1.1 gets the unsupported dialog instead of the game, and the verdict is kept.
    @Test public void unsupportedDeviceGetsTheDialog() throws Exception {
        keepGameFolder();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Without Vulkan11Device, Robolectric answers the version query with false, so the device
        // counts as unsupported.
        activity.playButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Device not supported", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The verdict is saved as device_unsupported so it outlasts this launch.
        assertTrue(activity.prefs.getBoolean("device_unsupported", false));
    }

    // The DLC row installs the game's packages into the DLC folder and skips a package of another title.
    @Test public void dlcRowInstallsTheGamesPackages() throws Exception {
        writePackage("revolution", 0x4E4D0868, "hello");
        // Same inner file and name, but a title that differs from the folder's, so this package
        // must be skipped.
        writePackage("other", 0x4E4D0869, "other");
        keepGameFolder();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.dlcLabel.performClick();
        // The summary containing "pacote" appears when the install has finished, so waiting on it
        // makes the checks below safe to read.
        TestSupport.waitFor(() -> activity.warningView.getText().toString().contains("pacote"));
        File dlc = SaveFiles.getDlcDir(activity);
        // Each package is unpacked into a folder named after its package file, holding the inner
        // dlc.bin.
        assertEquals("hello", new String(Files.readAllBytes(new File(dlc, "revolution/dlc.bin").toPath()), StandardCharsets.US_ASCII));
        assertFalse(new File(dlc, "other").exists());
        assertEquals("DLC: 1 installed (revolution)", activity.dlcLabel.getText().toString());
        // A count line, then one line per problem package, with the title in 8 uppercase hex
        // digits.
        assertEquals("1 pacote instalado, 1 com problema:\nother belongs to a different game (4E4D0869).\n",
            activity.warningView.getText().toString());
    }
}
