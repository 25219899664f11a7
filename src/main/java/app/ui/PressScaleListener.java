/*
 * Gives the play button a press effect. On touch down the play background is highlighted and the
 * view shrinks to 95 percent in 90 ms, and on release or cancel both are undone over 160 ms.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solsarex.port.LauncherActivity;

public final class PressScaleListener implements View.OnTouchListener {

    public final LauncherActivity activity;

    public PressScaleListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.playBackground.highlighted = true;
            activity.playBackground.invalidateSelf();
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(90).start();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            activity.playBackground.highlighted = false;
            activity.playBackground.invalidateSelf();
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160).start();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
