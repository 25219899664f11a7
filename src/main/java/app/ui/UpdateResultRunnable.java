package app.ui;

import com.solsarex.port.LauncherActivity;

/**
 * Posted back to the launcher after an update attempt; flips the toggle if asked, refreshes save
 * info and shows the message.
 */
public final class UpdateResultRunnable implements Runnable {
    public final LauncherActivity activity;
    public final boolean updateToggle;
    public final ToggleSwitchView toggle;
    public final boolean wasEnabled;
    public final String message;

    public UpdateResultRunnable(LauncherActivity activity, boolean updateToggle, ToggleSwitchView toggle, boolean wasEnabled, String message) {
        this.activity = activity;
        this.updateToggle = updateToggle;
        this.toggle = toggle;
        this.wasEnabled = wasEnabled;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.updateToggle) {
            // The toggle ends in the opposite of its state before the action.
            this.toggle.setOn(!this.wasEnabled);
        }
        this.activity.updateSaveInfo();
        // Skip the dialog when the activity is finishing, as it would have no window to attach to.
        if (!this.activity.isFinishing()) {
            this.activity.createDialogBuilder().setMessage(this.message).setPositiveButton("OK", null).show();
        }
    }
}
