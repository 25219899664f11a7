package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.solsarex.port.NarutoActivity;

/** Recurring UI pollers for the host activity.
 *  mode 0 = shader-precompile progress, other modes = stats overlay. */
public final class StatsPoller implements Runnable {
    public final int mode;
    public final NarutoActivity activity;

    public StatsPoller(NarutoActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public void run() {
        switch (this.mode) {
            case 0:
        int[] sp;
        // Expects progress in sp[0] and a total in sp[1].
        try { sp = NarutoActivity.nativeShaderPrepare(); }
        catch (UnsatisfiedLinkError ignored) { return; }      // native library lacks this entry point
        // A positive total shows the panel; a percentage such as 30 of 120 reads "(25%)".
        if (sp != null && sp[1] > 0) {
            activity.prepareSeen = true;
            activity.preparePanel.setVisibility(View.VISIBLE);
            activity.prepareBar.setMax(sp[1]);
            activity.prepareBar.setProgress(sp[0]);
            activity.prepareCount.setText(sp[0] + " de " + sp[1]
                    + "  (" + (sp[0] * 100L / sp[1]) + "%)");
        } else if (activity.prepareSeen
                || SystemClock.uptimeMillis() - activity.prepareStarted > 20000) {
            activity.preparePanel.setVisibility(View.GONE);
            return;   // done, or nothing was ever going to precompile
        }
        // Polls every 250 ms while precompiling or still waiting.
        activity.statsHandler.postDelayed(this, 250);
                return;
            default:
        float[] v;
        try {
            v = NarutoActivity.nativeStatsValues();
        } catch (UnsatisfiedLinkError ignored) {
            // Returning without re-posting ends the polling for good.
            return;                               // native library lacks this entry point
        }
        activity.statsView.setValues(v);
        // The stats overlay refreshes once a second.
        activity.statsHandler.postDelayed(this, 1000);
                return;
        }
    }
}
