package app.ui;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the update into updates/update.apk in the external files dir, where LogProvider serves
 * it to the installer. Progress is posted to the dialog; a cancel stops it and deletes the file.
 */
public final class DownloadWorker implements Runnable {
    public final UpdateManager updater;
    public final String url;
    public final long totalBytes;
    public final boolean[] cancelled;
    public final ProgressBar bar;
    public final TextView status;
    public final AlertDialog dialog;

    public DownloadWorker(UpdateManager updater, String url, long totalBytes, boolean[] cancelled,
                          ProgressBar bar, TextView status, AlertDialog dialog) {
        this.updater = updater;
        this.url = url;
        this.totalBytes = totalBytes;
        this.cancelled = cancelled;
        this.bar = bar;
        this.status = status;
        this.dialog = dialog;
    }

    @Override public void run() {
        // The path never changes, so each download truncates and replaces the previous update.apk.
        File file = new File(new File(updater.activity.getExternalFilesDir(null), "updates"), "update.apk");
        updater.downloadFile = file;
        // Cleared again below after success, cancel or failure alike, because the catch does not
        // rethrow.
        updater.downloading = true;
        String error = null;
        try {
            // The result of mkdirs is ignored. A missing folder surfaces as an IOException from
            // FileOutputStream, which the catch handles.
            file.getParentFile().mkdirs();
            HttpURLConnection c = UpdateManager.openConnection(url);
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
            // The release's size is the fallback when the server sends no length.
            long total = c.getContentLengthLong() > 0 ? c.getContentLengthLong() : totalBytes;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[65536];
                // lastPost holds the byte count at the last post. When neither the server nor the
                // release gives a length, total is 0 and nothing is posted.
                long done = 0, lastPost = 0;
                // The flag is checked before every read, so a cancel takes effect at the next 64
                // KB chunk.
                for (int n; !cancelled[0] && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // At most one progress post per 256 KB, so the UI thread is not flooded.
                    if (total > 0 && (done - lastPost >= 262144 || done == total)) {
                        lastPost = done;
                        updater.activity.runOnUiThread(new DownloadProgressUpdater(bar, done, total, status));
                    }
                }
            }
            // A cancelled file is partial, so it is removed here.
            if (cancelled[0]) file.delete();
        } catch (IOException | RuntimeException e) {
            file.delete();
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        updater.downloading = false;
        // Posted on every outcome; error stays null unless an exception was caught.
        updater.activity.runOnUiThread(new DownloadFinishedRunnable(updater, dialog, cancelled, error, file));
    }
}
