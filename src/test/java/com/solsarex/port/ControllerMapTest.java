/*
 * Robolectric tests that drive ControllerMapActivity through real key and generic-motion dispatch,
 * then check the stored pad preference strings, the pending action and the hint text. The helpers
 * build gamepad key presses, left-trigger axis moves and tile clicks. Each test opens a fresh
 * activity, picks an action tile and then feeds input. The last test checks that the launcher
 * opens this screen.
 */
package com.solsarex.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ControllerMapTest {
    static ControllerMapActivity open() {
        // setup() takes the activity through create, start and resume, so its tiles, slots and
        // prefs exist before any click.
        return Robolectric.buildActivity(ControllerMapActivity.class).setup().get();
    }

    static void press(ControllerMapActivity activity, int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        // The gamepad source is what marks the key as controller input; assertTrue requires the
        // activity to consume it.
        down.setSource(InputDevice.SOURCE_GAMEPAD);
        assertTrue(activity.dispatchKeyEvent(down));
    }

    static void trigger(ControllerMapActivity activity, float value) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // A single pointer with only the left-trigger axis set; every other axis stays 0.
        coords[0].setAxisValue(MotionEvent.AXIS_LTRIGGER, value);
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        move.setSource(InputDevice.SOURCE_JOYSTICK);
        activity.dispatchGenericMotionEvent(move);
        // The event came from obtain(), so it goes back to the pool once dispatch is done.
        move.recycle();
    }

    static void clickTile(ControllerMapActivity activity, String action) {
        activity.tiles.get(action).performClick();
    }

    // Tap an action, press a gamepad button: the binding is stored and the button's old action gets the swap.
    @Test public void tileThenButtonBindsAndSwaps() {
        ControllerMapActivity activity = open();
        clickTile(activity, "a");
        assertEquals("a", activity.pendingAction);
        // B is stored as "east" for a, and a's previous button, "south", moves to b.
        press(activity, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals("east", activity.prefs.getString("pad_a", null));
        assertEquals("south", activity.prefs.getString("pad_b", null));
        assertNull(activity.pendingAction);
        assertEquals("\u25c0 B / \u25cb", activity.hintViews.get("a").getText().toString());

        // A keyboard's arrow key binds nothing and goes on to the default handling.
        clickTile(activity, "a");
        long now = SystemClock.uptimeMillis();
        // The same kind of press from a keyboard source must leave pad_a and the pending pick as
        // they were.
        KeyEvent arrow = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        arrow.setSource(InputDevice.SOURCE_KEYBOARD);
        activity.dispatchKeyEvent(arrow);
        assertEquals("east", activity.prefs.getString("pad_a", null));
        assertEquals("a", activity.pendingAction);
    }

    // On CONTROLLER 2 the bindings go to the pad2_ keys and controller 1's stay as they were.
    @Test public void secondControllerUsesPad2Keys() {
        ControllerMapActivity activity = open();
        // slotViews[1] is the CONTROLLER 2 slot.
        activity.slotViews[1].performClick();
        clickTile(activity, "a");
        press(activity, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals("east", activity.prefs.getString("pad2_a", null));
        assertEquals("south", activity.prefs.getString("pad2_b", null));
        // A null pad_a shows that nothing was written under controller 1's keys.
        assertNull(activity.prefs.getString("pad_a", null));
    }

    // An analog trigger assigns when it crosses 0.6, not again while held, and again after a release.
    @Test public void triggerAssignsOnceWhileHeld() {
        ControllerMapActivity activity = open();
        clickTile(activity, "a");
        // 0.8 is above the 0.6 threshold, so the first move counts as a press.
        trigger(activity, 0.8f);
        assertEquals("lefttrigger", activity.prefs.getString("pad_a", null));
        clickTile(activity, "b");
        // Still held at 0.9, with no new crossing, so b stays pending and pad_b keeps "east".
        trigger(activity, 0.9f);
        assertEquals("b", activity.pendingAction);
        assertEquals("east", activity.prefs.getString("pad_b", null));
        trigger(activity, 0f);
        // Going to 0 releases the trigger, so 0.7 crosses the threshold again and binds b.
        trigger(activity, 0.7f);
        assertEquals("lefttrigger", activity.prefs.getString("pad_b", null));
    }

    // BACK closes the mapping screen.
    @Test public void backClosesTheScreen() {
        ControllerMapActivity activity = open();
        // TestSupport.find locates the view by its text under rootFrame.
        TestSupport.find(activity.rootFrame, "BACK").performClick();
        assertTrue(activity.isFinishing());
    }

    // The launcher's CONTROLS button opens the mapping screen.
    @Test public void launcherControlsOpensTheMap() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.find(launcher.root, "CONTROLS").performClick();
        // The shadow records the intent instead of launching anything, so the test can read its
        // target class.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ControllerMapActivity.class.getName(), started.getComponent().getClassName());
    }
}
