/*
 * Draws an animated emblem centred in the view: a breathing glow, a horizontal band, a rotating
 * dashed ring, a metallic disc with a theme-dependent figure, and an optional fading pulse.
 * onSizeChanged must run first, because it sets radius, builds the band, highlight and figure
 * paths and the size-dependent shaders, and marks the remaining gradients dirty. onDraw then
 * advances time, rebuilds any dirty gradients once, updates the rotations from progress, paints
 * back to front and schedules the next frame itself. Both methods read Theme.themeId, so the
 * figure's shape matches the theme in force at the last size change.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.solsarex.port.LauncherActivity;

/**
 * Custom-drawn launcher emblem view.
 */
public final class EmblemView extends View {
    /**
     * Display density factor; it scales the few stroke widths that are set in density units rather
     * than relative to radius.
     */
    public final float density;
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint softStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pulsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path mainPath = new Path();
    public final Path bandPath = new Path();
    public final Path highlightPath = new Path();
    public final Path detailPath = new Path();
    public final RectF bounds = new RectF();
    /**
     * The view's own palette copy; its glowColor tints the glow, the dashed ring, the outer tinted
     * ring and the pulse ring.
     */
    public final ColorTheme palette;
    /**
     * Half the smaller view dimension, set in onSizeChanged; it is zero until then, which makes
     * onDraw return without drawing.
     */
    public float radius;
    /**
     * Angles in degrees, accumulated each frame and applied with Canvas.rotate; rotation turns the
     * dashed ring and secondaryRotation turns the Madara figure.
     */
    public float rotation;
    public float secondaryRotation;
    /**
     * Sum of the clamped frame times in seconds; it drives the glow's sine-based breathing.
     */
    public float elapsed;
    /**
     * Seconds since the last pulse; the pulse is drawn only while this is below 0.55, so the
     * starting value of 9 keeps it hidden until pulseTime is set back below that.
     */
    public float pulseTime = 9.0f;
    /**
     * onDraw's formulas treat this as running from 0 to 1; higher values speed up the spin,
     * enlarge the glow, and brighten the dashed and tinted rings.
     */
    public float progress;
    public boolean animating;
    /**
     * Starts true and is set again by onSizeChanged, because the shade gradient spans the band
     * height, which depends on radius.
     */
    public boolean gradientsDirty = true;
    /**
     * System.nanoTime of the previous onDraw; 0 means no frame has been drawn yet, which makes the
     * first dt zero.
     */
    public long lastFrameNanos;

    /**
     * Only size-independent paint setup happens here; radius-relative widths and all path geometry
     * wait for onSizeChanged.
     */
    public EmblemView(LauncherActivity activity) {
        super(activity);
        // Copies the palette entry rather than sharing it, so changes to this view's colours leave
        // Theme.palettes untouched.
        this.palette = new ColorTheme(Theme.palettes[0]);
        this.density = activity.getResources().getDisplayMetrics().density;
        shadePaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(0x14FFFFFF);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(Math.max(1f, density * 1.2f));
        shadowPaint.setColor(0x80000000);
        bodyPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0x66FFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(0xFF1D1F26);
        softStrokePaint.setStyle(Paint.Style.STROKE);
        softStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        softStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        softStrokePaint.setColor(0x55FFFFFF);
        accentPaint.setStyle(Paint.Style.FILL);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        pulsePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Builds a spiral centred on the origin. Its 121 samples sweep 2.3 turns starting at angle
     * π/2, which is below the centre in screen coordinates, while the radius grows linearly from
     * 0.06 to 0.66 of size and y is squashed to 90%. Two quadratic curves then extend a hook from
     * the spiral's end out to (0.98, -0.95)·size and back to (0.70, -0.10)·size, and a separate
     * short stroke is added toward the lower left.
     */
    public static void buildSwirl(Path path, float size) {
        path.reset();
        for (int i = 0; i <= 120; i++) {
            double t = i / 120.0;
            double angle = Math.PI * 2.0 * t * 2.3 + Math.PI / 2.0;
            float spiralRadius = (float) (0.06 + t * 0.60) * size;
            float x = (float) Math.cos(angle) * spiralRadius * 1.0f;
            float y = (float) Math.sin(angle) * spiralRadius * 0.9f;
            // The first sample starts the contour and every later one joins it with a straight
            // segment; 121 points are enough for the segments to read as a curve.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.quadTo(0.55f * size, -0.55f * size, 0.98f * size, -0.95f * size);
        path.quadTo(0.95f * size, -0.45f * size, 0.70f * size, -0.10f * size);
        path.moveTo(-0.62f * size, 0.36f * size);
        path.lineTo(-0.86f * size, 0.60f * size);
    }

    /**
     * The middle circle at 0.58·size matches the distance at which buildTomoe centres its heads,
     * so the heads sit on that ring.
     */
    public static void buildRings(Path path, float size) {
        path.reset();
        path.addCircle(0f, 0f, 0.92f * size, Path.Direction.CW);
        path.addCircle(0f, 0f, 0.58f * size, Path.Direction.CW);
        path.addCircle(0f, 0f, 0.16f * size, Path.Direction.CW);
        buildTomoe(path, size);
    }

    /**
     * Appends three comma shapes to path without resetting it. The heads are circles of radius
     * 0.13·size placed 120° apart at 0.58·size from the origin, the first at -π/2, which is above
     * the centre on screen. Each tail starts 0.12·size outward from its head centre, curves along
     * the tangent to a tip about 0.34·size away, returns to the point 0.12·size inward, and then
     * closes.
     */
    public static void buildTomoe(Path path, float size) {
        for (int i = 0; i < 3; i++) {
            double angle = -Math.PI / 2.0 + i * Math.PI * 2.0 / 3.0;
            float cx = (float) Math.cos(angle) * 0.58f * size;
            float cy = (float) Math.sin(angle) * 0.58f * size;
            path.addCircle(cx, cy, 0.13f * size, Path.Direction.CW);

            // Tail direction is perpendicular to the head's radial direction.
            double tailAngle = angle + Math.PI / 2.0;
            float tailCos = (float) Math.cos(tailAngle);
            float tailSin = (float) Math.sin(tailAngle);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // sx and sy offset the head centre along its radial direction; the tail starts at
            // centre plus this offset and ends at centre minus it, so the tail spans the head's
            // width.
            float sx = cos * 0.12f * size;
            float sy = 0.12f * sin * size;

            path.moveTo(cx + sx, cy + sy);
            path.quadTo(MathUtils.multiplyAdd(cos, 0.1f, size, tailCos * 0.22f * size + cx), MathUtils.multiplyAdd(sin, 0.1f, size, MathUtils.multiplyAdd(tailSin, 0.22f, size, cy)), MathUtils.multiplyAdd(tailCos, 0.34f, size, cx) - cos * 0.04f * size, MathUtils.multiplyAdd(tailSin, 0.34f, size, cy) - 0.04f * sin * size);
            path.quadTo(tailCos * 0.18f * size + cx - cos * 0.06f * size, MathUtils.multiplyAdd(tailSin, 0.18f, size, cy) - sin * 0.06f * size, cx - sx, cy - sy);
            path.close();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // Frame step in seconds, capped at 0.05, so a 0.4 s stall advances the animations by only
        // 0.05 s instead of making them jump.
        float dt = lastFrameNanos == 0L ? 0f : Math.min((now - lastFrameNanos) / 1_000_000_000f, 0.05f);
        lastFrameNanos = now;
        elapsed += dt;

        // Returns before anything is drawn until onSizeChanged has given the view a radius; this
        // path also skips the next-frame request at the end of the method.
        if (radius <= 0f) {
            return;
        }

        // The glow gradient is built at unit radius and scaled on the canvas below, so the
        // per-frame bloom change needs no new shader. The shade gradient spans the band's height,
        // from -0.26·radius to 0.26·radius.
        if (gradientsDirty) {
            glowPaint.setShader(new RadialGradient(
                    0f,
                    0f,
                    1f,
                    new int[] {
                            Theme.withAlpha(palette.glowColor, 0.55f),
                            Theme.withAlpha(palette.glowColor, 0.18f),
                            0x00000000
                    },
                    new float[] {0f, 0.55f, 1f},
                    Shader.TileMode.CLAMP
            ));
            shadePaint.setShader(new LinearGradient(
                    0f,
                    -radius * 0.26f,
                    0f,
                    radius * 0.26f,
                    new int[] {
                            Theme.themeId == Theme.THEME_MADARA ? 0xFF14101A : 0xFF1F2A56,
                            Theme.themeId == Theme.THEME_MADARA ? 0xFF070509 : 0xFF0E1433
                    },
                    null,
                    Shader.TileMode.CLAMP
            ));
            gradientsDirty = false;
        }

        // engage = 1 + 9 * progress * progress; progress 0 gives 1 and progress 1 gives 10.
        float engage = MathUtils.multiplyAdd(progress, 9f, progress, 1f);
        // The rotation speeds follow the same multiply-add form: rotation gains 9·engage degrees
        // per second (9 at progress 0, 90 at progress 1), and secondaryRotation gains 25·engage
        // (25 to 250).
        rotation = MathUtils.multiplyAdd(engage, 9f, dt, rotation);
        secondaryRotation = MathUtils.multiplyAdd(engage, 25f, dt, secondaryRotation);
        pulseTime += dt;

        // travel swings between 0 and 1 at about 0.41 cycles per second.
        float travel = (float) Math.sin(elapsed * 2.6f) * 0.5f + 0.5f;
        float coreRadius = radius * 0.68f;

        canvas.save();
        // All later drawing is relative to the view centre, which is the origin of every path
        // built in onSizeChanged.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);

        // At progress 0 the glow radius breathes between 0.95 and 1.01 of radius; at progress 1 it
        // breathes between 1.35 and 1.41.
        float bloom = radius * (0.95f + 0.06f * travel + progress * 0.40f);
        canvas.save();
        canvas.scale(bloom, bloom);
        canvas.drawCircle(0f, 0f, 1f, glowPaint);
        canvas.restore();

        // Paint order is back to front: the band fill, its upper highlight strip, then its dark
        // outline, all beneath the rings and disc drawn later.
        canvas.drawPath(bandPath, shadePaint);
        canvas.drawPath(highlightPath, highlightPaint);
        canvas.drawPath(bandPath, shadowPaint);

        canvas.save();
        canvas.rotate(rotation);
        // The dashed ring's colour is the glow colour moved a quarter of the way to white, with
        // its alpha scaled from 0.55 at progress 0 up to 0.9 at progress 1.
        dashPaint.setColor(Theme.withAlpha(Theme.lerpColor(palette.glowColor, 0xFFFFFFFF, 0.25f), 0.55f + progress * 0.35f));
        canvas.drawCircle(0f, 0f, radius * 0.90f, dashPaint);
        canvas.restore();

        // ringPaint is reused for two strokes, so its colour and width are reset before each. The
        // first is a dark ring at 1.045·coreRadius with a width of 9% of coreRadius; the second is
        // a thinner ring at 1.115·coreRadius that shifts up to 30% toward white as progress rises.
        // Neither width drops below 2 px.
        ringPaint.setColor(0xFF1A1A22);
        ringPaint.setStrokeWidth(Math.max(2f, coreRadius * 0.09f));
        canvas.drawCircle(0f, 0f, coreRadius * 0.045f + coreRadius, ringPaint);
        ringPaint.setColor(Theme.lerpColor(palette.glowColor, 0xFFFFFFFF, progress * 0.3f));
        ringPaint.setStrokeWidth(Math.max(2f, coreRadius * 0.05f));
        canvas.drawCircle(0f, 0f, coreRadius * 0.115f + coreRadius, ringPaint);

        canvas.drawCircle(0f, 0f, coreRadius, bodyPaint);
        // The rim circle at 93% of the disc adds a translucent white edge just inside the metal
        // body.
        canvas.drawCircle(0f, 0f, coreRadius * 0.93f, rimPaint);

        // The Madara figure is a red disc under the ring-and-comma outline, with the filled commas
        // rotated together with the outline by secondaryRotation. strokePaint's width is set here,
        // overriding the 0.085·coreRadius set in onSizeChanged.
        if (Theme.themeId == Theme.THEME_MADARA) {
            accentPaint.setColor(0xFFC8102E);
            // The disc radius equals the figure's outer circle, 0.92 of its size of
            // 0.52·coreRadius, so the red fill sits exactly inside that circle.
            canvas.drawCircle(0f, 0f, coreRadius * 0.52f * 0.92f, accentPaint);
            canvas.save();
            canvas.rotate(secondaryRotation);
            accentPaint.setColor(0xFF2A0008);
            strokePaint.setStrokeWidth(Math.max(2f, coreRadius * 0.05f));
            canvas.drawPath(mainPath, strokePaint);
            canvas.drawPath(detailPath, accentPaint);
            canvas.restore();
        } else {
            // The swirl is drawn first in faint white, shifted down by 2% of coreRadius, and then
            // in the dark stroke, which leaves a soft offset edge under the line.
            canvas.save();
            canvas.translate(0f, coreRadius * 0.02f);
            canvas.drawPath(mainPath, softStrokePaint);
            canvas.restore();
            canvas.drawPath(mainPath, strokePaint);
        }

        // The pulse lasts 0.55 s: t runs from 0 to 1 and fade from 1 to 0. At pulseTime 0.275, t
        // is 0.5, which draws a white disc of 0.8·radius with alpha factor 0.2375 and a glow ring
        // of 0.95·radius with a stroke of 1 + 2·density.
        if (pulseTime < 0.55f) {
            float t = pulseTime / 0.55f;
            float fade = 1f - t;
            accentPaint.setColor(Theme.withAlpha(0xFFFFFFFF, fade * fade * 0.95f));
            canvas.drawCircle(0f, 0f, radius * (0.55f + 0.5f * t), accentPaint);
            pulsePaint.setColor(Theme.withAlpha(palette.glowColor, fade));
            pulsePaint.setStrokeWidth(1f + 4f * density * fade);
            canvas.drawCircle(0f, 0f, radius * (0.40f + 1.1f * t), pulsePaint);
        }

        canvas.restore();
        // Requests the next frame every time drawing reaches this point, so the view animates
        // continuously.
        postInvalidateOnAnimation();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a 300×200 view gives radius 100 and coreRadius 68.
        radius = Math.min(w, h) / 2f;
        float coreRadius = radius * 0.68f;

        bandPath.reset();
        // bounds is reused as scratch space: first for the band, 2·radius wide and 0.52·radius
        // tall, then for the highlight strip across its upper part, from -0.22 to -0.10 of radius.
        bounds.set(-radius, -radius * 0.26f, radius, radius * 0.26f);
        bandPath.addRoundRect(bounds, radius * 0.06f, radius * 0.06f, Path.Direction.CW);

        highlightPath.reset();
        bounds.set(-radius * 0.98f, -radius * 0.22f, radius * 0.98f, -radius * 0.10f);
        highlightPath.addRoundRect(bounds, radius * 0.05f, radius * 0.05f, Path.Direction.CW);

        // The body gradient is centred up and to the left with radius 1.55·coreRadius, so the
        // light spot sits off-centre while the gradient still reaches past the far edge of the
        // disc.
        bodyPaint.setShader(new RadialGradient(
                -coreRadius * 0.22f,
                -coreRadius * 0.28f,
                coreRadius * 1.55f,
                new int[] {0xFFEDEFF3, 0xFFB9BEC7, 0xFF7A8089, 0xFF3A3E46},
                new float[] {0f, 0.35f, 0.72f, 1f},
                Shader.TileMode.CLAMP
        ));
        ringPaint.setStrokeWidth(Math.max(2f, coreRadius * 0.05f));
        rimPaint.setStrokeWidth(Math.max(1f, 1.2f * density));
        // Stroke widths have a floor of 1 to 2 px so the lines stay visible on small views.
        strokePaint.setStrokeWidth(Math.max(2f, coreRadius * 0.085f));
        softStrokePaint.setStrokeWidth(Math.max(1f, coreRadius * 0.02f));
        dashPaint.setStrokeWidth(Math.max(1.5f, 1.6f * density));
        // Circumference of the dashed ring drawn at 0.9 * radius.
        float circumference = (float) (radius * 5.654866626658817);
        // The ring is split into 36 dash-and-gap periods, each 45% dash. With radius 100 the
        // circumference is about 565.5, giving a period of about 15.7, a dash of about 7.1 and a
        // gap of about 8.6.
        float dash = circumference / 36f;
        dashPaint.setPathEffect(new DashPathEffect(new float[] {dash * 0.45f, dash * 0.55f}, 0f));

        // buildRings and buildSwirl reset mainPath themselves, but detailPath is filled only in
        // the Madara case, so it is reset here to drop geometry from an earlier size.
        detailPath.reset();
        if (Theme.themeId == Theme.THEME_MADARA) {
            // Rings plus commas go into mainPath for stroking, and the commas again plus a small
            // centre dot go into detailPath for filling, both at 0.52·coreRadius.
            buildRings(mainPath, coreRadius * 0.52f);
            buildTomoe(detailPath, coreRadius * 0.52f);
            detailPath.addCircle(0f, 0f, coreRadius * 0.08319999f, Path.Direction.CW);
        } else {
            buildSwirl(mainPath, coreRadius * 0.55f);
        }

        // The shade gradient depends on radius, so it is rebuilt on the next onDraw.
        gradientsDirty = true;
    }
}
