package com.solsarex.port;

import app.ui.ClickAction;
import app.ui.ControllerHotplugListener;
import app.ui.EditorCallbackBridge;
import app.ui.EmblemOverlay;
import app.ui.MenuClickListener;
import app.ui.PrefsCallback;
import app.ui.ScaleOpacitySeekListener;
import app.ui.StatsOverlay;
import app.ui.StatsPoller;
import app.ui.SurfaceFrameRateCallback;
import app.ui.TouchControlsView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

// The game screen, in its own ":game" process: the engine draws into a SurfaceView, and the Java
// overlays sit on top (stats, shader progress, the Shadow emblem, the touch buttons and their editor).
public class NarutoActivity extends Activity {
    static {
        // The engine library is not part of this repo; without it every native call below throws
        // UnsatisfiedLinkError, which each caller catches.
        try { System.loadLibrary("naruto"); } catch (UnsatisfiedLinkError e) { Log.w("naruto", "engine: " + e.getMessage()); }
    }

    public static native void nativeStart(Surface surface, String gameDirectory, String module);
    public static native void nativeSetTouch(int x, int y, int w, int h, int cx, int cy, int flags);
    /** {done, total} of the shader precompile. */
    public static native int[] nativeShaderPrepare();
    /** [fps, cpu%, cpuMHz, gpu%, gpuMHz, scale, effective fps], as StatsOverlay reads them. */
    public static native float[] nativeStatsValues();
    public static native void nativeSetShowStats(boolean show);

    /** Frame rates for menu_screen_hz's choices; 0 leaves the rate to the system. */
    public static final float[] SCREEN_HZ = {0f, 60f, 90f, 120f};

    public SharedPreferences preferences;
    public float surfaceFrameRate;
    public float density;
    public FrameLayout root;
    public SurfaceView surfaceView;
    public TouchControlsView controls;
    public LinearLayout editorPanel;
    public TextView editorName;
    public SeekBar scaleBar, opacityBar;
    public TextView resetButton;
    public EmblemOverlay shadowPanel;
    public StatsOverlay statsView;
    public final Handler statsHandler = new Handler(Looper.getMainLooper());
    public LinearLayout preparePanel;
    public ProgressBar prepareBar;
    public TextView prepareCount;
    public boolean prepareSeen;
    public long prepareStarted;
    public ControllerHotplugListener hotplugListener;

    public final int dp(float v) { return Math.round(v * density); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("naruto", MODE_PRIVATE);
        density = getResources().getDisplayMetrics().density;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int hz = preferences.getInt("menu_screen_hz", 0);
        // Clamps the stored index to 0..3, so a stale or corrupt value still picks a rate: 7 gives
        // 120 Hz and -1 gives 0, which leaves the rate to the system.
        surfaceFrameRate = SCREEN_HZ[Math.max(0, Math.min(SCREEN_HZ.length - 1, hz))];

        root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceFrameRateCallback(this));
        root.addView(surfaceView);
        // This must come after surfaceView exists, since it sets that view's layout params. It
        // also writes menu_screen_v3 back, so every start rewrites the stored value.
        applyStretch(preferences.getInt("menu_screen_v3", 0) != 0);

        EditorCallbackBridge bridge = new EditorCallbackBridge(this);
        // Children are drawn in the order they are added. The engine surface sits at the bottom,
        // then the buttons, stats, shader progress, editor, and the emblem overlay on top.
        controls = new TouchControlsView(this, preferences);
        root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        statsView = new StatsOverlay(this, preferences);
        // Collapsed is 74x30 dp and expanded is 230x100 dp, both converted to pixels for this
        // density.
        FrameLayout.LayoutParams statsParams = new FrameLayout.LayoutParams(
            dp(statsView.collapsed ? 74 : 230), dp(statsView.collapsed ? 30 : 100));
        root.addView(statsView, statsParams);
        // The position is stored in pixels, so the dp(8) default is also a pixel value, for
        // example 22 at density 2.75.
        statsView.setX(preferences.getFloat("stats_x", dp(8)));
        statsView.setY(preferences.getFloat("stats_y", dp(8)));
        boolean showStats = preferences.getBoolean("menu_stats", true);
        try { nativeSetShowStats(showStats); } catch (UnsatisfiedLinkError ignored) {}
        // "--" everywhere until the engine reports, so the panel is there from the start. The poller
        // runs either way: "Show FPS" can turn the stats on later, and the engine then reports them.
        statsView.setValues(showStats ? new float[] {-1f, -1f, 0f, -1f, 0f} : null);
        // Mode 1 is the stats poller; mode 0 is the shader-progress one posted from
        // buildPreparePanel.
        statsHandler.post(new StatsPoller(this, 1));

        buildPreparePanel();
        // Must run after controls is built, because it reads controls.opacity for the initial bar
        // position.
        buildEditorPanel();

        shadowPanel = new EmblemOverlay(this, new PrefsCallback(this, 0), new PrefsCallback(this, 1), bridge, preferences);
        root.addView(shadowPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Set only once the emblem overlay exists, so the buttons' editor callbacks reach a
        // complete screen.
        controls.listener = bridge;

        setContentView(root);
        // Lets the layout run under the system bars, which are then hidden until the user swipes
        // them in.
        getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController insets = getWindow().getInsetsController();
        if (insets != null) {
            insets.hide(WindowInsets.Type.systemBars());
            insets.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        hotplugListener = new ControllerHotplugListener(this);
        // Device callbacks are delivered on the main thread through statsHandler, so they can
        // touch views directly.
        getSystemService(InputManager.class).registerInputDeviceListener(hotplugListener, statsHandler);
        // The listener only reports later changes, so a pad already connected at start is checked
        // here.
        updateControllerMode();
    }

    /** Called by the surface callback once the engine's surface exists. */
    public final void startEngine(Surface surface) {
        try {
            // Either extra is null if the launching intent did not set it.
            nativeStart(surface, getIntent().getStringExtra("gameDirectory"), getIntent().getStringExtra("module"));
        } catch (UnsatisfiedLinkError ignored) { /* no engine library in this build */ }
    }

    public final void buildPreparePanel() {
        preparePanel = new LinearLayout(this);
        preparePanel.setOrientation(LinearLayout.VERTICAL);
        preparePanel.setPadding(dp(14), dp(10), dp(14), dp(10));
        preparePanel.setBackgroundColor(0xCC0B0812);
        TextView title = new TextView(this);
        title.setText("Preparing shaders\u2026");
        title.setTextColor(0xFFFFFFFF);
        preparePanel.addView(title);
        prepareBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        preparePanel.addView(prepareBar, new LinearLayout.LayoutParams(dp(240), LinearLayout.LayoutParams.WRAP_CONTENT));
        prepareCount = new TextView(this);
        prepareCount.setTextColor(0xFFCDBFA5);
        preparePanel.addView(prepareCount);
        preparePanel.setVisibility(View.GONE);
        // -2 is WRAP_CONTENT in both directions.
        root.addView(preparePanel, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // StatsPoller 0 gives up 20 s after this if the engine never starts a precompile.
        prepareStarted = SystemClock.uptimeMillis();
        statsHandler.post(new StatsPoller(this, 0));
    }

    public final void buildEditorPanel() {
        editorPanel = new LinearLayout(this);
        editorPanel.setOrientation(LinearLayout.VERTICAL);
        editorPanel.setPadding(dp(12), dp(8), dp(12), dp(8));
        editorPanel.setBackgroundColor(0xE61D1826);
        // The panel takes its own taps, so they never reach the buttons layer below and drop the pick.
        editorPanel.setClickable(true);
        editorName = label("Tap a button to edit it");
        editorPanel.addView(editorName);
        scaleBar = seekRow("Size", 0);
        opacityBar = seekRow("Opacity", 1);
        // The bar maps opacity 0.15..1.15 onto 0..100. For example, opacity 0.75 sets progress 60.
        opacityBar.setProgress(Math.round((controls.opacity - 0.15f) * 100));
        LinearLayout actions = new LinearLayout(this);
        TextView done = label("DONE");
        done.setOnClickListener(new MenuClickListener(this, 0));
        resetButton = label("RESET");
        resetButton.setOnClickListener(new MenuClickListener(this, 1));
        actions.addView(done, new LinearLayout.LayoutParams(0, dp(40), 1));
        actions.addView(resetButton, new LinearLayout.LayoutParams(0, dp(40), 1));
        editorPanel.addView(actions);
        editorPanel.setVisibility(View.GONE);
        root.addView(editorPanel, new FrameLayout.LayoutParams(dp(300), -2, Gravity.CENTER));
    }

    public final TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** A "- bar +" row; the bar runs 0..100 and its listener applies the value. */
    public final SeekBar seekRow(String name, int mode) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(label(name), new LinearLayout.LayoutParams(dp(60), LinearLayout.LayoutParams.WRAP_CONTENT));
        SeekBar bar = new SeekBar(this);
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(new ScaleOpacitySeekListener(this, mode));
        TextView minus = label("\u2212");
        // The tag is the step that adjustSeekBar adds; it must stay an Integer because it is cast
        // there.
        minus.setTag(-5);
        minus.setOnClickListener(new ClickAction(this, bar, 2));
        TextView plus = label("+");
        plus.setTag(5);
        plus.setOnClickListener(new ClickAction(this, bar, 2));
        row.addView(minus, new LinearLayout.LayoutParams(dp(36), dp(36)));
        row.addView(bar, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(plus, new LinearLayout.LayoutParams(dp(36), dp(36)));
        editorPanel.addView(row);
        return bar;
    }

    /** Touch buttons hide while a physical gamepad is connected, unless "Touch + controller" is on. */
    public final void updateControllerMode() {
        boolean pad = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // SOURCE_GAMEPAD spans several bits, so all of them must be present; virtual devices
            // never count as a pad.
            if (device != null && !device.isVirtual()
                && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) pad = true;
        }
        // Edit mode keeps the buttons visible even with a pad connected, otherwise they could not
        // be edited.
        boolean show = !pad || preferences.getBoolean("touch_with_controller", false) || controls.editMode;
        controls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** From the editor: the picked button's name and scale, whether one is picked, and whether the layout differs from the default. */
    public final void updateEditorPanel(String name, float scale, boolean picked, boolean changed) {
        editorName.setText(picked ? name : "Tap a button to edit it");
        // Scale 0.5 maps to 0, 1.0 to 50 and 1.5 to 100. SeekBar clamps anything outside 0..100.
        scaleBar.setProgress(Math.round((scale - 0.5f) * 100));
        // Size is for the picked button only; opacity applies to every button, so it stays enabled.
        scaleBar.setEnabled(picked);
        resetButton.setEnabled(changed);
        resetButton.setAlpha(changed ? 1f : 0.4f);
    }

    /** Saves menu_screen_v3 (1 = stretch) and lays the surface out full-screen or as a centred 16:9 box. */
    public final void applyStretch(boolean stretch) {
        preferences.edit().putInt("menu_screen_v3", stretch ? 1 : 0).apply();
        DisplayMetrics m = getResources().getDisplayMetrics();
        int w = m.widthPixels, h = m.heightPixels;
        if (!stretch) {
            // Integer math on 2400x1080 gives w = min(2400, 1920) = 1920 and h = 1080, so the
            // picture is pillarboxed. On 1080x2400 it gives w = 1080 and h = 607.
            w = Math.min(w, h * 16 / 9);
            h = w * 9 / 16;
        }
        surfaceView.setLayoutParams(stretch ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            : new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
    }

    // DONE: leave edit mode; the layout is already kept.
    public static void onPrimaryButtonClick(NarutoActivity activity, View v) {
        activity.controls.setEditMode(false);
        activity.updateControllerMode();
    }

    // RESET: back to the default layout.
    public static void onSecondaryButtonClick(NarutoActivity activity, View v) {
        activity.controls.resetLayout();
    }

    // -/+ beside a bar: one step (the button's tag), applied as the user's own move would be.
    public static void adjustSeekBar(NarutoActivity activity, SeekBar bar, View button) {
        // Size is disabled while no button is picked, so its -/+ must not move it either.
        if (!bar.isEnabled()) return;
        // setProgress clamps to 0..100, so repeated presses stop at the ends.
        bar.setProgress(bar.getProgress() + (Integer) button.getTag());
        // Programmatic setProgress reports fromUser=false to the bar's listener, so a listener is
        // called here with true. Mode 0 is scale and 1 is opacity, as in seekRow.
        new ScaleOpacitySeekListener(activity, bar == activity.scaleBar ? 0 : 1).onProgressChanged(bar, bar.getProgress(), true);
    }

    @Override public void onDestroy() {
        // Unregister first, so no device callback arrives once posted work is cleared.
        getSystemService(InputManager.class).unregisterInputDeviceListener(hotplugListener);
        // Drops pending poller posts so they never touch views after destruction.
        statsHandler.removeCallbacksAndMessages(null);
        shadowPanel.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
