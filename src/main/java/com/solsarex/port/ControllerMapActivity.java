/*
 * Runs a controller rebinding screen in which each of sixteen actions shows the controller button
 * it is bound to, kept separately for controller slot 1 and slot 2. onCreate loads the slot's
 * bindings, then builds a header, a two-button slot selector and a 4x4 tile grid, and records
 * every tile and hint label by action id. Gamepad key events and joystick axis movements are
 * turned into button names and passed to assignButton. assignButton either binds the button to the
 * pending action or flashes the tiles already using it. pendingAction, pressAnimator and
 * hideRunnable are shared with selectAction, which must run after the tile maps are filled because
 * it looks tiles up by id.
 */
package com.solsarex.port;

import app.ui.AccentView;
import app.ui.ClickAction;
import app.ui.DeferredAction;
import app.ui.MapTabClickListener;
import app.ui.MenuClickListener;
import app.ui.ParticleView;
import app.ui.PressScaleTouchListener;
import app.ui.RoundedTrackDrawable;
import app.ui.ScaledFitLayout;
import app.ui.Theme;
import app.ui.ActionRunnable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

// Gamepad rebind screen: a 4x4 grid of actions. Tap an action tile, then press a
// button on a connected controller to assign it. Bindings are stored in shared
// preferences as pad_<id> (controller 1) or pad2_<id> (controller 2).
public class ControllerMapActivity extends Activity {
    /**
     * Assigned in onCreate before loadBindings; every binding read and write goes through it.
     */
    public SharedPreferences prefs;
    /**
     * Zero until onCreate reads the display metrics, so dp returns 0 and drawables get no scale
     * before then.
     */
    public float density;
    /**
     * One-based slot; only the value 2 selects the "pad2_" prefix, and any other value falls back
     * to "pad_".
     */
    public int controllerSlot = 1;
    public TextView statusView;
    public TextView hintView;

    // action id -> bound button name
    public final HashMap<String, String> bindings = new HashMap<>();
    /**
     * Null while idle.
     */
    public String pendingAction; // action id currently waiting for a button press
    // tiles/hint labels per action, so a press can light up / animate the tile it was
    // assigned to and show which button was chosen
    public final HashMap<String, LinearLayout> tiles = new HashMap<>();
    public final HashMap<String, TextView> hintViews = new HashMap<>();
    /**
     * Posted on rootFrame only by selectAction, and removed there first and in onDestroy, so at
     * most one timeout is queued at a time.
     */
    public final ActionRunnable hideRunnable = new ActionRunnable(0, this);
    public FrameLayout rootFrame;
    public AccentView accentView;
    /**
     * The endless pulse on the selected tile, kept so the next selectAction can cancel it; null
     * when no tile is pulsing.
     */
    public ObjectAnimator pressAnimator;

    /**
     * Converts dp to whole pixels with Math.round, e.g. density 2.75 and 6 dp gives 16.5, which
     * rounds to 17.
     */
    public final int dp(float v) { return Math.round(v * density); }

    // id, Xbox label, PlayStation label, default button
    public static final String[][] buttonDefs = {
        {"a", "A", "\u2715", "south"},
        {"b", "B", "\u25cb", "east"},
        {"x", "X", "\u25a1", "west"},
        {"y", "Y", "\u25b3", "north"},
        {"lb", "LB", "L1", "leftshoulder"},
        {"rb", "RB", "R1", "rightshoulder"},
        {"lt", "LT", "L2", "lefttrigger"},
        {"rt", "RT", "R2", "righttrigger"},
        {"up", "\u2191", "\u2191", "dpup"},
        {"down", "\u2193", "\u2193", "dpdown"},
        {"left", "\u2190", "\u2190", "dpleft"},
        {"right", "\u2192", "\u2192", "dpright"},
        {"start", "START", "START", "start"},
        {"back", "BACK", "SELECT", "back"},
        {"l3", "L3", "L3", "leftstick"},
        {"r3", "R3", "R3", "rightstick"},
    };
    /**
     * Keys are stored button names, not action ids; a stored name missing from this map is shown
     * raw by refreshLabels.
     */
    public static final HashMap<String, String> labelNames = new HashMap<>();
    static {
        labelNames.put("south", "A / \u2715"); labelNames.put("east", "B / \u25cb");
        labelNames.put("west", "X / \u25a1"); labelNames.put("north", "Y / \u25b3");
        labelNames.put("leftshoulder", "LB / L1"); labelNames.put("rightshoulder", "RB / R1");
        labelNames.put("lefttrigger", "LT / L2"); labelNames.put("righttrigger", "RT / R2");
        labelNames.put("dpup", "\u2191"); labelNames.put("dpdown", "\u2193");
        labelNames.put("dpleft", "\u2190"); labelNames.put("dpright", "\u2192");
        labelNames.put("start", "START"); labelNames.put("back", "BACK / SELECT");
        labelNames.put("leftstick", "L3"); labelNames.put("rightstick", "R3");
        labelNames.put("none", "\u2014");
    }

    /**
     * Reads one string per action under the current slot prefix, falling back to the default
     * column, and overwrites each map entry. For slot 2 and action "a" the key is "pad2_a" and the
     * fallback is "south".
     */
    public final void loadBindings() {
        for (String[] b : buttonDefs) {
            bindings.put(b[0], prefs.getString(pfx() + b[0], b[3]));
        }
    }
    private String pfx() { return controllerSlot == 2 ? "pad2_" : "pad_"; }

    // a controller button was pressed: assign it to the pending action, or flash the
    // tiles it is bound to when no action is pending
    public final void assignButton(String button) {
        // A pending action takes the button; otherwise the press only gives visual feedback.
        if (pendingAction != null) {
            // keep this assignment conflict-free: if `button` was already bound to a
            // different action, that action gets this tile's old button instead of the
            // same button silently driving two actions at once
            String oldButton = bindings.get(pendingAction);
            for (String[] b : buttonDefs) {
                // Skips the pending action itself and every action not currently on this button.
                if (b[0].equals(pendingAction) || !button.equals(bindings.get(b[0]))) continue;
                bindings.put(b[0], oldButton);
            }
            bindings.put(pendingAction, button);
            // All sixteen entries are written, not only the pending one, because the swap above
            // may have changed another action; apply writes in the background.
            SharedPreferences.Editor editor = prefs.edit();
            for (String[] b : buttonDefs) editor.putString(pfx() + b[0], bindings.get(b[0]));
            editor.apply();
            // tile centre relative to the root frame, where the AccentView spark goes
            LinearLayout tile = tiles.get(pendingAction);
            int[] tl = new int[2], root = new int[2];
            tile.getLocationOnScreen(tl);
            rootFrame.getLocationOnScreen(root);
            // The difference of the two screen positions gives rootFrame coordinates. A 120x66
            // tile at screen (300,200) with the root at (0,24) puts the spark at (360,209).
            float x = tl[0] - root[0] + tile.getWidth() / 2f;
            float y = tl[1] - root[1] + tile.getHeight() / 2f;
            accentView.spark(12, x, y);
            // Called only after the tile lookup, because it sets pendingAction to null and resets
            // the tile; refreshLabels then shows the new button on both swapped actions.
            selectAction(null);
            refreshLabels();
            return;
        }
        // no action pending: briefly light up every tile bound to this button
        for (String[] b : buttonDefs) {
            if (button.equals(bindings.get(b[0]))) {
                LinearLayout tile = tiles.get(b[0]);
                // The tile keeps the highlighted plate until the DeferredAction posted below runs
                // 220 ms later with this row and tile.
                tile.setBackground(new RoundedTrackDrawable(density, true));
                tile.postDelayed(
                    new DeferredAction(this, b, tile, 0), 220);
            }
        }
    }

    // rounded gradient button: gold/crimson plate when primary, dark plate otherwise
    public final TextView createButton(boolean primary, String text, int textColor) {
        // Bold 12 sp text on a centred plate; callers attach their own click listeners.
        TextView button = createText(text, 12f, textColor, true);
        button.setGravity(Gravity.CENTER);
        button.setLetterSpacing(0.08f);
        // Two-stop vertical gradient, top colour first.
        GradientDrawable plate = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{ primary ? Theme.gold : Theme.shadowDark,
                       primary ? Theme.crimson : Theme.shadowDeep });
        plate.setCornerRadius(dp(8));
        // Math.max keeps the outline at least 1 px when density is below 0.5 and dp(1) rounds to
        // 0; the primary plate gets a more opaque stroke.
        plate.setStroke(Math.max(1, dp(1)),
            primary ? 0xCCD9B15C : 0x88D9B15C);
        button.setBackground(plate);
        button.setClickable(true);
        button.setOnTouchListener(new PressScaleTouchListener(0));
        return button;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Only moves from a source with every joystick bit are handled and consumed; everything
        // else goes to super.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK)
            == InputDevice.SOURCE_JOYSTICK && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // analog triggers: crossing the threshold counts as a press
            int[] lefts = {MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE};
            float lt = 0;
            for (int a : lefts) lt = Math.max(lt, event.getAxisValue(a));
            int[] rights = {MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS};
            float rt = 0;
            for (int a : rights) rt = Math.max(rt, event.getAxisValue(a));
            // Only an upward crossing fires: with prev 0.5 and now 0.7 the button is assigned, but
            // a later 0.9 does nothing, so holding a trigger never repeats.
            if (lt > 0.6f && prevLeftTrigger <= 0.6f) assignButton("lefttrigger");
            if (rt > 0.6f && prevRightTrigger <= 0.6f) assignButton("righttrigger");
            // Stored after the checks so the next event compares against this one.
            prevLeftTrigger = lt; prevRightTrigger = rt;

            // d-pad as hat axes: fire the direction when the value changes away from center
            float hx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float hy = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            // Fires on any change to a non-zero value: jumping from -1 straight to 1 fires
            // dpright, while returning to 0 fires nothing. Negative X means left and negative Y
            // means up.
            if (hx != prevAxisX && hx != 0f) assignButton(hx < 0 ? "dpleft" : "dpright");
            if (hy != prevAxisY && hy != 0f) assignButton(hy < 0 ? "dpup" : "dpdown");
            prevAxisX = hx; prevAxisY = hy;
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Zero by default, so the first event is compared against a released trigger and a centred
     * hat.
     */
    public float prevLeftTrigger, prevRightTrigger, prevAxisX, prevAxisY;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only a source holding all of SOURCE_GAMEPAD's or SOURCE_JOYSTICK's bits counts (a keyboard shares
        // the button class bit), so d-pad keys from a keyboard fall through to the default handling.
        int source = event.getSource();
        // The status row is refreshed on each press as well.
        boolean gamepad = (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        String idName = null;
        // Trigger and d-pad keys map to the same names as the axis path, so both routes bind the
        // same button; unlisted key codes leave idName null and reach super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A: idName = "south"; break;
            case KeyEvent.KEYCODE_BUTTON_B: idName = "east"; break;
            case KeyEvent.KEYCODE_BUTTON_X: idName = "west"; break;
            case KeyEvent.KEYCODE_BUTTON_Y: idName = "north"; break;
            case KeyEvent.KEYCODE_BUTTON_L1: idName = "leftshoulder"; break;
            case KeyEvent.KEYCODE_BUTTON_R1: idName = "rightshoulder"; break;
            case KeyEvent.KEYCODE_BUTTON_L2: idName = "lefttrigger"; break;
            case KeyEvent.KEYCODE_BUTTON_R2: idName = "righttrigger"; break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: idName = "leftstick"; break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: idName = "rightstick"; break;
            case KeyEvent.KEYCODE_BUTTON_START: idName = "start"; break;
            case KeyEvent.KEYCODE_BUTTON_SELECT: idName = "back"; break;
            case KeyEvent.KEYCODE_DPAD_UP: idName = "dpup"; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: idName = "dpdown"; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: idName = "dpleft"; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: idName = "dpright"; break;
        }
        if (gamepad && idName != null) {
            // controller buttons are consumed here; only the first down event assigns
            // the button and refreshes the controller status row
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                assignButton(idName);
                refreshControllerStatus();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Needs an entry in both bindings and hintViews for every action, so it can only run after
     * loadBindings and the grid loop in onCreate.
     */
    public final void refreshLabels() {
        for (String[] b : buttonDefs) {
            String bound = bindings.get(b[0]);
            TextView hint = hintViews.get(b[0]);
            String named = labelNames.get(bound);
            // Default bindings get the fixed orange and remapped ones get Theme.amber.
            boolean isDefault = bound.equals(b[3]);
            // For example, action "b" bound to "south" shows "◀ A / ✕".
            hint.setText("\u25c0 " + (named != null ? named : bound));
            hint.setTextColor(isDefault ? 0xFFFFB347 : Theme.amber);
        }
    }

    /**
     * Slot i is active when controllerSlot equals i + 1; null entries are skipped, so a call
     * before the buttons exist does nothing for them.
     */
    public final void updateSlotHighlights() {
        for (int i = 0; i < slotViews.length; i++) {
            TextView slot = slotViews[i];
            if (slot == null) continue;
            boolean active = controllerSlot == i + 1;
            GradientDrawable plate = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ active ? Theme.gold : Theme.shadowDark,
                           active ? Theme.crimson : Theme.shadowDeep });
            plate.setCornerRadius(dp(8));
            // The active slot gets a 2 dp fully opaque outline, and the other slot a 1 dp
            // translucent one.
            plate.setStroke(Math.max(1, dp(active ? 2 : 1)),
                active ? 0xFFD9B15C : 0x88D9B15C);
            slot.setBackground(plate);
        }
    }

    public final void refreshControllerStatus() {
        // list the names of connected physical gamepads; getDevice may return null
        StringBuilder names = new StringBuilder();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // A device needs every SOURCE_GAMEPAD bit and must not be virtual to be listed.
            if (device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                && !device.isVirtual()) {
                if (names.length() > 0) names.append(", ");
                names.append(device.getName());
            }
        }
        // An empty builder means no matching device, which selects the connection prompt.
        statusView.setText(names.length() == 0
            ? "No controller connected. Connect one by cable or Bluetooth."
            : "Controller: " + names);
    }

    // cancels any pending timeout and pulse animation before selecting the new action
    public final void selectAction(String actionId) {
        // The old timeout is removed first so it cannot fire against the new selection.
        rootFrame.removeCallbacks(hideRunnable);
        Animator running = pressAnimator;
        if (running != null) { running.cancel(); pressAnimator = null; }
        // deselect previously
        if (pendingAction != null) {
            LinearLayout old = tiles.get(pendingAction);
            old.setBackground(new RoundedTrackDrawable(density, false));
            // Cancelling leaves the scale wherever the pulse stopped, so it is reset to 1 by hand.
            old.setScaleX(1f); old.setScaleY(1f);
            // Restores the old tile's hint, which was overwritten with the press prompt.
            refreshLabels();
        }
        pendingAction = actionId;
        // Passing null only clears the selection and restores the general hint.
        if (actionId == null) {
            hintView.setText("Tap an action, then press the controller button to assign to it.");
            return;
        }
        // light up and pulse the tile while it's waiting for a button
        LinearLayout sel = tiles.get(actionId);
        sel.setBackground(new RoundedTrackDrawable(density, true));
        hintViews.get(actionId).setText("PRESS THE BUTTON\u2026");
        hintViews.get(actionId).setTextColor(Theme.ivory);
        // Grows the tile by 6% over 420 ms and shrinks it back in reverse, for a full cycle of 840
        // ms, until cancelled.
        pressAnimator = ObjectAnimator.ofPropertyValuesHolder(sel,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.06f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.06f));
        pressAnimator.setDuration(420);
        pressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pressAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pressAnimator.start();
        // name the action the way it's printed on the controller (e.g. "A / ✕")
        String display = actionId;
        for (String[] b : buttonDefs) {
            if (b[0].equals(actionId)) {
                // When both labels match, only one is shown: "up" gives "↑" while "a" gives "A /
                // ✕".
                display = b[1].equals(b[2]) ? b[1] : b[1] + " / " + b[2];
                break;
            }
        }
        hintView.setText("Now press the controller button for \"" + display + "\".");
        // run hideRunnable if no button arrives within 9 s
        rootFrame.postDelayed(hideRunnable, 9000);
    }

    /**
     * Size is in sp, so it follows the user's font scale; bold text uses the condensed sans
     * family.
     */
    public final TextView createText(String text, float sp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(bold ? Typeface.create("sans-serif-condensed", Typeface.BOLD) : Typeface.DEFAULT);
        return view;
    }

    /**
     * Index 0 is controller 1 and index 1 is controller 2, matching updateSlotHighlights.
     */
    public final TextView[] slotViews = new TextView[2];

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs and density must be set before loadBindings and any dp call below.
        prefs = getSharedPreferences("naruto", MODE_PRIVATE);
        density = getResources().getDisplayMetrics().density;
        loadBindings();

        rootFrame = new FrameLayout(this);
        // apply the saved skin before building the background
        Theme.applyTheme(prefs.getInt("menu_game_v2", Theme.THEME_WOOD) == Theme.THEME_MADARA ? Theme.THEME_MADARA : Theme.THEME_WOOD);
        int skin = Theme.themeId == Theme.THEME_MADARA ? 2 : 0;
        ParticleView stars = new ParticleView(this);
        stars.setTheme(skin);
        // Added first, so it is drawn behind all content.
        rootFrame.addView(stars, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);

        // --- header: title/status on the left, BACK on the right ---
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout headerText = new LinearLayout(this);
        headerText.setOrientation(LinearLayout.VERTICAL);
        TextView title = createText("CONTROLS", 24f, 0xFFFFE9EE, true);
        title.setLetterSpacing(0.16f);
        title.setShadowLayer(dp(9), 0, 0, Theme.ivory);
        headerText.addView(title);
        statusView = createText("", 11f, 0xFFFFB347, false);
        headerText.addView(statusView);
        // A zero width with weight 1 lets the text take the spare width and pushes BACK to the
        // right.
        header.addView(headerText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView back = createButton(true, "BACK", 0xFFFFEFE0);
        back.setOnClickListener(new MenuClickListener(this, 2));
        header.addView(back, new LinearLayout.LayoutParams(dp(110), dp(36)));
        header.setPadding(0, 0, 0, dp(6));
        column.addView(header);

        // --- controller slot selector ---
        LinearLayout mappingBar = new LinearLayout(this);
        mappingBar.setOrientation(LinearLayout.HORIZONTAL);
        mappingBar.setPadding(0, 0, 0, dp(6));
        String[] slotLabels = {"CONTROLLER 1", "CONTROLLER 2"};
        for (int i = 0; i < slotLabels.length; i++) {
            // A one-based slot number, matching controllerSlot.
            final int targetSlot = i + 1;
            TextView slot = createButton(false, slotLabels[i], 0xFFEDE3D0);
            slot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            slot.setOnClickListener(new MapTabClickListener(this, targetSlot));
            slotViews[i] = slot;
            LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(0, dp(32), 1);
            // Adds a gap after each button except the last.
            slotParams.rightMargin = i < slotLabels.length - 1 ? dp(6) : 0;
            mappingBar.addView(slot, slotParams);
        }
        // Runs after both buttons are stored, so each gets its plate.
        updateSlotHighlights();
        column.addView(mappingBar);

        // --- action grid: 4x4 tiles in buttonDefs order ---
        LinearLayout grid = new LinearLayout(this);
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 4; col++) {
                // For example, row 2, column 1 is index 9, the "down" action.
                final String[] b = buttonDefs[row * 4 + col];
                final String actionId = b[0];

                LinearLayout tile = new LinearLayout(this);
                tile.setOrientation(LinearLayout.VERTICAL);
                tile.setGravity(Gravity.CENTER);
                tile.setPadding(dp(6), dp(4), dp(6), dp(4));
                tile.setBackground(new RoundedTrackDrawable(density, false));

                // A middle dot separates differing labels, e.g. "A  ·  ✕"; equal labels such as
                // arrows appear once.
                String name = b[1].equals(b[2]) ? b[1] : b[1] + "  \u00b7  " + b[2];
                TextView nameView = createText(name, 15f, 0xFFFFF4EA, true);
                nameView.setGravity(Gravity.CENTER);
                tile.addView(nameView);

                TextView hint = createText("", 11f, 0xFFFFB347, false);
                hint.setGravity(Gravity.CENTER);
                // Keeps long button names from growing the tile.
                hint.setMaxLines(1);
                tile.addView(hint);

                tile.setOnClickListener(new ClickAction(this, actionId, 0));

                // These maps are the only link from an action id to its views, used by
                // assignButton, selectAction and refreshLabels.
                tiles.put(actionId, tile);
                hintViews.put(actionId, hint);

                // Zero width with weight 1 gives four equal 66 dp tiles per row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(66), 1);
                params.rightMargin = col < 3 ? dp(6) : 0;
                rowLayout.addView(tile, params);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dp(6);
            grid.addView(rowLayout, rowParams);
        }
        column.addView(grid);

        hintView = createText("Tap an action, then press the controller button to assign to it.", 11f, 0xCCEDE3D0, false);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, dp(6), 0, 0);
        column.addView(hintView);

        ScaledFitLayout scaler = new ScaledFitLayout(this);
        scaler.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // inset the content from the screen edges
        FrameLayout.LayoutParams scalerParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scalerParams.setMargins(
            dp(40), dp(12), dp(28), dp(12));
        rootFrame.addView(scaler, scalerParams);

        // effects layer on top of the content
        accentView = new AccentView(this);
        accentView.setAccent(Theme.palettes[skin].highlightColor);
        rootFrame.addView(accentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(rootFrame);
        // Lets the content extend under the system bars, which are then hidden when an insets
        // controller is available.
        getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController insets = getWindow().getInsetsController();
        if (insets != null) {
            insets.hide(WindowInsets.Type.systemBars());
        }

        // Hint labels stay empty until this runs, after every tile exists.
        refreshLabels();
        refreshControllerStatus();
    }

    @Override public final void onDestroy() {
        // Stops a queued timeout from running after the activity is destroyed.
        rootFrame.removeCallbacks(hideRunnable);
        super.onDestroy();
    }
}
