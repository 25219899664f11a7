/*
 * Resets the owning EmblemView's progress to zero when an animation ends, then runs the supplied
 * callback, so the callback already sees the cleared progress.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndAnimatorListener extends AnimatorListenerAdapter {
    public final EmblemView owner;
    public final Runnable onEnd;

    public EndAnimatorListener(EmblemView owner, Runnable onEnd) {
        this.owner = owner;
        this.onEnd = onEnd;
    }

    @Override public void onAnimationEnd(Animator animation) {
        owner.progress = 0f;
        onEnd.run();
    }
}
