/*
 * Reacts to toggle switches in the launcher menu, chosen by kind. Kinds 0 and 1 store the language
 * and FPS-panel flags, kind 2 stops game processes and hands the change to a worker thread, and
 * any other kind stores the performance flag. Each moves the overlay over the switch, with a
 * different row for on and off, and enlarges the layout. All but kind 2 also show a text
 * describing the new state.
 */
package app.ui;

import android.app.ActivityManager;
import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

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
        switch (kind) {
            // Listed first but matched only for kinds other than 0, 1 and 2; the order of cases in
            // a Java switch doesn't affect matching.
            default:
                    activity.prefs.edit().putBoolean("menu_performance", checked).apply();
                    activity.positionOverlay(target, 0.5f, checked ? 1 : 2);
                    LauncherActivity.enlargeView(layout);
                    String text = "Performance mode OFF: your selected resolution and effects are used.";
                    if (checked) {
                        text = "Performance mode ON: no shadows or anisotropic filtering, at your chosen resolution (Chidori!).";
                    }
                    activity.showWarning(text);
                break;
            case 0:
                    activity.prefs.edit().putBoolean("menu_ptbr", checked).apply();
                    activity.positionOverlay(target, 0.5f, checked ? 12 : 11);
                    LauncherActivity.enlargeView(layout);
                    String languageText = "PT-BR off: the game uses English.";
                    if (checked) {
                        languageText = "PT-BR on: Portuguese menus and subtitles (the game's console language is set to Portuguese).";
                    }
                    activity.showWarning(languageText);
                break;
            case 1:
                    activity.prefs.edit().putBoolean("menu_stats", checked).apply();
                    activity.positionOverlay(target, 0.5f, checked ? 14 : 16);
                    LauncherActivity.enlargeView(layout);
                    String statsText = "FPS panel ON: shows FPS, CPU and RAM during gameplay.";
                    if (!checked) {
                        statsText = "FPS panel OFF.";
                    }
                    activity.showWarning(statsText);
                break;
            case 2:
                    // Unlike the other kinds, nothing is written to the preferences here and no
                    // text is shown; the checked value goes only to ToggleWorker.
                    activity.positionOverlay(target, 0.5f, checked ? 18 : 15);
                    LauncherActivity.enlargeView(layout);
                    // Stop any running game process before applying the change
                    ActivityManager am = activity.getSystemService(ActivityManager.class);
                    // getRunningAppProcesses may return null, so it is checked before looping;
                    // processes whose name ends in :game are killed before the worker starts.
                    if (am != null && am.getRunningAppProcesses() != null) {
                        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                            if (info.processName.endsWith(":game")) {
                                android.os.Process.killProcess(info.pid);
                            }
                        }
                    }
                    // The worker runs on its own thread, off the UI thread.
                    new Thread(new ToggleWorker(activity, checked, target)).start();
                break;
        }
    }
}
