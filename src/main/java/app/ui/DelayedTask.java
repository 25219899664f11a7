package app.ui;

import android.view.KeyEvent;

import com.solsarex.port.LauncherActivity;

/** Delayed tasks for the host UI. mode 0 re-posts itself on the launcher's handler
 *  every 6.5 s (target = LauncherActivity); other modes fade the emblem
 *  (target = EmblemOverlay). */
public final class DelayedTask implements Runnable {
    public final int mode;
    public final KeyEvent.Callback target;

    public DelayedTask(KeyEvent.Callback target, int mode) { this.mode = mode; this.target = target; }

    @Override public void run() {
        LauncherActivity launcher;
        EmblemOverlay emblem;
        switch (this.mode) {
            case 0:
                launcher = (LauncherActivity) this.target;
        // Re-posts itself every 6500 ms, so it keeps running until removed from the handler.
        launcher.handler.postDelayed(this, 6500L);
                return;
            default:
                emblem = (EmblemOverlay) this.target;
        // Fade to a faint emblem, or fully out if the user hid it.
        float faint = emblem.prefs.getBoolean("shadow_emblem_hidden", false)
            ? 0f : 0.2f;
        emblem.emblem.animate().alpha(faint).setDuration(400).start();
                return;
        }
    }
}
