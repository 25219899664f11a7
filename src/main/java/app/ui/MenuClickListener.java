package app.ui;

import android.app.Activity;
import android.view.View;

import com.solsarex.port.ControllerMapActivity;
import com.solsarex.port.NarutoActivity;

/** Single OnClickListener for several buttons; mode picks the action. */
public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;

    public MenuClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Modes 0 and 1 need a NarutoActivity; any other mode needs a ControllerMapActivity, or the
     * cast fails.
     */
    @Override public void onClick(View v) {
        switch (this.mode) {
            case 0:
                NarutoActivity.onPrimaryButtonClick((NarutoActivity) this.activity, v);
                return;
            case 1:
                NarutoActivity.onSecondaryButtonClick((NarutoActivity) this.activity, v);
                return;
            default:
        ((ControllerMapActivity) this.activity).finish();
                return;
        }
    }
}
