package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Effects layer over the controller map: sparks thrown out from an assigned tile and a ring
 * expanding from a tapped tab. It redraws each frame only while an effect is alive.
 */
public final class AccentView extends View {
    /** Each effect: {x, y, vx, vy, age, kind}; kind 0 is a spark, 1 a ring whose vx is its start radius. */
    public final ArrayList<float[]> effects = new ArrayList<>();
    public final Paint sparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The seed is a constant, so the sparks' angles and speeds follow the same sequence on every
     * run.
     */
    public final Random random = new Random(7);
    public final float density;
    public long lastFrameNanos;

    public AccentView(Activity activity) {
        super(activity);
        density = activity.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f * density);
        // Only draws, never takes touches from the grid below.
        setClickable(false);
        setFocusable(false);
    }

    public void setAccent(int color) {
        sparkPaint.setColor(color);
        ringPaint.setColor(color);
    }

    public void spark(int count, float x, float y) {
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Speed is 80 to 200 dp per second in any direction; at density 2 that is 160 to 400
            // px/s.
            float speed = (80 + random.nextFloat() * 120) * density;
            effects.add(new float[] {x, y, (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed, 0f, 0f});
        }
        invalidate();
    }

    /** An expanding ring from radiusDp at (x, y). */
    public void pulse(int radiusDp, float x, float y) {
        effects.add(new float[] {x, y, radiusDp * density, 0f, 0f, 1f});
        invalidate();
    }

    @Override public void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        // Steps are capped at 50 ms so a stall does not fling the sparks away.
        float dt = lastFrameNanos == 0 ? 0f : Math.min(0.05f, (now - lastFrameNanos) / 1e9f);
        lastFrameNanos = now;
        // Walks backwards so that remove(i) only shifts entries that have already been visited
        // this frame.
        for (int i = effects.size() - 1; i >= 0; i--) {
            float[] e = effects.get(i);
            e[4] += dt;
            // Sparks live 0.5 s, rings 0.6 s.
            float life = e[5] == 0f ? 0.5f : 0.6f;
            float left = 1f - e[4] / life;
            if (left <= 0f) { effects.remove(i); continue; }
            if (e[5] == 0f) {
                e[0] += e[2] * dt;
                e[1] += e[3] * dt;
                sparkPaint.setAlpha((int) (255 * left));
                // The radius shrinks from 3.5 dp to 1 dp as the spark fades, so it never reaches
                // zero while drawn.
                canvas.drawCircle(e[0], e[1], 2.5f * density * left + density, sparkPaint);
            } else {
                ringPaint.setAlpha((int) (255 * left));
                // A ring grows 60 dp past its start radius over its life, fading as it goes.
                canvas.drawCircle(e[0], e[1], e[2] + (1f - left) * 60f * density, ringPaint);
            }
        }
        // Going back to 0 makes the next effect's first frame step by dt 0, so idle time is not
        // counted as motion.
        if (effects.isEmpty()) lastFrameNanos = 0;
        else postInvalidateOnAnimation();
    }
}
