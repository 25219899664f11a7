/*
 * Draws an animated full-screen background: a gradient, a slowly rotating fan of rays under a
 * radial glow, a spiral ring, an emblem curve, falling leaf particles, a vignette and a fading
 * flash. onSizeChanged lays out the unit-sized paths and their anchor points. onDraw advances the
 * time-based state each frame and schedules the next frame, so the loop keeps itself going.
 * Shaders that depend on color or size are rebuilt only when dirty is set, by setTheme or a size
 * change.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.util.Random;

public class ParticleView extends View {
    private static final int PARTICLES = 34;
    public final Paint backgroundPaint = new Paint();
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint leafPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint vignettePaint = new Paint();
    public final Paint flashPaint = new Paint();
    public final Path raysPath = new Path();
    public final Path ringPath = new Path();
    public final Path curvePath = new Path();
    public final Path leafPath = new Path();
    /**
     * A fixed seed gives each instance the same sequence of particle values.
     */
    public final Random random = new Random(11L);

    /**
     * Per-particle state. x and y are fractions of the view's width and height, so particles keep
     * their relative places when the size changes.
     */
    public final float[] xs = new float[PARTICLES];
    public final float[] ys = new float[PARTICLES];
    public final float[] speeds = new float[PARTICLES];
    public final float[] sizes = new float[PARTICLES];
    public final float[] phases = new float[PARTICLES];
    public final float[] angles = new float[PARTICLES];
    public final float[] spinSpeeds = new float[PARTICLES];
    public final float[] alphas = new float[PARTICLES];

    public final ColorTheme theme = new ColorTheme(Theme.palettes[0]);
    public boolean dirty = true;
    public final float density;
    public float elapsed;
    public float flash;
    public final int flashColor = 0xFFFFFFFF;
    public long lastFrameNanos;
    public int width;
    public int height;
    public float angle;
    public float shapeX;
    public float shapeY;
    public float shapeScale;
    public float ringX;
    public float ringY;
    public float ringScale;
    public float glowX;
    public float glowY;
    public float glowRadius;

    public ParticleView(Activity activity) {
        super(activity);
        density = activity.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setStrokeCap(Paint.Cap.ROUND);
        accentPaint.setStrokeJoin(Paint.Join.ROUND);
        leafPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < PARTICLES; i++) resetParticle(i, true);
    }

    /**
     * With anywhere, a particle is placed at a random height (used at start). Otherwise it
     * restarts just above the top edge, at -0.05 of the height.
     */
    public final void resetParticle(int i, boolean anywhere) {
        xs[i] = random.nextFloat();
        ys[i] = anywhere ? random.nextFloat() : -0.05f;
        // Fall speed is 0.035 to 0.085 of the height per second, so crossing from -0.05 to 1.08
        // takes about 13 to 32 seconds.
        speeds[i] = 0.035f + random.nextFloat() * 0.05f;
        // Half-length of the leaf in pixels, 7 to 16dp, because leafPath runs from -1 to 1.
        sizes[i] = (7f + random.nextFloat() * 9f) * density;
        phases[i] = random.nextFloat() * 6.28f;
        angles[i] = random.nextFloat() * 360f;
        // Spin is -45 to 45 degrees per second.
        spinSpeeds[i] = (random.nextFloat() - 0.5f) * 90f;
        alphas[i] = 0.25f + random.nextFloat() * 0.5f;
    }

    public void setTheme(int themeId) {
        // Out-of-range ids are clamped, so -3 uses the first palette and a too-large id uses the
        // last.
        ColorTheme source = Theme.palettes[Math.max(0, Math.min(Theme.palettes.length - 1, themeId))];
        theme.interpolate(source, source, 0f);
        // Shaders are rebuilt from the new colors on the next frame.
        dirty = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Before the first onSizeChanged nothing is drawn and no next frame is posted, so the loop
        // starts only once a size is known.
        if (width == 0) return;
        long now = System.nanoTime();
        // The first frame advances by zero. Later frames are capped at 50 ms, so after a pause
        // particles and the flash don't jump forward.
        float dt = lastFrameNanos == 0 ? 0f : Math.min((now - lastFrameNanos) / 1_000_000_000f, 0.05f);
        lastFrameNanos = now;
        elapsed += dt;

        // Gradient and color setup is skipped on most frames and redone only after a theme or size
        // change.
        if (dirty) {
            backgroundPaint.setShader(new LinearGradient(0f, 0f, 0f, height,
                    new int[]{Theme.lerpColor(0xFF120F1C, theme.borderColor, 0.35f), 0xFF0B0A12, 0xFF070610},
                    new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
            glowPaint.setShader(new RadialGradient(glowX, glowY, glowRadius,
                    new int[]{Theme.withAlpha(theme.secondaryColor, 0.3f), Theme.withAlpha(theme.secondaryColor, 0.1f), 0},
                    new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
            fillPaint.setColor(Theme.withAlpha(theme.secondaryColor, 0.065f));
            strokePaint.setColor(Theme.withAlpha(theme.glowColor, 0.13f));
            accentPaint.setColor(Theme.withAlpha(theme.glowColor, 0.07f));
            dirty = false;
        }

        canvas.drawRect(0f, 0f, width, height, backgroundPaint);
        // canvas.rotate takes degrees, so the rays turn 2.2 degrees per second around the glow
        // center; the ring turns at 0.4 of that in the other direction.
        angle += dt * 2.2f;
        canvas.save();
        canvas.translate(glowX, glowY);
        canvas.rotate(angle);
        canvas.drawPath(raysPath, fillPaint);
        canvas.restore();
        canvas.drawRect(0f, 0f, width, height, glowPaint);

        strokePaint.setStrokeWidth(7f * density);
        canvas.save();
        canvas.translate(ringX, ringY);
        canvas.rotate(-angle * 0.4f);
        canvas.scale(ringScale, ringScale);
        // The ring path is in unit coordinates and scaled by ringScale, so the stroke width is
        // divided by the same factor to stay 7dp on screen.
        strokePaint.setStrokeWidth(7f * density / ringScale);
        canvas.drawPath(ringPath, strokePaint);
        canvas.restore();

        canvas.save();
        canvas.translate(shapeX, shapeY);
        canvas.scale(shapeScale, shapeScale);
        // Also in path units: with a 1000px tall view shapeScale is 460, so the stroke is about
        // 41px wide.
        accentPaint.setStrokeWidth(0.09f);
        canvas.drawPath(curvePath, accentPaint);
        canvas.restore();

        for (int i = 0; i < PARTICLES; i++) {
            ys[i] += speeds[i] * dt;
            angles[i] += spinSpeeds[i] * dt;
            // A particle that passes 1.08 of the height, fully below the bottom, is recycled at
            // the top with fresh random values.
            if (ys[i] > 1.08f) resetParticle(i, false);
            // Horizontal sway of up to 2.5% of the width, offset per particle by its phase so
            // leaves don't move in step.
            float sway = (float) Math.sin(elapsed * 1.3f + phases[i]) * 0.025f;
            float px = (xs[i] + sway) * width;
            float py = ys[i] * height;
            // Particles cycle through three tints by index: mix 0, 1/3 and 2/3 between the
            // tertiary and shadow colors.
            int fade = Theme.lerpColor(theme.tertiaryColor, theme.shadowColor, (i % 3) / 3f);
            leafPaint.setShader(null);
            leafPaint.setColor(Theme.withAlpha(fade, alphas[i]));
            canvas.save();
            canvas.translate(px, py);
            canvas.rotate(angles[i]);
            // Squashing the height to 0.55 of the length gives the leaf its narrow shape.
            canvas.scale(sizes[i], sizes[i] * 0.55f);
            canvas.drawPath(leafPath, leafPaint);
            canvas.restore();
        }

        canvas.drawRect(0f, 0f, width, height, vignettePaint);
        // The flash fades at 2.4 per second, so a full flash of 1 disappears in about 0.42 s,
        // drawn at up to 85% alpha.
        if (flash > 0.001f) {
            flashPaint.setColor(Theme.withAlpha(flashColor, flash * 0.85f));
            canvas.drawRect(0f, 0f, width, height, flashPaint);
            flash = Math.max(0f, flash - dt * 2.4f);
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        glowX = w * 0.2f;
        glowY = h * 0.45f;
        glowRadius = Math.max(w, h) * 0.62f;
        shapeScale = height * 0.46f;
        shapeX = width - shapeScale * 0.55f;
        shapeY = height - shapeScale * 0.35f;
        ringScale = height * 0.7f;
        ringX = width * 0.52f;
        ringY = -height * 0.1f;

        raysPath.reset();
        // Rays reach 1.4 times the larger side, which is past every corner from the glow center at
        // any rotation.
        float r = Math.max(width, height) * 1.4f;
        for (int i = 0; i < 26; i++) {
            double a = Math.PI * 2.0 * i / 26;
            // each ray covers 42% of its angular slot
            double half = a + 0.10149760880828562;
            raysPath.moveTo(0f, 0f);
            raysPath.lineTo((float) Math.cos(a) * r, (float) Math.sin(a) * r);
            raysPath.lineTo((float) Math.cos(half) * r, (float) Math.sin(half) * r);
            raysPath.close();
        }

        ringPath.reset();
        // A spiral of 161 points making 3.1 turns as the radius grows from 0.04 to 1 in unit
        // space.
        for (int i = 0; i <= 160; i++) {
            double p = (double) i / 160;
            double ang = p * Math.PI * 2.0 * 3.1;
            float rr = (float) (0.04 + p * 0.96);
            float x = (float) Math.cos(ang) * rr;
            float y = (float) Math.sin(ang) * rr;
            if (i == 0) ringPath.moveTo(x, y); else ringPath.lineTo(x, y);
        }

        curvePath.reset();
        // The emblem shape follows the theme active at the time of the size change.
        if (Theme.themeId == Theme.THEME_MADARA) EmblemView.buildRings(curvePath, 1f);
        else EmblemView.buildSwirl(curvePath, 1f);

        leafPath.reset();
        leafPath.moveTo(-1f, 0f);
        leafPath.quadTo(-0.3f, -0.62f, 1f, 0f);
        leafPath.quadTo(-0.3f, 0.62f, -1f, 0f);
        leafPath.close();

        // Clear up to 55% of the radius, then darkening toward the edges.
        vignettePaint.setShader(new RadialGradient(width * 0.5f, height * 0.45f,
                Math.max(width, height) * 0.75f,
                new int[]{0, 0, 0xA0000000},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        dirty = true;
    }
}
