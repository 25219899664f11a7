package app.ui;

import com.solsarex.port.NarutoActivity;

/** Callbacks of the emblem menu: kind 0 opens the touch-button editor, any other kind re-runs updateControllerMode. */
public final class PrefsCallback implements Runnable {
    public final int kind;
    public final NarutoActivity activity;

    public PrefsCallback(NarutoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public void run() {
        if (kind == 0) {
            // Edit mode is set first so that updateControllerMode sees it.
            activity.controls.setEditMode(true);
            // updateControllerMode shows the buttons while editing, even with a controller.
            activity.updateControllerMode();
        } else {
            activity.updateControllerMode();
        }
    }
}
