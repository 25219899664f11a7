/*
 * Saves a segmented control's chosen index to the launcher's preferences under a key picked by
 * kind. It then moves the overlay over the control, enlarges the layout and shows a description of
 * the choice. Kinds 0 to 5 use the resolution, sharpness, frame generation, frame generation mode,
 * screen refresh and FPS keys, and any other kind uses the screen key. The index is used directly
 * in description arrays, so it must be below each array's length.
 */
package app.ui;

import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

public final class OptionSelectListener implements SelectionListener {
    public final int kind;
    public final LauncherActivity activity;
    public final SegmentedControl view;
    public final LinearLayout layout;

    public OptionSelectListener(LauncherActivity activity, SegmentedControl view, LinearLayout layout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.layout = layout;
    }

    @Override public final void onSelected(int index) {
        switch (kind) {
            case 0:
                {
                    activity.prefs.edit().putInt("menu_resolution_v4", index).apply();
                    int row = LauncherActivity.MAP_INDEX_ORDER[index];
                    // (index + 0.5) / 7 is the middle of segment index among seven equal parts, so
                    // index 2 gives 2.5 / 7 ≈ 0.357. The row comes from MAP_INDEX_ORDER.
                    activity.positionOverlay(view, (index + 0.5f) / 7, row);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.RESOLUTION_DESCRIPTIONS[index]);
                }
                break;
            case 1:
                {
                    activity.prefs.edit().putInt("menu_sharpness", index).apply();
                    activity.positionOverlay(view, (index + 0.5f) / 4, 12);
                    LauncherActivity.enlargeView(layout);
                    // Only four texts exist, so indexes 0 to 3 are valid; a larger index throws
                    // ArrayIndexOutOfBoundsException.
                    activity.showWarning(new String[]{"Sharpness off: the image as rendered by the game.", "Low sharpness: slightly enhances edges and text.", "Medium sharpness: clearer edges and scenery, without halos.", "High sharpness: maximum detail; may emphasize jagged edges."}[index]);
                }
                break;
            case 2:
                {
                    activity.prefs.edit().putInt("menu_framegen", index).apply();
                    float center = (index + 0.5f) / 4;
                    // Index 0 uses row 11 and every other index row 1; the same split appears for
                    // the mode control (10 or 5) and the refresh control (12 or 2).
                    int row = index == 0 ? 11 : 1;
                    activity.positionOverlay(view, center, row);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.FRAMEGEN_DESCRIPTIONS[index]);
                }
                break;
            case 3:
                {
                    activity.prefs.edit().putInt("menu_framegen_mode", index).apply();
                    float center = (index + 0.5f) / 2;
                    int row = index == 0 ? 10 : 5;
                    activity.positionOverlay(view, center, row);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.FRAMEGEN_MODE_DESCRIPTIONS[index]);
                }
                break;
            case 4:
                {
                    activity.prefs.edit().putInt("menu_screen_hz", index).apply();
                    float center = (index + 0.5f) / 4;
                    int row = index == 0 ? 12 : 2;
                    activity.positionOverlay(view, center, row);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.HZ_DESCRIPTIONS[index]);
                }
                break;
            case 5:
                {
                    activity.prefs.edit().putInt("menu_fps", index).apply();
                    activity.positionOverlay(view, (index + 0.5f) / 3, 12);
                    LauncherActivity.enlargeView(layout);
                    // Three segments here, so index 1 centers the overlay at 1.5 / 3 = 0.5; the
                    // text takes its number from FPS_OPTIONS_SHORT.
                    activity.showWarning("Limit: " + LauncherActivity.FPS_OPTIONS_SHORT[index] + " FPS, fixed (20 and 24 reduce load and improve stability; 30 is the default for this game).");
                }
                break;
            default:
                {
                    activity.prefs.edit().putInt("menu_screen_v3", index).apply();
                    // The overlay stays centered; only the row changes, 7 for index 0 and 8
                    // otherwise.
                    activity.positionOverlay(view, 0.5f, index == 0 ? 7 : 8);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.SCREEN_DESCRIPTIONS[index]);
                }
                break;
        }
    }
}
