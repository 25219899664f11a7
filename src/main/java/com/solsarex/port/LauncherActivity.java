/*
 * Runs the launcher screen. onCreate loads the "naruto" prefs and the density, applies a theme and
 * builds every view through buildScreen. It then schedules the ticker and starts two StepTask
 * threads and the update check. Each settings row gets its current value from setting, which falls
 * back to the SETTINGS defaults; writeConfig turns that same table into naruto.cfg. The label
 * refresh methods read driver, DLC and save state from SaveFiles. onActivityResult takes the
 * picker results and does the driver and save work on new threads, posting each outcome back to
 * the UI thread.
 */
package com.solsarex.port;

import app.ui.ActionClickListener;
import app.ui.ActionRunnable;
import app.ui.AnimatedBackgroundView;
import app.ui.AnimatedTitleView;
import app.ui.AnimatedValueListener;
import app.ui.BackgroundTask;
import app.ui.ClickAction;
import app.ui.DeferredAction;
import app.ui.DelayedTask;
import app.ui.DriverEntry;
import app.ui.EmblemView;
import app.ui.HexagonDrawable;
import app.ui.ImportResult;
import app.ui.MenuItemClickListener;
import app.ui.OptionSelectListener;
import app.ui.PressScaleListener;
import app.ui.PressScaleTouchListener;
import app.ui.SaveFiles;
import app.ui.SegmentedControl;
import app.ui.StepTask;
import app.ui.Theme;
import app.ui.ToggleListener;
import app.ui.ToggleSwitchView;
import app.ui.UpdateManager;
import app.ui.ValueSelectListener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsarex.storm4mod.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// The launcher: settings on the right, the game's title, the ring and PLAY on the left. Every
// setting is kept in the "naruto" prefs and written to naruto.cfg before PLAY, because the game
// runs in its own process and reads the file, not these prefs.
public class LauncherActivity extends Activity {
    /**
     * shareLog builds every log Uri under this authority, so it has to match the authority the log
     * provider is declared with, or the receiving app cannot open the Uris.
     */
    public static final String LOG_AUTHORITY = "com.solsarex.storm4mod.logs";
    /** The releases repository that the update check asks. */
    public static final String RELEASES_REPO = "solsarex/storm4mod";
    /**
     * onActivityResult tells the pickers apart by these codes. DialogActionListener also starts
     * the save picker with REQUEST_SAVE, so that result lands in the same branch.
     */
    public static final int REQUEST_FOLDER = 1, REQUEST_DRIVER = 2, REQUEST_SAVE = 3;

    /**
     * Each index refers to the same choice here, in RESOLUTION_DESCRIPTIONS and in
     * MAP_INDEX_ORDER. The saved menu_resolution_v4 is that index, so its default 3 is 720p.
     */
    public static final String[] RESOLUTION_LABELS = {"360p", "480p", "540p", "720p", "900p", "1080p", "1440p"};
    public static final String[] RESOLUTION_DESCRIPTIONS = {
        "360p: half of the console's 720p; the lightest load, for weak phones.",
        "480p: light load, a soft picture.",
        "540p: a balance for mid-range phones.",
        "720p: the console's own resolution (default).",
        "900p: sharper than the console; needs a strong GPU.",
        "1080p: full HD; for high-end phones only.",
        "1440p: maximum detail; heavy even on flagships.",
    };
    /** The overlay frame shown for each resolution choice. */
    public static final int[] MAP_INDEX_ORDER = {11, 12, 13, 3, 4, 9, 17};
    /**
     * Index i describes FRAME GEN choice i, in the order of the four labels buildScreen gives that
     * row, so the order and length of this array must stay in step with those labels.
     */
    public static final String[] FRAMEGEN_DESCRIPTIONS = {
        "Frame generation off: only the frames the game renders.",
        "Frame generation 2x: one generated frame between each pair.",
        "Frame generation 3x: two generated frames; smoother, more latency.",
        "Frame generation 4x: three generated frames; for high refresh screens.",
    };
    public static final String[] FRAMEGEN_MODE_DESCRIPTIONS = {
        "Quality: motion is estimated in full detail.",
        "Performance: cheaper motion estimation, fewer artifacts under load.",
    };
    public static final String[] HZ_DESCRIPTIONS = {
        "Screen refresh: the phone decides.",
        "Screen refresh 60 Hz.",
        "Screen refresh 90 Hz.",
        "Screen refresh 120 Hz: smoothest with frame generation.",
    };
    /**
     * These are the caps FPS LIMIT offers, and buildScreen turns each one into a label such as "30
     * FPS". The saved menu_fps is an index into this array, so its default 2 selects 30.
     */
    public static final int[] FPS_OPTIONS_SHORT = {20, 24, 30};
    public static final String[] SCREEN_DESCRIPTIONS = {
        "16:9 screen: the full picture at its correct aspect ratio, with black bars.",
        "Stretched screen: the picture fills the whole screen.",
    };
    public static final String[] ANTIALIAS_DESCRIPTIONS = {
        "Antialiasing off: sharpest and lightest.",
        "FXAA: smooths jagged edges at little cost.",
        "FXAA extreme: smoothest edges, slightly blurrier.",
    };
    public static final String[] UPSCALING_DESCRIPTIONS = {
        "Bilinear upscaling: plain and light.",
        "FSR upscaling: sharper edges when the resolution is below the screen's.",
    };
    /** The game's module names; index 1 is the one the game starts from. */
    public static final String[] MODULE_NAMES = {"default.xexp", "default.xex"};
    /** Every setting and its default, in the order naruto.cfg lists them. */
    public static final Object[][] SETTINGS = {
        {"menu_game_v2", 0}, {"menu_resolution_v4", 3}, {"menu_sharpness", 0}, {"menu_framegen", 0},
        {"menu_framegen_mode", 0}, {"menu_screen_hz", 0}, {"menu_fps", 2}, {"menu_screen_v3", 0},
        {"menu_antialiasing", 0}, {"menu_upscaling", 0}, {"menu_ptbr", false}, {"menu_stats", true},
        {"menu_performance", false}, {"gpu_driver", ""},
    };

    /**
     * This handler runs on the main looper. onCreate posts the ticker on it and onDestroy removes
     * it, so a pending ticker is dropped when the activity is destroyed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelayedTask ticker = new DelayedTask(this, 0);
    public SharedPreferences prefs;
    public float density;
    public FrameLayout root;
    public AnimatedBackgroundView renderView;
    public EmblemView ringView;
    public TextView playButton;
    public HexagonDrawable playBackground;
    public ValueAnimator glowAnimator;
    /**
     * The overlay view is recreated by each buildScreen, and positionOverlay moves it, crops it
     * and shows it.
     */
    public ImageView overlayView;
    /**
     * This is the 1-based frame row last shown, kept within 1 to 18 by positionOverlay.
     */
    public int overlayRow;
    /**
     * Every buildScreen replaces these views, so after a game switch they point at the new
     * screen's views.
     */
    public TextView warningView, gpuDriverLabel, dlcLabel, saveLabel;
    /**
     * This stays null when no bundled save exists, and updateSaveInfo checks for that before
     * syncing the switch.
     */
    public ToggleSwitchView bundledSaveToggle;

    /**
     * The value is rounded to whole pixels. At density 2.75, dp(24) is 66, and dp(3) is 8.25,
     * which rounds to 8.
     */
    public final int dp(float v) { return Math.round(v * density); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("naruto", MODE_PRIVATE);
        // Density has to be set before buildScreen, because every dp call inside it depends on
        // this value.
        density = getResources().getDisplayMetrics().density;
        // Any saved game index other than THEME_MADARA falls back to THEME_WOOD, so an unexpected
        // value still gets a theme.
        Theme.applyTheme(prefs.getInt("menu_game_v2", Theme.THEME_WOOD) == Theme.THEME_MADARA ? Theme.THEME_MADARA : Theme.THEME_WOOD);
        buildScreen();
        // The content is laid out under the system bars and the bars are hidden, which gives the
        // launcher the full screen. The insets controller is checked for null before use.
        getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController insets = getWindow().getInsetsController();
        if (insets != null) insets.hide(WindowInsets.Type.systemBars());
        handler.postDelayed(ticker, 6500);
        // The two StepTask runs and the update check each get their own thread, so none of them
        // holds up the UI thread while the screen starts.
        new Thread(new StepTask(this, 0)).start();
        new Thread(new StepTask(this, 1)).start();
        new Thread(new ActionRunnable(4, new UpdateManager(this, "1.1.11"))).start();
    }

    @Override public void onDestroy() {
        handler.removeCallbacks(ticker);
        // The glow animation repeats without end, so it is cancelled here to stop its updates once
        // the activity is destroyed.
        if (glowAnimator != null) glowAnimator.cancel();
        super.onDestroy();
    }

    /** Builds the whole screen in the current theme; run again when another game is chosen. */
    public final void buildScreen() {
        // A rebuild makes a new PLAY button and a new glow animator, so the old animator is
        // cancelled first. Otherwise it would keep running alongside the new one.
        if (glowAnimator != null) glowAnimator.cancel();
        // Every view is created fresh on each call, and setContentView at the end swaps out the
        // old tree.
        root = new FrameLayout(this);
        renderView = new AnimatedBackgroundView(this);
        root.addView(renderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout columns = new LinearLayout(this);
        columns.setPadding(dp(24), dp(12), dp(24), dp(12));
        root.addView(columns, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // --- left: title, ring and PLAY, status, links ---
        LinearLayout left = new LinearLayout(this);
        left.setOrientation(LinearLayout.VERTICAL);
        left.setGravity(Gravity.CENTER_HORIZONTAL);
        left.addView(new AnimatedTitleView(this));
        LinearLayout playRow = new LinearLayout(this);
        playRow.setGravity(Gravity.CENTER_VERTICAL);
        ringView = new EmblemView(this);
        playRow.addView(ringView, new LinearLayout.LayoutParams(dp(96), dp(96)));
        playBackground = new HexagonDrawable(density);
        playButton = text("PLAY", 22f, 0xFFFFF4EA);
        playButton.setGravity(Gravity.CENTER);
        playButton.setBackground(playBackground);
        playButton.setOnTouchListener(new PressScaleListener(this));
        playButton.setOnClickListener(new ActionClickListener(this, 0));
        playRow.addView(playButton, new LinearLayout.LayoutParams(dp(200), dp(76)));
        left.addView(playRow);
        // The glow swings from 0.2 to 1 and back every 1.6 s. Each frame's value goes to
        // AnimatedValueListener kind 0.
        glowAnimator = ValueAnimator.ofFloat(0.2f, 1f);
        glowAnimator.setDuration(1600);
        glowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        glowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        glowAnimator.addUpdateListener(new AnimatedValueListener(this, 0));
        glowAnimator.start();
        warningView = text("", 12f, Theme.lineLight);
        warningView.setGravity(Gravity.CENTER);
        warningView.setPadding(0, dp(8), 0, dp(8));
        left.addView(warningView);
        LinearLayout links = new LinearLayout(this);
        String[] linkNames = {"GAME FOLDER", "CONTROLS", "LICENSES", "SHARE LOGS", "YOUTUBE", "TELEGRAM"};
        // Here is how index maps to action code. GAME FOLDER (index 0) sends code 1, and YOUTUBE
        // (index 4) sends code 4. Index 1 is handled by its own lambda and never reaches
        // ActionClickListener.
        for (int i = 0; i < linkNames.length; i++) {
            TextView link = button(linkNames[i]);
            // ActionClickListener's codes skip CONTROLS, which opens the mapping screen.
            int action = i == 0 ? 1 : i;
            if (i == 1) link.setOnClickListener(v -> startActivity(new Intent(this, ControllerMapActivity.class)));
            else link.setOnClickListener(new ActionClickListener(this, action));
            // Zero width with weight 1 splits the row evenly between the six links.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(32), 1);
            params.rightMargin = dp(4);
            links.addView(link, params);
        }
        left.addView(links);
        columns.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // --- right: the settings ---
        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        // The game picker skips OptionSelectListener. Picking a game goes to selectGame, which
        // rebuilds the whole screen in that game's theme.
        SegmentedControl game = segments(options, "GAME", new String[] {"STORM CONNECTIONS", "STORM 4 MOD"}, "menu_game_v2");
        game.setListener(this::selectGame);
        SegmentedControl c;
        c = segments(options, "RESOLUTION", RESOLUTION_LABELS, "menu_resolution_v4");
        // c.getParent() is the row that segments built, so the listener gets that row. The last
        // argument is the option kind, numbered 0 to 6 down the list.
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 0));
        c = segments(options, "SHARPNESS", new String[] {"OFF", "LOW", "MEDIUM", "HIGH"}, "menu_sharpness");
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 1));
        c = segments(options, "FRAME GEN", new String[] {"OFF", "2X", "3X", "4X"}, "menu_framegen");
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 2));
        c = segments(options, "FRAME GEN MODE", new String[] {"QUALITY", "PERFORMANCE"}, "menu_framegen_mode");
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 3));
        c = segments(options, "REFRESH", new String[] {"AUTO", "60 HZ", "90 HZ", "120 HZ"}, "menu_screen_hz");
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 4));
        String[] fps = new String[FPS_OPTIONS_SHORT.length];
        for (int i = 0; i < fps.length; i++) fps[i] = FPS_OPTIONS_SHORT[i] + " FPS";
        c = segments(options, "FPS LIMIT", fps, "menu_fps");
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 5));
        c = segments(options, "SCREEN", new String[] {"16:9", "STRETCH"}, "menu_screen_v3");
        c.setListener(new OptionSelectListener(this, c, (LinearLayout) c.getParent(), 6));
        c = segments(options, "ANTIALIASING", new String[] {"OFF", "FXAA", "FXAA EXTREME"}, "menu_antialiasing");
        // ValueSelectListener receives one int per label, given in label order.
        c.setListener(new ValueSelectListener(this, c, new int[] {11, 3, 17}, (LinearLayout) c.getParent(), 0));
        c = segments(options, "UPSCALING", new String[] {"BILINEAR", "FSR"}, "menu_upscaling");
        c.setListener(new ValueSelectListener(this, c, new int[] {12, 4}, (LinearLayout) c.getParent(), 1));
        // The kinds 0, 1 and 3 here, and 2 for the save switch, are how ToggleListener tells the
        // switch rows apart. They do not follow the order on screen.
        options.addView(toggle("PT-BR", "menu_ptbr", 0));
        options.addView(toggle("FPS PANEL", "menu_stats", 1));
        options.addView(toggle("PERFORMANCE MODE", "menu_performance", 3));
        // The 100% SAVE row exists only when SaveFiles reports a bundled save. Its key is null, so
        // its state comes from updateSaveInfo rather than from prefs.
        if (SaveFiles.hasBundledSave(this)) {
            LinearLayout row = toggle("100% SAVE", null, 2);
            // Child 1 is the switch, because row adds the title first and the control second.
            bundledSaveToggle = (ToggleSwitchView) row.getChildAt(1);
            options.addView(row);
        } else {
            // The field is cleared on a rebuild without a bundled save, so updateSaveInfo never
            // syncs a switch left over from an older screen.
            bundledSaveToggle = null;
        }
        gpuDriverLabel = menuRow(options, 0);
        dlcLabel = menuRow(options, 1);
        saveLabel = menuRow(options, 2);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(options);
        // The settings column gets weight 1.3 against 1 for the left column, which is about 57% of
        // the width.
        columns.addView(scroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.3f));

        // The overlay sprite: one 48 dp frame of the sheet at a time, moved under the last choice.
        overlayView = new ImageView(this);
        overlayView.setImageResource(R.drawable.overlay_sprites);
        // The MATRIX scale type lets positionOverlay show a single frame of the sprite sheet
        // through its own image matrix.
        overlayView.setScaleType(ImageView.ScaleType.MATRIX);
        // The overlay stays invisible until positionOverlay shows it.
        overlayView.setVisibility(View.INVISIBLE);
        root.addView(overlayView, new FrameLayout.LayoutParams(dp(48), dp(48)));
        setContentView(root);

        // These calls fill the labels and the switch just created, so they must run after the
        // views exist.
        refreshGpuDriverLabel();
        refreshDlcStatus();
        updateSaveInfo();
    }

    /** The game selector: saves the choice and rebuilds the screen in that game's theme. */
    public final void selectGame(int index) {
        // The choice is saved before the rebuild, because segments reads every selection back
        // through setting while buildScreen runs.
        prefs.edit().putInt("menu_game_v2", index).apply();
        Theme.applyTheme(index);
        buildScreen();
    }

    /** A setting's saved value, or its default from SETTINGS. */
    public final Object setting(String key) {
        // getAll returns the value with whatever type it was stored as. A listed key with nothing
        // saved gives its default, so an unsaved menu_fps gives 2. A key not in SETTINGS gives
        // whatever is saved, or null.
        Object saved = prefs.getAll().get(key);
        for (Object[] s : SETTINGS) if (s[0].equals(key)) return saved != null ? saved : s[1];
        return saved;
    }

    public final TextView text(String value, float sp, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        // Sizes are given in sp, so the text follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        return view;
    }

    public final TextView button(String value) {
        TextView view = text(value, 11f, 0xFFEDE3D0);
        view.setGravity(Gravity.CENTER);
        GradientDrawable plate = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {Theme.shadowDark, Theme.shadowDeep});
        plate.setCornerRadius(dp(8));
        // The stroke is at least 1 px even when dp(1) rounds to 0, which happens at densities
        // below 0.5.
        plate.setStroke(Math.max(1, dp(1)), 0x88D9B15C);
        view.setBackground(plate);
        view.setOnTouchListener(new PressScaleTouchListener(0));
        return view;
    }

    /** An option row: its title, then the control; the row is what enlargeView pops. */
    public final LinearLayout row(String title, View control, int controlWidth, float weight) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(3), 0, dp(3));
        row.addView(text(title, 12f, Theme.lineLight), new LinearLayout.LayoutParams(dp(120), LinearLayout.LayoutParams.WRAP_CONTENT));
        // -2 is WRAP_CONTENT. Width 0 with weight 1 makes the control fill what the 120 dp title
        // leaves. Width -2 with weight 0 keeps the control at its own size.
        row.addView(control, new LinearLayout.LayoutParams(controlWidth, -2, weight));
        return row;
    }

    /** A segmented row added to options, on the setting's saved value; the caller sets its listener. */
    public final SegmentedControl segments(LinearLayout options, String title, String[] labels, String key) {
        // The saved or default value is unboxed as the control's starting index.
        SegmentedControl control = new SegmentedControl(this, labels, null, (Integer) setting(key));
        control.setCompact(true);
        options.addView(row(title, control, 0, 1));
        return control;
    }

    /** A switch row; key null means the switch saves nothing itself (the bundled save). */
    public final LinearLayout toggle(String title, String key, int kind) {
        // A null key starts the switch off, and updateSaveInfo then sets it from the marker file.
        // A switch with a key starts from its saved or default Boolean.
        ToggleSwitchView toggle = new ToggleSwitchView(this, key != null && (Boolean) setting(key));
        LinearLayout row = row(title, toggle, -2, 0);
        // The listener is attached after the row exists, because ToggleListener is given the row
        // as well.
        toggle.listener = new ToggleListener(this, toggle, row, kind);
        return row;
    }

    /** GPU driver (0), DLC (1) and import save (2): a tappable line that also shows the current state. */
    public final TextView menuRow(LinearLayout options, int action) {
        // The label starts empty. refreshGpuDriverLabel, refreshDlcStatus and updateSaveInfo fill
        // in its text at the end of buildScreen.
        TextView label = text("", 13f, Theme.amber);
        label.setPadding(dp(4), dp(8), dp(4), dp(8));
        label.setOnClickListener(new MenuItemClickListener(this, label, action));
        options.addView(label);
        return label;
    }

    /** A short pop of a row; ActionRunnable 1 brings it back. */
    public static void enlargeView(LinearLayout layout) {
        // The row grows to 103% over 110 ms, and ActionRunnable kind 1 runs on this row once that
        // animation ends.
        layout.animate().scaleX(1.03f).scaleY(1.03f).setDuration(110).withEndAction(new ActionRunnable(1, layout)).start();
    }

    /** Moves the overlay sprite under that fraction of the view's width and shows frame row (1-18). */
    public final void positionOverlay(View view, float fraction, int row) {
        // Rows outside 1 to 18 are clamped, so 0 shows frame 1 and 20 shows frame 18.
        overlayRow = Math.max(1, Math.min(18, row));
        // Both positions are in window coordinates, and their difference is the view's offset
        // inside root, which is where the overlay is placed.
        int[] at = new int[2], base = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(base);
        // dp(24) is half of the 48 dp sprite, so the sprite is centred on the fraction point and
        // sits just below the view.
        overlayView.setX(at[0] - base[0] + view.getWidth() * fraction - dp(24));
        overlayView.setY(at[1] - base[1] + view.getHeight());
        // The sheet is one frame wide, frames stacked top to bottom.
        float frame = overlayView.getDrawable().getIntrinsicWidth();
        Matrix shift = new Matrix();
        // The scale fits one frame's width into 48 dp. preTranslate shifts the sheet before
        // scaling, and each frame's height is taken as its width. So row 3 moves the sheet up by 2
        // frames.
        shift.setScale(dp(48) / frame, dp(48) / frame);
        shift.preTranslate(0, -(overlayRow - 1) * frame);
        overlayView.setImageMatrix(shift);
        overlayView.setVisibility(View.VISIBLE);
    }

    public final void showWarning(String text) {
        warningView.setText(text);
    }

    public final AlertDialog.Builder createDialogBuilder() {
        // Every dialog of the launcher uses this device-default alert theme.
        return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
    }

    public final void refreshDlcStatus() {
        // An empty list reads as not installed. Otherwise the names are joined, so two DLCs give
        // "DLC: 2 installed (a, b)".
        ArrayList<String> names = SaveFiles.listDlcNames(this);
        dlcLabel.setText(names.isEmpty() ? "DLC: not installed (tap to install from the game folder)"
            : "DLC: " + names.size() + " installed (" + String.join(", ", names) + ")");
    }

    public final void refreshGpuDriverLabel() {
        String selected = prefs.getString("gpu_driver", "");
        // An empty preference means the system driver. When readDriverMeta gives null, the label
        // also reads System, while the preference keeps the folder name.
        DriverEntry entry = selected.isEmpty() ? null : SaveFiles.readDriverMeta(new File(SaveFiles.getDriversDir(this), selected));
        gpuDriverLabel.setText("GPU driver: " + (entry != null ? entry.displayName() : "System (phone default)"));
    }

    public final void setGpuDriver(String fileName) {
        // apply updates the in-memory prefs at once, so the refreshed label already shows the new
        // driver.
        prefs.edit().putString("gpu_driver", fileName).apply();
        refreshGpuDriverLabel();
    }

    /** The current save's display name, size and date, and the bundled-save switch as the marker says. */
    public final void updateSaveInfo() {
        File save = SaveFiles.findSaveFile(this);
        if (save == null) {
            saveLabel.setText("Save: none yet (tap to import one)");
        } else {
            File dir = SaveFiles.getSaveDir(this);
            // The display name lives in a sibling file named after the save directory plus
            // ".name", encoded as UTF-16LE. If that file is absent, the save's own file name is
            // shown.
            File nameFile = new File(dir.getParentFile(), dir.getName() + ".name");
            String name = save.getName();
            try {
                if (nameFile.isFile()) name = new String(SaveFiles.readFileBytes(nameFile), StandardCharsets.UTF_16LE);
            } catch (IOException ignored) { /* the file name stands in */ }
            // Size is shown in whole KB, rounded down, so 1536000 bytes shows as 1500 KB.
            saveLabel.setText(String.format(Locale.ROOT, "Save: %s \u00b7 %d KB \u00b7 %s", name, save.length() / 1024,
                new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date(save.lastModified()))));
        }
        // setOn does not call the listener, so syncing the switch with the marker file here starts
        // neither an install nor a restore.
        if (bundledSaveToggle != null) bundledSaveToggle.setOn(SaveFiles.getActiveMarker(this).isFile());
    }

    /** Installs the game folder's DLC first when none of the current game's is installed. */
    public final void ensureDlcThenRun(Runnable next) {
        // This runs only when a game folder has been chosen and no DLC is listed. Otherwise next
        // runs at once on the calling thread. BackgroundTask kind 1 takes next with it onto the
        // new thread.
        if (prefs.getString("gameDirectory", null) != null && SaveFiles.listDlcNames(this).isEmpty()) {
            showWarning("Installing DLC\u2026");
            new Thread(new BackgroundTask(this, next, 1)).start();
        } else {
            next.run();
        }
    }

    /** Writes every setting as "key = value" into naruto.cfg in the external files dir, where the game reads them. */
    public final void writeConfig() {
        StringBuilder sb = new StringBuilder();
        // Each value comes through setting, so unsaved keys are written with their defaults. An
        // unset driver writes "gpu_driver = " with nothing after it.
        for (Object[] s : SETTINGS) sb.append(s[0]).append(" = ").append(setting((String) s[0])).append('\n');
        // The file is rewritten in full each time. A failed write only shows a warning.
        try (OutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), "naruto.cfg"))) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            showWarning("Could not write the settings: " + e.getMessage());
        }
    }

    /** 1 when the folder holds the game module that PLAY starts, else 0. */
    public static int classifyGameFolder(String path) {
        // A null path, which onActivityResult passes for folders outside primary storage, counts
        // as 0.
        return path != null && new File(path, MODULE_NAMES[1]).isFile() ? 1 : 0;
    }

    /** Asks for all-files access first; with it, lets the user pick the game folder. */
    public final void requestStorageAccess() {
        // Without all-files access, this call only opens the settings page. It has to be called
        // again once access is granted before the folder picker appears.
        if (!Environment.isExternalStorageManager()) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName())));
            showWarning("Allow access to all files, then choose the game folder.");
        } else {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
        }
    }

    /** True when this device cannot run the game: it lacks Vulkan 1.1 hardware. Worked out once and kept. */
    public final boolean loadCompatibilityCache() {
        // The result is stored under device_unsupported, so later launches skip the feature query.
        if (!prefs.contains("device_unsupported")) {
            // Given a version, hasSystemFeature is true only when the device declares that feature
            // at this version or higher.
            boolean vulkan11 = getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, 0x401000);
            prefs.edit().putBoolean("device_unsupported", !vulkan11).apply();
        }
        return prefs.getBoolean("device_unsupported", false);
    }

    public final void showUnsupportedDialog() {
        // Buttons exist only once the dialog is shown, so the positive button's listener is set on
        // the dialog that show returns.
        AlertDialog dialog = createDialogBuilder()
            .setTitle("Device not supported")
            .setMessage("This device's GPU has no Vulkan 1.1 driver, which the game needs. Share the logs with the group so we can look at it.")
            .setPositiveButton("Share logs", null)
            .setNegativeButton("Close", null)
            .show();
        // Set after show, so the button keeps the dialog's own dismiss out of the way.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickAction(this, dialog, 1));
    }

    /** Shares the logs that exist through LogProvider: to Telegram when asked, else through a chooser. */
    public final void shareLog(boolean telegram) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : LogProvider.allowedFiles) {
            if (new File(getExternalFilesDir(null), name).isFile()) uris.add(Uri.parse("content://" + LOG_AUTHORITY + "/" + name));
        }
        if (uris.isEmpty()) {
            showWarning("No logs yet: start the game once first.");
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("text/plain");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open these content Uris without any file access of
        // its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (telegram) {
            // If that app is missing, startActivity throws ActivityNotFoundException. The package
            // is then cleared, so the chooser offers every app that can take the share.
            send.setPackage("org.telegram.messenger");
            try {
                startActivity(send);
                return;
            } catch (ActivityNotFoundException e) {
                send.setPackage(null);
            }
        }
        startActivity(Intent.createChooser(send, "Share logs"));
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without a Uri are dropped for all three request codes.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        if (requestCode == REQUEST_FOLDER) {
            // A tree on primary storage, "primary:Games/Naruto", is that path under the storage root.
            String id = DocumentsContract.getTreeDocumentId(uri);
            String path = id.startsWith("primary:")
                ? new File(Environment.getExternalStorageDirectory(), id.substring(8)).getPath() : null;
            if (classifyGameFolder(path) == 1) {
                // The path is stored only for a folder holding the start module. ensureDlcThenRun
                // checks for this key.
                prefs.edit().putString("gameDirectory", path).apply();
                showWarning("Game folder: " + path);
            } else {
                showWarning("This folder holds no game: " + MODULE_NAMES[1] + " is missing. Choose the folder that has it.");
            }
        } else if (requestCode == REQUEST_DRIVER) {
            // The picked file is read on its own thread. entry stays null when the install fails,
            // and DeferredAction kind 2 receives both entry and message on the UI thread.
            new Thread(() -> {
                DriverEntry entry = null;
                String message;
                // The picked file's stream is closed whether the install succeeds or throws.
                // RuntimeException is caught too, so an unchecked error from installDriver still
                // becomes a message.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    entry = SaveFiles.installDriver(this, in);
                    message = "Driver installed and selected: " + entry.displayName();
                } catch (IOException | RuntimeException e) {
                    message = "Could not install the driver: " + e.getMessage();
                }
                runOnUiThread(new DeferredAction(this, entry, message, 2));
            }).start();
        } else if (requestCode == REQUEST_SAVE) {
            new Thread(() -> {
                String message;
                try {
                    ImportResult result = SaveFiles.importSaveFromUri(this, uri);
                    // A warning is appended after a blank line only when it is non-empty. This
                    // relies on importSaveFromUri never leaving the warning null.
                    message = "Save imported: " + result.summary + (result.warning.isEmpty() ? "" : "\n\n" + result.warning);
                } catch (IOException | RuntimeException e) {
                    message = "Could not import the save: " + e.getMessage();
                }
                // BackgroundTask kind 0 carries the result message back onto the UI thread.
                runOnUiThread(new BackgroundTask(this, message, 0));
            }).start();
        }
    }
}
