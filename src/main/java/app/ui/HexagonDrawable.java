/*
 * Builds the hexagon outline, inner outline and marker triangles in onBoundsChange, with gradients
 * sized to those bounds, and replays them in draw. The glow strength in draw follows the public
 * progress and highlighted fields, so whoever owns the drawable sets them and invalidates it to
 * change the glow.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a flat-topped hexagonal button with a gradient fill, a layered glow
 * outline, an inner outline and three small marker triangles.
 */
public final class HexagonDrawable extends Drawable {
    public final Paint topFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadeFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint edgeStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path outlinePath = new Path();
    public final Path innerPath = new Path();
    public final Path markerPath = new Path();

    public final float density;
    public final float inset;

    /**
     * Glow level from 0 to 1; highlighted overrides it with 1 in draw.
     */
    public float progress = 0.5f;
    public boolean highlighted;

    public HexagonDrawable(float density) {
        this.density = density;
        // The 15dp glow stroke is centered on the outline, so 7.5dp of it lies outside the path; a
        // 9dp inset keeps that overflow inside the bounds.
        this.inset = 9f * density;

        topFill.setStyle(Paint.Style.FILL);
        shadeFill.setStyle(Paint.Style.FILL);
        edgeStroke.setStyle(Paint.Style.STROKE);
        edgeStroke.setStrokeWidth(Math.max(1f, 1.6f * density));
        edgeStroke.setStrokeJoin(Paint.Join.MITER);
        glowStroke.setStyle(Paint.Style.STROKE);
        glowStroke.setStrokeJoin(Paint.Join.ROUND);
        iconStroke.setStyle(Paint.Style.STROKE);
        iconStroke.setStrokeWidth(Math.max(1f, 1.0f * density));
        iconStroke.setColor(0x80401400);
        markerPath.setFillType(Path.FillType.WINDING);
    }

    @Override
    public void draw(Canvas canvas) {
        // The outline is empty until the first onBoundsChange, so nothing is drawn before bounds
        // are known.
        if (outlinePath.isEmpty()) return;

        float progressNorm = highlighted ? 1f : progress;

        // The three glow passes go from wide and faint to narrow and strong. At level 0 their
        // alphas are 0.05, 0.1 and 0.22; at level 1 they are 0.15, 0.26 and 0.5.
        glowStroke.setColor(Theme.withAlpha(Theme.ivory, 0.1f * progressNorm + 0.05f));
        glowStroke.setStrokeWidth(15f * density);
        canvas.drawPath(outlinePath, glowStroke);
        glowStroke.setColor(Theme.withAlpha(Theme.ivory, 0.16f * progressNorm + 0.1f));
        glowStroke.setStrokeWidth(9f * density);
        canvas.drawPath(outlinePath, glowStroke);
        glowStroke.setColor(Theme.withAlpha(Theme.ivory, 0.28f * progressNorm + 0.22f));
        glowStroke.setStrokeWidth(4.5f * density);
        canvas.drawPath(outlinePath, glowStroke);

        // The fills are drawn after the glows so they cover the inner half of each glow stroke,
        // leaving only the outer halo visible.
        canvas.drawPath(outlinePath, topFill);
        canvas.drawPath(outlinePath, shadeFill);
        canvas.drawPath(innerPath, iconStroke);
        // iconStroke is briefly switched to a fainter fill for the markers. It is switched back
        // afterwards so the next draw strokes innerPath with the original style and color.
        iconStroke.setStyle(Paint.Style.FILL);
        iconStroke.setColor(0x40401400);
        canvas.drawPath(markerPath, iconStroke);
        iconStroke.setStyle(Paint.Style.STROKE);
        iconStroke.setColor(0x80401400);
        // The edge is drawn last so it sits above the fills and glows.
        canvas.drawPath(outlinePath, edgeStroke);
    }

    /**
     * Everything here depends on the bounds, including the gradient shaders, so shapes and shaders
     * are rebuilt on each bounds change.
     */
    @Override public void onBoundsChange(Rect bounds) {
        float left = bounds.left + inset;
        float top = bounds.top + inset;
        float right = bounds.right - inset;
        float bottom = bounds.bottom - inset;
        float h = bottom - top;
        float midY = (top + bottom) / 2f;
        // Horizontal run of each slanted side, tied to height. With 80dp bounds at density 1, h =
        // 62 and dx is about 28.5, so the pointed ends keep the same angle at any width.
        float dx = h * 0.46f;

        outlinePath.reset();
        outlinePath.moveTo(left + dx, top);
        outlinePath.lineTo(right - dx, top);
        outlinePath.lineTo(right, midY);
        outlinePath.lineTo(right - dx, bottom);
        outlinePath.lineTo(left + dx, bottom);
        outlinePath.lineTo(left, midY);
        outlinePath.close();

        topFill.setShader(new LinearGradient(0f, top, 0f, bottom,
                new int[]{Theme.coral, Theme.gold, Theme.rose, Theme.crimson},
                new float[]{0f, 0.45f, 0.8f, 1f},
                Shader.TileMode.CLAMP));
        // A white highlight that fades out over the top half of the height, laid on top of the
        // main color gradient.
        shadeFill.setShader(new LinearGradient(0f, top, 0f, top + h * 0.5f,
                new int[]{0x40FFFFFF, 0x00FFFFFF}, null,
                Shader.TileMode.CLAMP));
        // Horizontal gradient, symmetric about the center, so both pointed ends get the same edge
        // color.
        edgeStroke.setShader(new LinearGradient(left, 0f, right, 0f,
                new int[]{Theme.peach, Theme.tan, Theme.peach},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP));

        // The inner outline sits cut below the top and above the bottom, 1.5 cut in from each side
        // point, and 0.4 cut in from the outline's corner x positions.
        float cut = 3.6f * density;
        innerPath.reset();
        innerPath.moveTo(left + dx + cut * 0.4f, top + cut);
        innerPath.lineTo(right - dx - cut * 0.4f, top + cut);
        innerPath.lineTo(right - cut * 1.5f, midY);
        innerPath.lineTo(right - dx - cut * 0.4f, bottom - cut);
        innerPath.lineTo(left + dx + cut * 0.4f, bottom - cut);
        innerPath.lineTo(left + cut * 1.5f, midY);
        innerPath.close();

        // The markers start at 70% of the inner width and rise from the inner outline's bottom
        // edge, each 3.2dp wide and 20% of h tall.
        float markerRight = left + (right - left) * 0.7f;
        markerPath.reset();
        for (int i = 0; i < 3; i++) {
            float cx = MathUtils.multiplyAdd(i, density, 7f, markerRight);
            markerPath.moveTo(cx, bottom - cut);
            markerPath.lineTo(cx + 3.2f * density, bottom - cut);
            markerPath.lineTo(cx + 1.2f * density, bottom - cut - h * 0.2f);
            markerPath.close();
        }
    }

    @Override public void setAlpha(int alpha) { }
    @Override public void setColorFilter(ColorFilter colorFilter) { }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
