/*
 * Checks the launcher's option rows, which are SegmentedControl and ToggleSwitchView views found
 * in the view tree. Tests cover their starting values from the "naruto" preferences and what a tap
 * saves and shows. Segments are addressed by their order in the tree and toggles by the kind field
 * of their ToggleListener. Taps go to computed coordinates, so launch() lays the activity out
 * first. writeConfig is then checked to carry the chosen values into naruto.cfg.
 */
package com.solsarex.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.ui.SegmentedControl;
import app.ui.Theme;
import app.ui.ToggleListener;
import app.ui.ToggleSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsTest {
    static LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.layout(activity);
        return activity;
    }

    static SegmentedControl segment(LauncherActivity activity, int index) {
        // Collects every SegmentedControl in tree order into a new list and returns the one at
        // index.
        return TestSupport.find(activity.root, SegmentedControl.class, new ArrayList<>()).get(index);
    }

    static void tapSegment(SegmentedControl control, int index) {
        // Taps the centre of one label, since labels split the width evenly: width 600 with 3
        // labels and index 1 gives x = 1.5 × 600 / 3 = 300.
        TestSupport.tap(control, (index + 0.5f) * control.getWidth() / control.labels.length, control.getHeight() / 2f);
    }

    static ToggleSwitchView toggle(LauncherActivity activity, int kind) {
        for (ToggleSwitchView t : TestSupport.find(activity.root, ToggleSwitchView.class, new ArrayList<>())) {
            // The cast assumes every toggle's listener is a ToggleListener; any other type throws
            // ClassCastException.
            if (((ToggleListener) t.listener).kind == kind) return t;
        }
        // Fails with a readable message instead of returning null to the caller.
        throw new AssertionError("no toggle of kind " + kind);
    }

    // The launcher opens with PLAY and every option row, each on its saved value or default.
    @Test public void launcherOpensWithItsRowsOnSavedValues() {
        // Saved before launch; the test then expects control 6 to start on 0, while control 1,
        // with nothing saved, starts on 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("naruto", 0).edit().putInt("menu_fps", 0).commit();
        LauncherActivity activity = launch();
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        // assertSame checks the very drawable object kept in playBackground, not an equal copy.
        assertSame(activity.playBackground, activity.playButton.getBackground());
        assertEquals("GPU driver: System (phone default)", activity.gpuDriverLabel.getText().toString());
        List<SegmentedControl> controls = TestSupport.find(activity.root, SegmentedControl.class, new ArrayList<>());
        // The row count is pinned because segment() and the assertions below address rows by
        // index.
        assertEquals(10, controls.size());
        assertEquals(3, controls.get(1).selected);
        assertEquals(0, controls.get(6).selected);
        assertTrue(toggle(activity, 1).on);
        assertFalse(toggle(activity, 0).on);
    }

    // A tap on a segment saves its pref, shows its description and moves the overlay to its frame.
    @Test public void segmentTapSavesShowsDescriptionAndMovesOverlay() {
        LauncherActivity activity = launch();
        tapSegment(segment(activity, 1), 1);
        // Read with default -1 so that a missing preference fails instead of matching by accident.
        assertEquals(1, activity.prefs.getInt("menu_resolution_v4", -1));
        assertEquals(LauncherActivity.RESOLUTION_DESCRIPTIONS[1], activity.warningView.getText().toString());
        // The overlay row comes from MAP_INDEX_ORDER, so segment index 1 does not have to mean
        // overlay row 1.
        assertEquals(LauncherActivity.MAP_INDEX_ORDER[1], activity.overlayRow);
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
    }

    // A tap on a switch flips it and saves its pref.
    @Test public void toggleTapSavesItsPref() {
        LauncherActivity activity = launch();
        ToggleSwitchView stats = toggle(activity, 1);
        // 5,5 px lands inside the switch near its top-left corner.
        TestSupport.tap(stats, 5, 5);
        assertFalse(stats.on);
        // Read with default true, so only a saved false passes.
        assertFalse(activity.prefs.getBoolean("menu_stats", true));
        assertEquals("FPS panel OFF.", activity.warningView.getText().toString());
    }

    // The game selector saves menu_game_v2, applies its theme and rebuilds the screen.
    @Test public void gameSelectorSwitchesThemeAndRebuilds() {
        LauncherActivity activity = launch();
        // Kept so that a new renderView object afterwards shows the screen was rebuilt, not only
        // recoloured.
        View oldBackground = activity.renderView;
        tapSegment(segment(activity, 0), 1);
        assertEquals(1, activity.prefs.getInt("menu_game_v2", -1));
        assertEquals(Theme.THEME_MADARA, Theme.themeId);
        assertNotSame(oldBackground, activity.renderView);
        // The rebuilt root must again be the first child of the content view, replacing the old
        // one.
        assertSame(activity.root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(1, segment(activity, 0).selected);
    }

    // WriteConfig puts the chosen values (and the defaults of the rest) into naruto.cfg.
    @Test public void writeConfigWritesTheChosenValues() throws Exception {
        LauncherActivity activity = launch();
        tapSegment(segment(activity, 7), 1);
        TestSupport.tap(toggle(activity, 3), 5, 5);
        // Called directly after the taps, so the file reflects the values those taps saved.
        activity.writeConfig();
        String cfg = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "naruto.cfg").toPath()),
            StandardCharsets.UTF_8);
        assertTrue(cfg, cfg.contains("menu_screen_v3 = 1\n"));
        assertTrue(cfg, cfg.contains("menu_performance = true\n"));
        assertTrue(cfg, cfg.contains("menu_resolution_v4 = 3\n"));
        // With the system driver chosen, the line ends right after "= ".
        assertTrue(cfg, cfg.contains("gpu_driver = \n"));
    }
}
