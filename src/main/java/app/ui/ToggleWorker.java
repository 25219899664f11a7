package app.ui;

import com.solsarex.port.LauncherActivity;

import java.io.IOException;

/** Installs (checked) or takes back (unchecked) the bundled 100% save off the UI thread, then reports on it. */
public final class ToggleWorker implements Runnable {
    public final LauncherActivity activity;
    public final boolean checked;
    public final ToggleSwitchView toggle;

    public ToggleWorker(LauncherActivity activity, boolean checked, ToggleSwitchView toggle) {
        this.activity = activity;
        this.checked = checked;
        this.toggle = toggle;
    }

    @Override public void run() {
        boolean failed = false;
        String message;
        try {
            if (checked) {
                // Runs on a worker thread, so the file copying stays off the UI thread.
                SaveFiles.installBundledSave(activity);
                message = "100% save installed. Your save was kept in save-backups and comes back when you switch this off.";
            } else {
                SaveFiles.restoreBackup(activity);
                message = "Your own save is back.";
            }
        } catch (IOException e) {
            // A failure flips the switch back, since the save did not change.
            failed = true;
            message = "Could not change the save: " + e.getMessage();
        }
        // Posted on success and failure alike; the toggle is touched only from the UI thread.
        activity.runOnUiThread(new UpdateResultRunnable(activity, failed, toggle, checked, message));
    }
}
