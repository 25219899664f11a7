/*
 * Lays out the track, its pads and gradient shaders for the current bounds in onBoundsChange, and
 * draw replays them back to front. The enabled flag, fixed at construction, picks the fill and
 * outline colors and whether the glow is drawn.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a rounded-rectangle track with a vertical gradient fill, a top shade
 * and an outline, an optional glow, plus a small rounded pad at each end.
 */
public final class RoundedTrackDrawable extends Drawable {
    public final Paint trackFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackShade = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thumbStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF trackRect = new RectF();
    public final RectF leftThumbRect = new RectF();
    public final RectF rightThumbRect = new RectF();

    public final float density;
    public final boolean enabled;
    /**
     * Fixed at 1, so the glow alphas in draw are always 0.22 and 0.34.
     */
    public final float scaleFactor = 1f;
    public float cornerRadius;
    public float thumbRadius;

    public RoundedTrackDrawable(float density, boolean enabled) {
        this.density = density;
        this.enabled = enabled;
        trackFill.setStyle(Paint.Style.FILL);
        trackShade.setStyle(Paint.Style.FILL);
        trackOutline.setStyle(Paint.Style.STROKE);
        trackOutline.setStrokeWidth(Math.max(1f, 1.4f * density));
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        thumbFill.setStyle(Paint.Style.FILL);
        thumbStroke.setStyle(Paint.Style.STROKE);
        thumbStroke.setStrokeWidth(Math.max(1f, 1.3f * density));
        thumbStroke.setColor(0xFF2A1A0A);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws nothing before bounds are set, or when the bounds are smaller than the padding and
        // the track rect has no width or height.
        if (trackRect.isEmpty()) return;
        // The two glow strokes go from wide and faint to narrow and strong; they are drawn before
        // the fill so it covers their inner halves.
        if (enabled) {
            glowPaint.setColor(Theme.withAlpha(Theme.ivory, 0.1f + 0.12f * scaleFactor));
            glowPaint.setStrokeWidth(7f * density);
            canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, glowPaint);
            glowPaint.setColor(Theme.withAlpha(Theme.ivory, 0.18f + 0.16f * scaleFactor));
            glowPaint.setStrokeWidth(3f * density);
            canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, glowPaint);
        }
        // Drawing order is fill, top shade and outline, then a fill and outline for each pad, so
        // the pads sit over the track's rounded ends.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackFill);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackShade);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackOutline);
        canvas.drawRoundRect(leftThumbRect, thumbRadius, thumbRadius, thumbFill);
        canvas.drawRoundRect(leftThumbRect, thumbRadius, thumbRadius, thumbStroke);
        canvas.drawRoundRect(rightThumbRect, thumbRadius, thumbRadius, thumbFill);
        canvas.drawRoundRect(rightThumbRect, thumbRadius, thumbRadius, thumbStroke);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // The track is inset 4dp at the sides and 2dp at the top and bottom; the horizontal inset
        // also serves as the corner radius.
        float ph = 4f * density;
        float pv = 2f * density;
        float left = bounds.left + ph;
        float top = bounds.top + pv;
        float right = bounds.right - ph;
        float bottom = bounds.bottom - pv;
        float trackHeight = bottom - top;

        trackRect.set(left, top, right, bottom);
        cornerRadius = ph;
        float thumbSize = 7f * density;
        thumbRadius = thumbSize / 2f;
        // Each pad spans the full bounds height, since top - pv and bottom + pv give back the
        // bounds edges, and is 7dp wide from the outer edge. With a 4dp side inset it overlaps the
        // track's first 3dp.
        leftThumbRect.set(bounds.left, top - pv, bounds.left + thumbSize, bottom + pv);
        rightThumbRect.set(bounds.right - thumbSize, top - pv, bounds.right, bottom + pv);

        // Enabled tracks use a three-stop theme gradient; disabled ones use two dark, nearly
        // opaque colors.
        int fillColors[] = enabled
                ? new int[]{Theme.shadowMid, Theme.shadowSoft, Theme.shadowFaint}
                : new int[]{0xF21D1826, 0xF215121D};
        trackFill.setShader(new LinearGradient(0f, top, 0f, bottom, fillColors, null,
                Shader.TileMode.CLAMP));
        // The white shade covers the top 55% of the track and is weaker when disabled.
        trackShade.setShader(new LinearGradient(0f, top, 0f, top + trackHeight * 0.55f,
                new int[]{enabled ? 0x30FFFFFF : 0x12FFFFFF, 0x00FFFFFF}, null,
                Shader.TileMode.CLAMP));
        trackOutline.setColor(enabled ? Theme.sand : 0xFF3A2A18);
        // Alternating light and dark stops at 0, 0.3, 0.5, 0.7 and 1 of the height give the pads a
        // ridged look.
        thumbFill.setShader(new LinearGradient(0f, top, 0f, bottom,
                new int[]{0xFF8A5A24, 0xFF5A3614, 0xFF8A5A24, 0xFF5A3614, 0xFF8A5A24},
                new float[]{0f, 0.3f, 0.5f, 0.7f, 1f},
                Shader.TileMode.CLAMP));
    }

    @Override public void setAlpha(int alpha) { }
    @Override public void setColorFilter(ColorFilter colorFilter) { }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
