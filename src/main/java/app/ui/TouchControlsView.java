package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.solsarex.port.ControllerMapActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * The on-screen gamepad: one round button per ControllerMapActivity.buttonDefs entry. The engine
 * reads the touches itself, so this view only draws the buttons and reports their bounds; in edit
 * mode it takes the touches, and a button can be picked, dragged and resized. The layout is kept in
 * prefs as "x,y,scale" per button, x and y as fractions of the view.
 */
public final class TouchControlsView extends View {
    /** Centre x, centre y (fractions of the view) and scale of each button, in buttonDefs order. */
    public static final float[] DEFAULT_LAYOUT = {
        0.88f, 0.84f, 1f,   0.95f, 0.68f, 1f,   0.81f, 0.68f, 1f,   0.88f, 0.52f, 1f,   // a b x y
        0.08f, 0.40f, 1f,   0.92f, 0.40f, 1f,   0.08f, 0.24f, 1f,   0.92f, 0.24f, 1f,   // lb rb lt rt
        0.12f, 0.56f, 1f,   0.12f, 0.84f, 1f,   0.06f, 0.70f, 1f,   0.18f, 0.70f, 1f,   // d-pad
        0.56f, 0.92f, 1f,   0.44f, 0.92f, 1f,   0.28f, 0.90f, 1f,   0.72f, 0.90f, 1f,   // start back l3 r3
    };
    /**
     * A copy, so that drags and resizes never change DEFAULT_LAYOUT, which resetLayout and the
     * changed check compare against.
     */
    public final float[] layout = DEFAULT_LAYOUT.clone();
    public final SharedPreferences prefs;
    public final float density;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With a no-op listener in place, the calls below need no null check before an editor sets
     * one.
     */
    public StatsListener listener = new NoOpEditorListener();
    public boolean editMode;
    /** The picked button's index in edit mode, or -1. */
    public int selected = -1;
    public float opacity;
    public float dragDX, dragDY;

    public TouchControlsView(Activity activity, SharedPreferences prefs) {
        super(activity);
        this.prefs = prefs;
        density = activity.getResources().getDisplayMetrics().density;
        opacity = prefs.getFloat("touch_opacity", 0.6f);
        String saved = prefs.getString("touch_layout", "");
        // changed writes "x,y,s;x,y,s;..." and splitting on both separators gives the flat
        // DEFAULT_LAYOUT order. An empty string yields one part, so the defaults stay.
        String[] parts = saved.split("[,;]");
        // A layout saved for another number of buttons is ignored.
        if (parts.length == layout.length) {
            // changed writes every part with Locale.ROOT, so '.' is the decimal separator that
            // parseFloat expects.
            for (int i = 0; i < parts.length; i++) layout[i] = Float.parseFloat(parts[i]);
        }
        fillPaint.setColor(0xFF1D1826);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f * density);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** The radius of button i in pixels: 24 dp at scale 1. */
    public float radius(int i) { return 24f * density * layout[i * 3 + 2]; }

    public int hit(float x, float y) {
        // Scans from the last button down, so where circles overlap, the one drawn on top wins.
        for (int i = layout.length / 3 - 1; i >= 0; i--) {
            float dx = x - layout[i * 3] * getWidth(), dy = y - layout[i * 3 + 1] * getHeight();
            if (dx * dx + dy * dy <= radius(i) * radius(i)) return i;
        }
        return -1;
    }

    public void setEditMode(boolean on) {
        editMode = on;
        // Entering or leaving edit mode always drops the current pick.
        selected = -1;
        listener.onVisibilityChanged(on);
        changed();
    }

    public void setSelectedScale(float scale) {
        if (selected < 0) return;
        layout[selected * 3 + 2] = scale;
        changed();
    }

    public void setOpacity(float value) {
        // Only the upper end is capped. The value is saved at once.
        opacity = Math.min(1f, value);
        prefs.edit().putFloat("touch_opacity", opacity).apply();
        invalidate();
    }

    public void resetLayout() {
        System.arraycopy(DEFAULT_LAYOUT, 0, layout, 0, layout.length);
        changed();
    }

    /** Keeps the layout, tells the editor about the picked button and the engine about the bounds. */
    public void changed() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout.length; i++) {
            // Produces, for example, "0.8800,0.8400,1.0000;0.9500,...". Locale.ROOT keeps '.'
            // whatever the device locale is.
            sb.append(i == 0 ? "" : i % 3 == 0 ? ";" : ",").append(String.format(Locale.ROOT, "%.4f", layout[i]));
        }
        prefs.edit().putString("touch_layout", sb.toString()).apply();
        boolean picked = selected >= 0;
        // The last argument tells the editor whether anything differs from the defaults.
        listener.onStatsUpdate(picked ? ControllerMapActivity.buttonDefs[selected][1] : "",
            picked ? layout[selected * 3 + 2] : 1f, picked, !Arrays.equals(layout, DEFAULT_LAYOUT));
        reportBounds();
        invalidate();
    }

    /** One call per button; a hidden view reports empty bounds, so the engine ignores touches there. */
    public void reportBounds() {
        // Before the first layout the width is 0 and zero bounds go out; onSizeChanged reports
        // again once a size exists.
        boolean shown = getVisibility() == VISIBLE && getWidth() > 0;
        for (int i = 0; i < layout.length / 3; i++) {
            int r = shown ? Math.round(radius(i)) : 0;
            int cx = shown ? Math.round(layout[i * 3] * getWidth()) : 0;
            int cy = shown ? Math.round(layout[i * 3 + 1] * getHeight()) : 0;
            // Arguments are left, top, width, height, centre x, centre y and index; a hidden view
            // sends all zeros except the index.
            listener.onBoundsChanged(cx - r, cy - r, 2 * r, 2 * r, cx, cy, i);
        }
    }

    @Override public void onSizeChanged(int w, int h, int ow, int oh) {
        reportBounds();
    }

    /**
     * Each visibility change re-reports, so the engine stops or resumes skipping touches at the
     * buttons.
     */
    @Override public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        reportBounds();
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        // Outside edit mode the touches go on to the engine's surface below.
        if (!editMode) return false;
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch on empty space gives -1, which clears the pick.
                selected = hit(x, y);
                if (selected >= 0) {
                    // This is the finger's offset from the centre, so the button does not jump
                    // under the finger on the first move.
                    dragDX = layout[selected * 3] * getWidth() - x;
                    dragDY = layout[selected * 3 + 1] * getHeight() - y;
                }
                changed();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected >= 0) {
                    // The centre is kept within 0..1 of the view, though the circle may hang past
                    // the edge.
                    layout[selected * 3] = Math.max(0f, Math.min(1f, (x + dragDX) / getWidth()));
                    layout[selected * 3 + 1] = Math.max(0f, Math.min(1f, (y + dragDY) / getHeight()));
                    // A drag only redraws; prefs and engine bounds catch up through changed on
                    // ACTION_UP.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                changed();
                break;
        }
        return true;
    }

    @Override public void onDraw(Canvas canvas) {
        for (int i = 0; i < layout.length / 3; i++) {
            float cx = layout[i * 3] * getWidth(), cy = layout[i * 3 + 1] * getHeight(), r = radius(i);
            // At most 170 of 255 alpha; the default opacity of 0.6 gives 102.
            fillPaint.setAlpha((int) (170 * opacity));
            canvas.drawCircle(cx, cy, r, fillPaint);
            // The picked button is outlined in the theme's accent, the others in white.
            ringPaint.setColor(i == selected ? Theme.amber : 0xFFFFFFFF);
            ringPaint.setAlpha(i == selected ? 255 : (int) (255 * opacity));
            canvas.drawCircle(cx, cy, r, ringPaint);
            // The label never falls below half alpha, so it stays readable at low opacity.
            textPaint.setAlpha((int) (255 * Math.max(opacity, 0.5f)));
            textPaint.setTextSize(r * 0.6f);
            // ascent is negative, so this moves the baseline down by half the text height and puts
            // the text's middle at cy.
            canvas.drawText(ControllerMapActivity.buttonDefs[i][1], cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
