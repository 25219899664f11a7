package app.ui;

import android.app.ActivityManager;
import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

/**
 * Saves a switch state, moves the overlay and shows a description; kind 2 instead runs a worker
 * thread.
 */
public final class ToggleListener implements OnToggleListener {
    public final int kind;
    public final LauncherActivity activity;
    public final ToggleSwitchView target;
    public final LinearLayout layout;

    public ToggleListener(LauncherActivity activity, ToggleSwitchView target, LinearLayout layout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.layout = layout;
    }

    @Override public final void onToggle(boolean checked) {
        LinearLayout ll = layout;
        ToggleSwitchView view = target;
        LauncherActivity self = activity;
        switch (kind) {
            // Any kind other than 0 to 2 is treated as the performance mode switch.
            default:
                    self.prefs.edit().putBoolean("menu_performance", checked).apply();
                    self.positionOverlay(view, 0.5f, checked ? 1 : 2);
                    LauncherActivity.enlargeView(ll);
                    String text = "Performance mode OFF: your selected resolution and effects are used.";
                    if (checked) {
                        text = "Performance mode ON: no shadows or anisotropic filtering, at your chosen resolution (Chidori!).";
                    }
                    self.showWarning(text);
                break;
            case 0:
                    self.prefs.edit().putBoolean("menu_ptbr", checked).apply();
                    self.positionOverlay(view, 0.5f, checked ? 12 : 11);
                    LauncherActivity.enlargeView(ll);
                    String text3 = "PT-BR off: the game uses English.";
                    if (checked) {
                        text3 = "PT-BR on: Portuguese menus and subtitles (the game's console language is set to Portuguese).";
                    }
                    self.showWarning(text3);
                break;
            case 1:
                    self.prefs.edit().putBoolean("menu_stats", checked).apply();
                    self.positionOverlay(view, 0.5f, checked ? 14 : 16);
                    LauncherActivity.enlargeView(ll);
                    String text2 = "FPS panel ON: shows FPS, CPU and RAM during gameplay.";
                    if (!checked) {
                        text2 = "FPS panel OFF.";
                    }
                    self.showWarning(text2);
                break;
            case 2:
                    // This kind saves no preference here; ToggleWorker applies the change off the
                    // UI thread.
                    self.positionOverlay(view, 0.5f, checked ? 18 : 15);
                    LauncherActivity.enlargeView(ll);
                    // Stop any running game process before applying the change
                    ActivityManager am = self.getSystemService(ActivityManager.class);
                    if (am != null && am.getRunningAppProcesses() != null) {
                        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                            if (info.processName.endsWith(":game")) {
                                android.os.Process.killProcess(info.pid);
                            }
                        }
                    }
                    new Thread(new ToggleWorker(self, checked, view)).start();
                break;
        }
    }
}
