/*
 * Copies a float animator's current value into one of three drawing targets and requests a redraw.
 * Kind 0 sets the launcher's play background progress, kind 1 a segmented control's position, and
 * any other kind a toggle switch's progress.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.KeyEvent;

import com.solsarex.port.LauncherActivity;

public final class AnimatedValueListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback, which both Activity and View implement.
     */
    public final KeyEvent.Callback target;

    public AnimatedValueListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The animator must yield Float values and target must match kind, or the casts throw.
     */
    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0:
                    LauncherActivity launcher = (LauncherActivity) target;
                    launcher.playBackground.progress = (Float) animation.getAnimatedValue();
                    launcher.playBackground.invalidateSelf();
                break;
            case 1:
                    SegmentedControl control = (SegmentedControl) target;
                    control.position = (Float) animation.getAnimatedValue();
                    control.invalidate();
                break;
            default:
                    ToggleSwitchView toggle = (ToggleSwitchView) target;
                    toggle.progress = (Float) animation.getAnimatedValue();
                    toggle.invalidate();
                break;
        }
    }
}
