/*
 * Tests the launcher's save import under Robolectric. Each test writes a current save and its name
 * into the app's save folder. It then feeds a file to the import, either through the
 * document-picker result or through a tap on the bundled-save switch. Finally it waits for the
 * result dialog that the worker posts to the main looper, and checks the dialog text, the bytes of
 * STORMR.S, the save label and the backups folder.
 */
package com.solsarex.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.ui.SaveFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveImportTest {
    /**
     * JUnit makes a fresh instance for each test method, so each test starts with its own set-up
     * launcher.
     */
    private final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

    private File saveFile() {
        return new File(SaveFiles.getSaveDir(activity), "STORMR.S");
    }

    private void writeCurrentSave(byte[] data, String name) throws IOException {
        File dir = SaveFiles.getSaveDir(activity);
        dir.mkdirs();
        Files.write(new File(dir, "STORMR.S").toPath(), data);
        // The display name is stored beside the save folder, as <folder name>.name in its parent,
        // in UTF-16LE. updateSaveInfo then refreshes the label so later checks start from this
        // state.
        Files.write(new File(dir.getParentFile(), dir.getName() + ".name").toPath(), name.getBytes(StandardCharsets.UTF_16LE));
        activity.updateSaveInfo();
    }

    private Uri file(String name, byte[] data) throws IOException {
        File f = new File(activity.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return Uri.fromFile(f);
    }

    /** Waits for the dialog the worker's result shows, and gives its message. */
    private String nextDialogMessage(AlertDialog before) throws InterruptedException {
        // The check compares by identity with the dialog shown before the call, so an older dialog
        // still on screen does not count as the result.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String importFile(Uri uri) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's result goes straight to onActivityResult, which skips the save-row dialogs
        // that the first test walks through.
        activity.onActivityResult(LauncherActivity.REQUEST_SAVE, Activity.RESULT_OK, new Intent().setData(uri));
        return nextDialogMessage(before);
    }

    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        // Each seed gives a different pattern. With seed 1 the bytes run 1, 32, 63, and so on,
        // wrapping as the int is cut to a byte.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    // Import save row -> Choose file -> document picker -> import on a worker -> dialog and save line.
    @Test public void importsRawSaveFromLauncherAfterBackingUpCurrent() throws Exception {
        byte[] old = bytes(3000, 1), imported = bytes(4000, 2);
        writeCurrentSave(old, "My Save");
        activity.saveLabel.performClick();
        // The positive button of the dialog that the save label opens leads to the document
        // picker. Idling the main looper lets that launch run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals(LauncherActivity.REQUEST_SAVE, pick.requestCode);

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // receiveResult hands the chosen file back with the picker's request code, as Android
        // would after a pick.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(file("mine.sav", imported)));
        // The expected size reads 4000 bytes as 3 KB, that is 4000 / 1024 = 3.9 rounded down.
        assertEquals("Save imported: save file (3 KB)", nextDialogMessage(before));
        assertArrayEquals(imported, Files.readAllBytes(saveFile().toPath()));
        // A raw file carries no name, so the label keeps the name written earlier.
        assertTrue(activity.saveLabel.getText().toString().startsWith("Save: My Save \u00b7 3 KB"));
        File[] backups = new File(activity.getExternalFilesDir(null), "save-backups").listFiles();
        assertEquals(1, backups.length);
        // The old save is kept under save-backups in a single entry, which holds the save folder's
        // name with STORMR.S inside it.
        assertArrayEquals(old, Files.readAllBytes(new File(backups[0], SaveFiles.getSaveDir(activity).getName() + "/STORMR.S").toPath()));
    }

    // A .zip holding STORMR.S, an STFS package of another title (with its warning), and an empty file.
    @Test public void importsZipAndForeignPackageAndRejectsEmptyFile() throws Exception {
        writeCurrentSave(bytes(3000, 1), "My Save");
        byte[] zipped = bytes(3500, 3);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entry sits in a subfolder, so the import has to find STORMR.S by name below the
            // archive's root.
            out.putNextEntry(new ZipEntry("save/STORMR.S"));
            out.write(zipped);
        }
        assertEquals("Save imported: from the .zip (STORMR.S)", importFile(file("save.zip", zip.toByteArray())));
        assertArrayEquals(zipped, Files.readAllBytes(saveFile().toPath()));

        byte[] packed = bytes(2500, 4);
        // The package carries a different title id. The import still installs its file and reports
        // the mismatch as a warning.
        String message = importFile(file("CON_SAVE", TestSupport.stfsPackage(0x41560817, "Other Game", "STORMR.S", packed)));
        assertEquals("Save imported: Xbox 360 package \"Other Game\", 1 file\n\n"
                + "Warning: this package belongs to title 41560817, not Naruto Storm (4E4D0868).", message);
        assertArrayEquals(packed, Files.readAllBytes(saveFile().toPath()));
        // The package's display name replaces the label's name, and its 2500 bytes show as 2 KB.
        assertTrue(activity.saveLabel.getText().toString().startsWith("Save: Other Game \u00b7 2 KB"));

        // An empty file is refused, and the previous save stays as it was.
        assertEquals("Could not import the save: the file is empty", importFile(file("empty", new byte[0])));
        assertArrayEquals(packed, Files.readAllBytes(saveFile().toPath()));
    }

    // The 100% SAVE switch installs the bundled save; off brings back the original and its name, even after an import.
    @Test public void bundledSaveSwitchInstallsAndRestores() throws Exception {
        byte[] original = bytes(3000, 5);
        writeCurrentSave(original, "My Save");
        byte[] bundled;
        try (InputStream in = activity.getAssets().open("save100/connections/STORMR.S")) {
            bundled = SaveFiles.readAllBytes(in);
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A touch at (5, 5) lands inside the switch's own bounds.
        TestSupport.tap(activity.bundledSaveToggle, 5, 5);
        assertTrue(nextDialogMessage(before).startsWith("100% save installed."));
        assertArrayEquals(bundled, Files.readAllBytes(saveFile().toPath()));
        assertTrue(activity.bundledSaveToggle.on);
        // This import happens while the switch is on. Switching off must still bring back the save
        // from before the switch, with its name, not this package.
        importFile(file("CON_SAVE", TestSupport.stfsPackage(0x4E4D0868, "Other Game", "STORMR.S", bytes(2500, 6))));

        before = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.tap(activity.bundledSaveToggle, 5, 5);
        assertEquals("Your own save is back.", nextDialogMessage(before));
        assertArrayEquals(original, Files.readAllBytes(saveFile().toPath()));
        assertFalse(activity.bundledSaveToggle.on);
        // The restored 3000-byte save shows as 2 KB, under its own name again.
        assertTrue(activity.saveLabel.getText().toString().startsWith("Save: My Save \u00b7 2 KB"));
    }
}
