package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Starts the update download: builds a progress dialog and runs the download
 *  on a background thread.
 *
 *  <p>The UI is assembled programmatically (a horizontal ProgressBar + label).
 *  Cancelling sets a flag shared with the download worker.
 */
public final class DownloadClickListener implements DialogInterface.OnClickListener {
    public final UpdateManager updater;
    public final String version;
    public final String url;
    public final long totalBytes;

    public DownloadClickListener(UpdateManager updater, String version, String url, long totalBytes) {
        this.updater = updater;
        this.version = version;
        this.url = url;
        this.totalBytes = totalBytes;
    }

    @Override public void onClick(DialogInterface d, int w) {
        // Padding is 20 dp horizontally and 10 dp on top, scaled by screen density; at density 2
        // that is 40 and 20 pixels.
        float dp = updater.activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(updater.activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(dp * 20f);
        box.setPadding(pad, pad / 2, pad, 0);
        final ProgressBar bar = new ProgressBar(updater.activity, null,
            android.R.attr.progressBarStyleHorizontal);
        // The bar runs in per mille, so 1000 means complete, matching DownloadProgressUpdater.
        bar.setMax(1000);
        final TextView status = new TextView(updater.activity);
        status.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13);
        status.setText("Downloading…");
        box.addView(bar);
        box.addView(status);
        // A one-element array so the Cancel listener and the worker thread share one mutable flag.
        final boolean[] cancelled = new boolean[1];
        final AlertDialog dl = new AlertDialog.Builder(updater.activity)
            .setTitle("Downloading v".concat(this.version))
            .setView(box).setCancelable(false)
            .setNegativeButton("Cancel", new DialogActionListener(2, cancelled))
            .show();
        // The worker gets the bar, label and dialog so it can report progress and close the dialog
        // when done.
        Thread t = new Thread(new DownloadWorker(updater, this.url, this.totalBytes, cancelled, bar, status, dl),
            "update download");
        t.start();
    }
}
