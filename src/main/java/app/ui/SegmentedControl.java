/*
 * Draws a row of equal slanted slots, each with an optional hint line under its label, and lets a
 * tap pick one. onMeasure fixes the height in dp. onSizeChanged sizes the text and builds the
 * background path and gradient shaders. onDraw reuses those and places the selection parallelogram
 * at the float position. A tap sets selected and notifies the listener at once, while an animator
 * moves position toward the new index and redraws each frame.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.solsarex.port.LauncherActivity;

public final class SegmentedControl extends View {
    public final String[] labels;
    public final String[] hints;
    public int selected;
    public SelectionListener listener;
    /**
     * Fractional slot index used only for drawing. It equals selected at rest, passes through
     * in-between values while animating and, because of the overshoot, briefly goes past the
     * target.
     */
    public float position;
    public final float density;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionGlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectionOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path backgroundPath = new Path();
    public final Path selectionPath = new Path();
    /**
     * Per-slot hint colors indexed like labels; null uses one default color. When hints are shown,
     * this needs at least labels.length entries.
     */
    public int[] hintColors;
    /**
     * Height in dp; any value above zero replaces the defaults chosen in onMeasure.
     */
    public float overrideHeight;
    public float textSize = 14.5f;
    public float hintTextSize = 10.5f;
    /**
     * Selects the shorter default heights; setCompact requests layout so the change takes effect.
     */
    public boolean compact;

    public SegmentedControl(LauncherActivity a, String[] labels, String[] hints, int selected) {
        super(a);
        this.labels = labels;
        this.hints = hints;
        this.selected = selected;
        this.position = selected;
        // Pixels per dp, used to scale strokes, insets and text sizes.
        density = a.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Math.max keeps thin strokes at least one pixel wide on low-density screens.
        borderPaint.setStrokeWidth(Math.max(1f, density));
        borderPaint.setColor(0xFF3B2D44);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(Math.max(1f, density * .8f));
        dividerPaint.setColor(0x60FFB347);
        selectionFillPaint.setStyle(Paint.Style.FILL);
        selectionGlowPaint.setStyle(Paint.Style.FILL);
        selectionStrokePaint.setStyle(Paint.Style.STROKE);
        selectionStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        selectionStrokePaint.setStrokeWidth(density * 5);
        selectionStrokePaint.setColor(Theme.withAlpha(Theme.peach, .27f));
        selectionOutlinePaint.setStyle(Paint.Style.STROKE);
        selectionOutlinePaint.setStrokeJoin(Paint.Join.MITER);
        selectionOutlinePaint.setStrokeWidth(Math.max(1f, density * 1.2f));
        selectionOutlinePaint.setColor(Theme.sand);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        labelPaint.setLetterSpacing(.05f);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTypeface(Typeface.create("sans-serif-condensed", hints == null ? Typeface.NORMAL : Typeface.BOLD));
    }

    public int getSelected() { return selected; }

    @Override public final void onDraw(Canvas c) {
        float w = getWidth(), h = getHeight();
        c.drawPath(backgroundPath, fillPaint);
        c.drawPath(backgroundPath, borderPaint);
        float slot = w / labels.length;
        // Dividers lean by 20% of the height to match the slanted slot edges, and each is centered
        // on its slot boundary.
        float slant = h * .20f;
        for (int i = 1; i < labels.length; i++) {
            float x = i * slot;
            c.drawLine(x + slant * .5f, h * .18f, x - slant * .5f, h * .82f, dividerPaint);
        }
        float inset = density * 3f;
        // Example: 3 labels in 300 px give a slot of 100. With position 1 and density 2 the inset
        // is 6, so the selection spans 103.6 to 196.4 px.
        float left = position * slot + inset * .6f;
        float right = (position + 1) * slot - inset * .6f;
        float top = inset;
        float bottom = h - inset;
        // The parallelogram's horizontal offset is 20% of its own height, the same slope as the
        // background.
        float s = (bottom - top) * .20f;
        selectionPath.reset();
        selectionPath.moveTo(left + s, top);
        selectionPath.lineTo(right, top);
        selectionPath.lineTo(right - s, bottom);
        selectionPath.lineTo(left, bottom);
        selectionPath.close();
        // Drawn in order: a wide translucent stroke as a halo, the gradient fill, the top glow,
        // then the thin outline on top.
        c.drawPath(selectionPath, selectionStrokePaint);
        c.drawPath(selectionPath, selectionFillPaint);
        c.drawPath(selectionPath, selectionGlowPaint);
        c.drawPath(selectionPath, selectionOutlinePaint);
        for (int i = 0; i < labels.length; i++) {
            float cx = (i + .5f) * slot;
            // k is 1 for the slot under position and falls to 0 one slot away; at position 1.5,
            // labels 1 and 2 each get half the blend.
            float k = Math.max(0, 1f - Math.abs(position - i));
            labelPaint.setColor(Theme.lerpColor(0xFFCDBFA5, Theme.lineDark, k));
            if (hints != null) {
                int hintColor = hintColors != null ? hintColors[i] : 0xFF8F8370;
                hintPaint.setColor(Theme.lerpColor(hintColor, Theme.lerpColor(Theme.lineDark, 0xFFCDBFA5, .35f), k));
                c.drawText(labels[i], cx, h * .47f, labelPaint);
                c.drawText(hints[i], cx, h * .83f, hintPaint);
            } else {
                float descent = labelPaint.descent();
                // Centers the text vertically. Ascent is negative, so subtracting the mean of
                // ascent and descent from h/2 puts the glyph box's center on the middle line.
                c.drawText(labels[i], cx, h / 2f - (labelPaint.ascent() + descent) / 2f, labelPaint);
            }
        }
    }

    @Override public final void onMeasure(int wMs, int hMs) {
        // Default heights are 50 or 42 dp with hints and 38 or 32 without, the smaller in compact
        // mode. The parent's height spec is ignored, and the width spec's size is taken as given.
        float hdp = overrideHeight > 0 ? overrideHeight : (hints != null ? (compact ? 42 : 50) : (compact ? 32 : 38));
        setMeasuredDimension(MeasureSpec.getSize(wMs), (int) (hdp * density));
    }

    @Override public final void onSizeChanged(int w, int h, int ow, int oh) {
        // More than four labels lowers both text sizes by 1 before they are scaled by density.
        boolean crowded = labels.length > 4;
        float tsize = crowded ? textSize - 1f : textSize;
        float hsize = crowded ? hintTextSize - 1f : hintTextSize;
        float labelPx = tsize * density;
        float hintPx = hsize * density;
        // Each slot leaves 18 dp of room around its text.
        float maxWidth = (float) w / labels.length - 18 * density;
        labelPaint.setTextSize(labelPx);
        hintPaint.setTextSize(hintPx);
        float maxText = 0;
        for (String label : labels) maxText = Math.max(maxText, labelPaint.measureText(label));
        if (hints != null) for (String hint : hints) maxText = Math.max(maxText, hintPaint.measureText(hint));
        // Shrinks both paints by one factor so the widest label or hint fits its slot, never below
        // 60%. Example: maxWidth 80 and maxText 100 give 0.8, while maxWidth 50 gives 0.5, which
        // is raised to 0.6.
        if (maxWidth > 0 && maxText > maxWidth) {
            float scale = Math.max(.60f, maxWidth / maxText);
            labelPaint.setTextSize(labelPx * scale);
            hintPaint.setTextSize(hintPx * scale);
        }
        // The background uses the same 20% slant, and paths and shaders are rebuilt here because
        // they depend on the new size.
        float skew = h * .20f;
        backgroundPath.reset();
        backgroundPath.moveTo(skew, 0);
        backgroundPath.lineTo(w, 0);
        backgroundPath.lineTo(w - skew, h);
        backgroundPath.lineTo(0, h);
        backgroundPath.close();
        fillPaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { 0xFF221C2C, 0xFF120F18 }, null, Shader.TileMode.CLAMP));
        selectionFillPaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { Theme.coral, Theme.gold, Theme.rose }, new float[] { 0, .55f, 1 }, Shader.TileMode.CLAMP));
        selectionGlowPaint.setShader(new LinearGradient(0, 0, 0, h * .5f, new int[] { 0x40FFFFFF, 0x00FFFFFF }, null, Shader.TileMode.CLAMP));
    }

    @Override public final boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only ACTION_UP picks a slot, taken from the release point; an x outside the view is
            // clamped to the first or last slot.
            int idx = (int) (e.getX() / (getWidth() / (float) labels.length));
            idx = Math.max(0, Math.min(labels.length - 1, idx));
            if (idx != selected) {
                // Starts from the current position, so a tap during a slide continues from where
                // the highlight is.
                ValueAnimator anim = ValueAnimator.ofFloat(position, idx);
                anim.setDuration(320);
                anim.setInterpolator(new OvershootInterpolator(1.1f));
                anim.addUpdateListener(a -> { position = (float) a.getAnimatedValue(); invalidate(); });
                anim.start();
                // selected and the listener change right away, before the animation ends.
                selected = idx;
                if (listener != null) listener.onSelected(idx);
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            }
        }
        // Always true, so the view keeps receiving the gesture through to ACTION_UP.
        return true;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        requestLayout();
    }

    /**
     * Only colors change, so a redraw is enough and no relayout is requested.
     */
    public void setHintColors(int[] colors) {
        hintColors = colors;
        invalidate();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
