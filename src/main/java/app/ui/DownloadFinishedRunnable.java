package app.ui;

import android.app.AlertDialog;

import java.io.File;

/** Runs when the download finishes (or errors/cancels): drop the progress dialog,
 *  then, unless the user cancelled, surface any error or hand the file to
 *  {@link UpdateManager#onDownloaded}.
 */
public final class DownloadFinishedRunnable implements Runnable {
    public final UpdateManager updater;
    public final AlertDialog dialog;
    public final boolean[] cancelled;
    public final String error;
    public final File file;

    public DownloadFinishedRunnable(UpdateManager updater, AlertDialog dialog, boolean[] cancelled, String error, File file) {
        this.updater = updater;
        this.dialog = dialog;
        this.cancelled = cancelled;
        this.error = error;
        this.file = file;
    }

    @Override public void run() {
        // Dismissed first so the dialog closes on every path, including cancel and error.
        this.dialog.dismiss();
        // Cancel must be checked before the error, since a cancelled download may also end with an
        // error.
        if (this.cancelled[0]) return;            // user bailed out - stay quiet
        if (this.error != null) {
            new AlertDialog.Builder(this.updater.activity)
                .setMessage("Could not download the update: ".concat(this.error))
                .setPositiveButton("OK", null).show();
            return;
        }
        // Reached only when not cancelled and error is null.
        this.updater.onDownloaded(this.file);
    }
}
