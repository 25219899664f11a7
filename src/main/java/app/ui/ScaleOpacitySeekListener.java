package app.ui;

import android.widget.SeekBar;

import com.solsarex.port.NarutoActivity;

/** Seek bar listener — mode 0 drives the controls' selected scale, other modes
 *  drive the controls' opacity. Only user changes are applied. */
public final class ScaleOpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final NarutoActivity activity;

    public ScaleOpacitySeekListener(NarutoActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
        // Progress 0 maps to scale 0.5 and 100 to 1.5.
        if (fromUser) this.activity.controls.setSelectedScale(0.5f + progress / 100f);
                return;
            default:
        // Opacity starts at 0.15, so progress 0 never makes the controls fully invisible.
        if (fromUser) this.activity.controls.setOpacity(0.15f + progress / 100f);
                return;
        }
    }

    /**
     * Tracking start and stop need no action in any mode.
     */
    @Override public void onStartTrackingTouch(SeekBar sb) {
        switch (this.mode) {
            case 0: return;
            case 1: return;
            default:
        }
    }

    @Override public void onStopTrackingTouch(SeekBar sb) {
        switch (this.mode) {
            case 0: return;
            case 1: return;
            default:
        }
    }
}
