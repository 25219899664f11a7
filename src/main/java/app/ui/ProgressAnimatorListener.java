package app.ui;

import android.animation.ValueAnimator;

/**
 * Eases progress from 0 up to 1 over the first 62% of the animation, then
 * decays it from 0.55 back to 0.
 */
public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final EmblemView owner;
    public final Runnable onEnd;

    public ProgressAnimatorListener(EmblemView owner, Runnable onEnd) {
        this.owner = owner;
        this.onEnd = onEnd;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        // Before 0.62 progress rises as local^2.4, starting slowly; for example v=0.31 gives
        // 0.5^2.4 ≈ 0.19.
        float phaseTwoStart = 0.62f;
        if (v < phaseTwoStart) {
            float local = v / phaseTwoStart;
            owner.progress = (float) Math.pow(local, 2.4);
        } else {
            // Run the callback once, as soon as the second phase begins, without
            // waiting for the rest of the animation.
            if (!owner.animating) { owner.animating = true; owner.pulseTime = 0f; onEnd.run(); }
            float local = (v - phaseTwoStart) / (1f - phaseTwoStart);
            float bloom = 1f - local;
            // Decays from 0.55 at v=0.62 to 0 at v=1 along a squared curve.
            owner.progress = 0.55f * bloom * bloom;
        }
    }
}
