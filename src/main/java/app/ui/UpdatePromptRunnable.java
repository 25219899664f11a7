/*
 * Shows the update offer on the UI thread, built from the versions, notes, download URL and size
 * that the update check passes in. Download hands the version, URL and size to
 * DownloadClickListener. Skip hands the latest version to GpuDriverClickListener with kind 2.
 * Later has no listener, so it only closes the dialog.
 */
package app.ui;

/** Offers a newer release on the UI thread: Download, Skip (this version is not offered again) or Later. */
public final class UpdatePromptRunnable implements Runnable {
    public final UpdateManager updater;
    public final String latest;
    public final String current;
    public final String notes;
    public final String url;
    public final long size;

    public UpdatePromptRunnable(UpdateManager updater, String latest, String current, String notes, String url, long size) {
        this.updater = updater;
        this.latest = latest;
        this.current = current;
        this.notes = notes;
        this.url = url;
        this.size = size;
    }

    @Override public void run() {
        // A finishing activity gets no prompt, so no dialog is built on a window that is going
        // away.
        if (updater.activity.isFinishing()) return;
        updater.activity.createDialogBuilder()
            .setTitle("Update available: v" + latest)
            .setMessage("Installed: v" + current + "\n\n" + notes)
            .setPositiveButton("Download", new DownloadClickListener(updater, latest, url, size))
            .setNegativeButton("Skip", new GpuDriverClickListener(updater, latest, 2))
            .setNeutralButton("Later", null)
            .show();
    }
}
