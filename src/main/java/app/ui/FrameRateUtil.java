package app.ui;

import android.view.Surface;

/** Aplica uma taxa de quadros à superfície (API 31+). */
public abstract class FrameRateUtil {
    public static void setFrameRate(Surface surface, float frameRate) {
        // This three-argument Surface.setFrameRate exists only from API 31, so callers must check
        // the SDK level before calling this.
        surface.setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE, Surface.CHANGE_FRAME_RATE_ALWAYS);
    }
}
