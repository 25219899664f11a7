package app.ui;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.solsarex.port.NarutoActivity;

/** Surface lifecycle — applies the activity's preferred frame rate to the
 *  surface each time it changes. */
public final class SurfaceFrameRateCallback implements SurfaceHolder.Callback {
    public final NarutoActivity activity;
    public SurfaceFrameRateCallback(NarutoActivity activity) { this.activity = activity; }

    @Override public void surfaceCreated(SurfaceHolder h) { activity.startEngine(h.getSurface()); }
    @Override public void surfaceChanged(SurfaceHolder h, int f, int w, int ht) {
        try {
            // On API 31 and above the call goes through FrameRateUtil; older versions use the
            // Surface call directly.
            if (Build.VERSION.SDK_INT >= 31)
                FrameRateUtil.setFrameRate(h.getSurface(), activity.surfaceFrameRate);
            else
                h.getSurface().setFrameRate(activity.surfaceFrameRate, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
        } catch (RuntimeException ignored) {}
    }
    @Override public void surfaceDestroyed(SurfaceHolder h) { }
}
