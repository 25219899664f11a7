package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/** Shows download progress in the bar (per mille) and the label (MB). */
public final class DownloadProgressUpdater implements Runnable {
    public final ProgressBar bar;
    public final long downloaded;
    public final long total;
    public final TextView label;

    public DownloadProgressUpdater(ProgressBar bar, long downloaded, long total, TextView label) {
        this.bar = bar;
        this.downloaded = downloaded;
        this.total = total;
        this.label = label;
    }

    @Override public void run() {
        // Multiplied as long before dividing to keep precision and avoid int overflow; 5 MB of 20
        // MB gives 250. A total of zero throws ArithmeticException.
        int permille = (int) (1000L * downloaded / total);
        bar.setProgress(permille);
        // Locale.ROOT keeps a dot decimal separator; 1048576 bytes is one MB.
        label.setText(String.format(Locale.ROOT, "%.1f of %.1f MB", downloaded / 1048576.0, total / 1048576.0));
    }
}
