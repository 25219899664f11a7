package app.ui;

import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

/**
 * Saves a segmented-control choice to preferences, moves the overlay under the chosen segment and
 * shows its description.
 */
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
                    LauncherActivity self = activity;
                    self.prefs.edit().putInt("menu_resolution_v4", index).apply();
                    // index must be within MAP_INDEX_ORDER and RESOLUTION_DESCRIPTIONS, which the
                    // 7-segment layout implies.
                    int row = LauncherActivity.MAP_INDEX_ORDER[index];
                    // Centre of segment index among 7, e.g. index 2 gives 2.5/7 ≈ 0.357 of the
                    // width.
                    self.positionOverlay(view, (index + 0.5f) / 7, row);
                    LauncherActivity.enlargeView(layout);
                    self.showWarning(LauncherActivity.RESOLUTION_DESCRIPTIONS[index]);
                }
                break;
            case 1:
                {
                    LauncherActivity self2 = activity;
                    self2.prefs.edit().putInt("menu_sharpness", index).apply();
                    self2.positionOverlay(view, (index + 0.5f) / 4, 12);
                    LauncherActivity.enlargeView(layout);
                    // Four inline texts match the 4 segments; an index above 3 would throw.
                    self2.showWarning(new String[]{"Sharpness off: the image as rendered by the game.", "Low sharpness: slightly enhances edges and text.", "Medium sharpness: clearer edges and scenery, without halos.", "High sharpness: maximum detail; may emphasize jagged edges."}[index]);
                }
                break;
            case 2:
                {
                    LauncherActivity self3 = activity;
                    self3.prefs.edit().putInt("menu_framegen", index).apply();
                    float center = (index + 0.5f) / 4;
                    // Row 11 for the first option, row 1 for all others.
                    int row2 = index == 0 ? 11 : 1;
                    self3.positionOverlay(view, center, row2);
                    LauncherActivity.enlargeView(layout);
                    self3.showWarning(LauncherActivity.FRAMEGEN_DESCRIPTIONS[index]);
                }
                break;
            case 3:
                {
                    LauncherActivity self4 = activity;
                    self4.prefs.edit().putInt("menu_framegen_mode", index).apply();
                    float center2 = (index + 0.5f) / 2;
                    int row3 = index == 0 ? 10 : 5;
                    self4.positionOverlay(view, center2, row3);
                    LauncherActivity.enlargeView(layout);
                    self4.showWarning(LauncherActivity.FRAMEGEN_MODE_DESCRIPTIONS[index]);
                }
                break;
            case 4:
                {
                    LauncherActivity self5 = activity;
                    self5.prefs.edit().putInt("menu_screen_hz", index).apply();
                    float center3 = (index + 0.5f) / 4;
                    int row4 = index == 0 ? 12 : 2;
                    self5.positionOverlay(view, center3, row4);
                    LauncherActivity.enlargeView(layout);
                    self5.showWarning(LauncherActivity.HZ_DESCRIPTIONS[index]);
                }
                break;
            case 5:
                {
                    LauncherActivity self6 = activity;
                    self6.prefs.edit().putInt("menu_fps", index).apply();
                    // Three segments, so index 1 centres at 1.5/3 = 0.5.
                    self6.positionOverlay(view, (index + 0.5f) / 3, 12);
                    LauncherActivity.enlargeView(layout);
                    self6.showWarning("Limit: " + LauncherActivity.FPS_OPTIONS_SHORT[index] + " FPS, fixed (20 and 24 reduce load and improve stability; 30 is the default for this game).");
                }
                break;
            default:
                {
                    LauncherActivity self7 = activity;
                    self7.prefs.edit().putInt("menu_screen_v3", index).apply();
                    // The screen option always centres the overlay; only the row changes with the
                    // choice.
                    self7.positionOverlay(view, 0.5f, index == 0 ? 7 : 8);
                    LauncherActivity.enlargeView(layout);
                    self7.showWarning(LauncherActivity.SCREEN_DESCRIPTIONS[index]);
                }
                break;
        }
    }
}
