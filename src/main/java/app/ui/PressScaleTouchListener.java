/*
 * Animates a pressed view down to 94% scale over 90 ms, then back to full size over 160 ms on
 * release or cancel.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Shrinks a view slightly while pressed and restores it on release or cancel. */
public final class PressScaleTouchListener implements View.OnTouchListener {
    public final int mode;

    public PressScaleTouchListener(int mode) {
        this.mode = mode;
    }

    @Override public boolean onTouch(View v, MotionEvent e) {
        // The mode 0 branch and the default run the same animation.
        switch (mode) {
            case 0 -> { if (e.getActionMasked() == MotionEvent.ACTION_DOWN) v.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90).start();
                    else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) v.animate().scaleX(1f).scaleY(1f).setDuration(160).start(); }
            default -> { if (e.getActionMasked() == MotionEvent.ACTION_DOWN) v.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90).start();
                    else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) v.animate().scaleX(1f).scaleY(1f).setDuration(160).start(); }
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
