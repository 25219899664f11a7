package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solsarex.port.LauncherActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/** Dialog click handler; the mode picks the action.
 *
 *  <p>Mode 0 is a row of the driver list: the first row clears the driver, the
 *  next rows apply a {@link DriverEntry}, the row after them opens a document
 *  picker and the last one shows the remove-driver picker. Mode 1 is the
 *  remove-driver picker (delete the picked entry). Any other mode remembers the
 *  given update version as skipped.
 */
public final class GpuDriverClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Serializable payload;

    public GpuDriverClickListener(Object target, Serializable payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override public void onClick(DialogInterface d, int which) {
        switch (mode) {
            case 0: {
                LauncherActivity activity = (LauncherActivity) target;
                ArrayList<DriverEntry> drivers = (ArrayList<DriverEntry>) payload;
        // Row 0 always clears the selection with an empty name, even when the list is empty.
        if (which == 0) { activity.setGpuDriver(""); return; }
        // Rows 1..size map to drivers.get(which - 1); with 3 drivers, rows 1-3 apply, row 4 opens
        // the picker and row 5 removes.
        if (which <= drivers.size()) {
            DriverEntry entry = drivers.get(which - 1);
            activity.setGpuDriver(entry.fileName);
            return;
        }
        // The row after the drivers opens a document picker for a driver package.
        if (which == drivers.size() + 1) {
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES,
                new String[]{"application/zip", "application/x-zip-compressed",
                "application/octet-stream"});
            activity.startActivityForResult(pick, LauncherActivity.REQUEST_DRIVER);
            return;
        }
        // Last row — pick a driver to delete.
        String[] labels = new String[drivers.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = drivers.get(i).displayName();
        activity.createDialogBuilder()
            .setTitle("Remove driver")
            .setItems(labels, new GpuDriverClickListener(activity, drivers, 1))
            .show();
            }
                return;
            case 1: {
                LauncherActivity activity = (LauncherActivity) target;
                ArrayList<DriverEntry> list = (ArrayList<DriverEntry>) payload;
        // which indexes the same list whose labels were shown, so it is in range for that dialog.
        DriverEntry entry = list.get(which);
        String fileName = entry.fileName;
        if (fileName != null && !fileName.isEmpty()) {
            SaveFiles.deleteTree(new File(SaveFiles.getDriversDir(activity), fileName));
        }
        // The selection is compared against the stored "gpu_driver" preference; clearing it keeps
        // it from naming a deleted file.
        if (activity.prefs.getString("gpu_driver", "").equals(fileName)) {
            activity.setGpuDriver("");      // the removed driver was the selected one
        }
        // Refreshed after any reset so the label shows the current selection.
        activity.refreshGpuDriverLabel();
            }
                return;
            default:
                ((UpdateManager) target).prefs.edit().putString("update_skip_version", (String) payload).apply();
                return;
        }
    }
}
