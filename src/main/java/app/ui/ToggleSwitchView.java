package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** An on/off switch: a tap flips it, slides the knob and tells its listener. */
public final class ToggleSwitchView extends View {
    public boolean on;
    /** 0 = off, 1 = on; animated between the two through AnimatedValueListener. */
    public float progress;
    public OnToggleListener listener;
    public final float density;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleSwitchView(Activity activity, boolean on) {
        super(activity);
        density = activity.getResources().getDisplayMetrics().density;
        knobPaint.setColor(0xFFF5EAD6);
        setOn(on);
    }

    /** Sets the state without telling the listener, as a restore from saved state or a failed change does. */
    public void setOn(boolean on) {
        this.on = on;
        progress = on ? 1f : 0f;
        invalidate();
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        // Only ACTION_UP flips the switch. Returning true for DOWN is what lets the UP arrive.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            on = !on;
            // The slide starts from the current progress, so a tap in mid-slide reverses without a
            // jump.
            ValueAnimator anim = ValueAnimator.ofFloat(progress, on ? 1f : 0f);
            anim.setDuration(180);
            anim.addUpdateListener(new AnimatedValueListener(this, 2));
            anim.start();
            if (listener != null) listener.onToggle(on);
        }
        return true;
    }

    @Override public void onMeasure(int wMs, int hMs) {
        // Always 52 by 28 dp, whatever the parent offers; at density 2 that is 104 by 56 px.
        setMeasuredDimension((int) (52 * density), (int) (28 * density));
    }

    @Override public void onDraw(Canvas c) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        // Dark grey when off, the theme's accent when on, so the two states read apart.
        trackPaint.setColor(Theme.lerpColor(0xFF3B2D44, Theme.ivory, progress));
        c.drawRoundRect(0, 0, w, h, r, r, trackPaint);
        // The knob's centre travels from r to w - r, staying inside the end caps, with a 3 dp
        // inset from the track.
        c.drawCircle(r + (w - 2 * r) * progress, r, r - 3 * density, knobPaint);
    }
}
