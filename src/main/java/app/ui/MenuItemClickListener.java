/*
 * Handles taps on three launcher menu rows, selected by action: 0 lists GPU drivers in a dialog, 1
 * runs the DLC check with a follow-up task, and any other value offers to import a save. Each
 * first moves the overlay to the tapped label.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solsarex.port.LauncherActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class MenuItemClickListener implements View.OnClickListener {
    public final int action;
    public final LauncherActivity activity;
    public final TextView label;

    public MenuItemClickListener(LauncherActivity activity, TextView label, int action) {
        this.action = action;
        this.activity = activity;
        this.label = label;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            case 0:   // show_gpu_driver_menu
                {
                    activity.positionOverlay(label, 0.5f, 16);
                    final ArrayList<DriverEntry> drivers = new ArrayList<>();
                    // listFiles gives null when the folder is missing or unreadable; the dialog
                    // then holds only the System and Import entries.
                    File[] files = SaveFiles.getDriversDir(activity).listFiles();
                    if (files != null) {
                        // Sorted by path so the order is repeatable; files whose metadata
                        // readDriverMeta can't read (null) are skipped.
                        Arrays.sort(files);
                        for (File f : files) {
                            DriverEntry e = SaveFiles.readDriverMeta(f);
                            if (e != null) {
                                drivers.add(e);
                            }
                        }
                    }
                    ArrayList<String> opts = new ArrayList<>();
                    opts.add("System (phone default)");
                    Iterator<DriverEntry> it = drivers.iterator();
                    while (it.hasNext()) {
                        opts.add(it.next().displayName());
                    }
                    opts.add("+ Import driver (AdrenoTools .zip)");
                    // Item order is System, each driver, Import, then Remove only when drivers
                    // exist; with two drivers Import is item 3 and Remove item 4. The listener is
                    // given the same drivers list alongside these indexes.
                    if (!drivers.isEmpty()) {
                        opts.add("Remove a driver");
                    }
                    DialogInterface.OnClickListener onClick = new GpuDriverClickListener(activity, drivers, 0);
                    activity.createDialogBuilder().setTitle("GPU driver").setItems(opts.toArray(new String[0]), onClick).show();
                }
                break;
            case 1:
                {
                    activity.positionOverlay(label, 0.5f, 16);
                    Runnable onDlcReady = new DlcFollowUp(0);
                    activity.ensureDlcThenRun(onDlcReady);
                }
                break;
            default:
                {
                    activity.positionOverlay(label, 0.5f, 16);
                    // Cancel has no listener and just closes the dialog.
                    activity.createDialogBuilder().setTitle("Import save").setMessage("Choose a save file (or a .zip containing it).\n\nYour current save is first copied to the save-backups folder.").setPositiveButton("Choose file", new DialogActionListener(0, activity)).setNegativeButton("Cancel", null).show();
                }
                break;
        }
    }
}
