/*
 * Stores a segmented control's chosen index as the antialiasing setting for kind 0, or the
 * upscaling setting for any other kind. It then positions the overlay, enlarges the layout and
 * shows the matching description.
 */
package app.ui;

import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

public final class ValueSelectListener implements SelectionListener {
    public final int kind;
    public final LauncherActivity activity;
    public final SegmentedControl view;
    public final LinearLayout layout;
    /**
     * Maps each segment index to the overlay row; it needs at least as many entries as the control
     * has segments.
     */
    public final int[] values;

    public ValueSelectListener(LauncherActivity activity, SegmentedControl view, int[] values, LinearLayout layout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.values = values;
        this.layout = layout;
    }

    @Override public final void onSelected(int index) {
        switch (kind) {
            case 0:
                {
                    activity.prefs.edit().putInt("menu_antialiasing", index).apply();
                    int row = values[index];
                    // Three segments here, so index 1 centers at 1.5 / 3 = 0.5; the upscaling
                    // branch uses two, where index 0 gives 0.25.
                    activity.positionOverlay(view, (index + 0.5f) / 3, row);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.ANTIALIAS_DESCRIPTIONS[index]);
                }
                break;
            default:
                {
                    activity.prefs.edit().putInt("menu_upscaling", index).apply();
                    int row = values[index];
                    activity.positionOverlay(view, (index + 0.5f) / 2, row);
                    LauncherActivity.enlargeView(layout);
                    activity.showWarning(LauncherActivity.UPSCALING_DESCRIPTIONS[index]);
                }
                break;
        }
    }
}
