/*
 * Checks the in-game screen of NarutoActivity in Robolectric on a landscape mdpi screen of
 * 1600×720 dp, where one dp is one pixel. start() launches it with a game folder and module extra,
 * lays it out and drains the main looper. pick() taps the centre of the panel's emblem and fires
 * one item of the popup menu by id. Tests then read the "naruto" preferences, the surface size and
 * layout params, the overlays' visibility and the TouchControlsView layout array. Preferences
 * written before start() show their effect in the tests' assertions.
 */
package com.solsarex.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import app.ui.TouchControlsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h720dp-land-mdpi")
public class GameScreenTest {
    static NarutoActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NarutoActivity.class)
            .putExtra("gameDirectory", "/sdcard/game").putExtra("module", LauncherActivity.MODULE_NAMES[1]);
        NarutoActivity activity = Robolectric.buildActivity(NarutoActivity.class, intent).setup().get();
        // Laid out and idled before returning, so view sizes and posted work are settled before
        // any assertion or tap.
        TestSupport.layout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the Shadow emblem and picks an item of the menu it opens. */
    static void pick(NarutoActivity activity, int id) {
        View emblem = activity.shadowPanel.emblem;
        // getX and getY are relative to the emblem's parent, so adding half the width and height
        // gives the emblem's centre in the panel's own coordinates.
        TestSupport.tap(activity.shadowPanel, emblem.getX() + emblem.getWidth() / 2f, emblem.getY() + emblem.getHeight() / 2f);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item found by id. An unknown id would pass
        // null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The game screen starts without the engine library, with a 16:9 surface and its overlays.
    @Test public void gameScreenStartsWithItsOverlays() {
        // Stored before start() so the activity reads it at creation. Value 2 is expected to give
        // a 90 fps surface rate.
        RuntimeEnvironment.getApplication().getSharedPreferences("naruto", 0).edit().putInt("menu_screen_hz", 2).commit();
        NarutoActivity activity = start();
        assertEquals(90f, activity.surfaceFrameRate, 0f);
        assertEquals(1280, activity.surfaceView.getWidth());
        assertEquals(720, activity.surfaceView.getHeight());
        assertEquals(View.VISIBLE, activity.statsView.getVisibility());
        assertSame(activity.root, activity.shadowPanel.getParent());
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
        assertEquals(View.GONE, activity.editorPanel.getVisibility());
    }

    // The emblem menu: "Screen: stretch" saves menu_screen_v3 = 1 and fills the screen; "Show FPS" turns the stats off.
    @Test public void emblemMenuStretchesAndHidesStats() {
        NarutoActivity activity = start();
        // Item 4 replaces the fixed 1280×720 size with MATCH_PARENT in both directions.
        pick(activity, 4);
        assertEquals(1, activity.preferences.getInt("menu_screen_v3", 0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.surfaceView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.surfaceView.getLayoutParams().height);
        // menu_stats is read with default true, so only a saved false passes, and statsView has to
        // be hidden as well.
        pick(activity, 6);
        assertFalse(activity.preferences.getBoolean("menu_stats", true));
        assertEquals(View.GONE, activity.statsView.getVisibility());
    }

    // "Edit buttons": pick a button, + grows it, DONE keeps it in prefs, RESET brings back the default.
    @Test public void editorResizesAButtonKeepsItAndResets() {
        NarutoActivity activity = start();
        // Item 1 opens the editor panel with no button picked yet.
        pick(activity, 1);
        assertEquals(View.VISIBLE, activity.editorPanel.getVisibility());
        TouchControlsView controls = activity.controls;
        // With nothing picked, Size's "+" moves nothing, and Opacity's "−" still lowers the opacity.
        ((ViewGroup) activity.scaleBar.getParent()).getChildAt(3).performClick();
        assertEquals(50, activity.scaleBar.getProgress());
        // Opacity belongs to all the controls, so it drops by one 0.05 step even with no pick. The
        // 1e-4 tolerance absorbs float rounding.
        float opacity = controls.opacity;
        ((ViewGroup) activity.opacityBar.getParent()).getChildAt(1).performClick();
        assertEquals(opacity - 0.05f, controls.opacity, 1e-4f);
        // layout[0] and layout[1] are fractions of the view's width and height, so multiplying
        // gives the first button's pixel position. That button is named "A".
        TestSupport.tap(activity.root, controls.layout[0] * controls.getWidth(), controls.layout[1] * controls.getHeight());
        assertEquals("A", activity.editorName.getText().toString());
        // A tap on the panel's own title line keeps the pick.
        TestSupport.layout(activity);
        // Panel position plus the title's position inside it gives root coordinates, and +4 px
        // lands inside the title line.
        TestSupport.tap(activity.root, activity.editorPanel.getX() + activity.editorName.getX() + 4, activity.editorPanel.getY() + activity.editorName.getY() + 4);
        assertEquals("A", activity.editorName.getText().toString());
        ((ViewGroup) activity.scaleBar.getParent()).getChildAt(3).performClick();
        // layout[2] is the button's scale: one "+" takes it from 1.00 to 1.05.
        assertEquals(1.05f, controls.layout[2], 1e-4f);
        ((ViewGroup) activity.resetButton.getParent()).getChildAt(0).performClick();
        assertEquals(View.GONE, activity.editorPanel.getVisibility());
        // A fresh TouchControlsView built from the same preferences reads 1.05, which shows the
        // scale was saved and not only held in memory.
        assertEquals(1.05f, new TouchControlsView(activity, activity.preferences).layout[2], 1e-4f);

        pick(activity, 1);
        // RESET is enabled while the saved layout differs from the default. After it, the layout
        // must equal DEFAULT_LAYOUT exactly (delta 0) and the button turns disabled.
        assertTrue(activity.resetButton.isEnabled());
        activity.resetButton.performClick();
        assertArrayEquals(TouchControlsView.DEFAULT_LAYOUT, new TouchControlsView(activity, activity.preferences).layout, 0f);
        assertFalse(activity.resetButton.isEnabled());
    }

    // A connected gamepad hides the touch buttons, unless "Touch + controller" is on.
    @Test public void gamepadHidesTouchButtonsUnlessTouchPlusController() {
        NarutoActivity activity = start();
        // The device is registered with InputManager under id 7 before the hotplug callback is
        // called with that same id.
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("Pad")
            .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        activity.hotplugListener.onInputDeviceAdded(7);
        assertEquals(View.GONE, activity.controls.getVisibility());
        // Item 2 turns on touch plus controller, so the buttons come back while the pad is still
        // connected.
        pick(activity, 2);
        assertEquals(View.VISIBLE, activity.controls.getVisibility());
    }
}
