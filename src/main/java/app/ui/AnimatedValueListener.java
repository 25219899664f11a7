package app.ui;

import android.animation.ValueAnimator;
import android.view.KeyEvent;

import com.solsarex.port.LauncherActivity;

/**
 * Forwards each animated float to one of three targets chosen by kind; target must be the matching
 * type or the cast fails.
 */
public final class AnimatedValueListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public AnimatedValueListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0:
                    LauncherActivity owner = (LauncherActivity) target;
                    owner.playBackground.progress = (Float) animation.getAnimatedValue();
                    owner.playBackground.invalidateSelf();
                break;
            case 1:
                    SegmentedControl owner2 = (SegmentedControl) target;
                    owner2.position = (Float) animation.getAnimatedValue();
                    owner2.invalidate();
                break;
            default:
                    ToggleSwitchView owner3 = (ToggleSwitchView) target;
                    owner3.progress = (Float) animation.getAnimatedValue();
                    owner3.invalidate();
                break;
        }
    }
}
