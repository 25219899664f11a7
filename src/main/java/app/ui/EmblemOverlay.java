/*
 * Shows a small round emblem over the game, with its opacity set from a preference, and lets
 * touches that start outside the emblem fall through. The constructor builds the emblem, attaches
 * an EmblemTouchListener, posts an ActionRunnable and calls refreshAlpha. refreshAlpha sets the
 * opacity and reschedules hideTask on the main-thread handler.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsarex.port.NarutoActivity;
import com.solsarex.storm4mod.R;

/**
 * Emblema flutuante translúcido sobre o jogo. Toques que começam fora do emblema são recusados.
 */
public final class EmblemOverlay extends FrameLayout {

    public final PrefsCallback primaryCallback;
    public final PrefsCallback secondaryCallback;
    public final EditorCallbackBridge bridge;
    public final SharedPreferences prefs;
    public final ImageView emblem;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Reagendado por refreshAlpha para rodar 10 s depois.
    public final DelayedTask hideTask = new DelayedTask(this, 1);

    public EmblemOverlay(NarutoActivity activity, PrefsCallback primaryCallback,
                         PrefsCallback secondaryCallback, EditorCallbackBridge bridge, SharedPreferences prefs) {
        super(activity);
        this.primaryCallback = primaryCallback;
        this.secondaryCallback = secondaryCallback;
        this.bridge = bridge;
        this.prefs = prefs;
        emblem = new ImageView(activity);
        emblem.setImageResource(R.drawable.shadow_ll);
        emblem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The emblem is a 30 dp square with 2 dp padding, drawn on a dark oval with a 1.5 dp
        // outline.
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(0xCC0B0812);
        disc.setStroke(dpToPx(1.5f), 0xFFA43CFF);
        emblem.setBackground(disc);
        int emblemPadding = dpToPx(2);
        emblem.setPadding(emblemPadding, emblemPadding, emblemPadding, emblemPadding);
        addView(emblem, new FrameLayout.LayoutParams(dpToPx(30), dpToPx(30)));
        emblem.setOnTouchListener(new EmblemTouchListener(this));
        post(new ActionRunnable(2, this));
        refreshAlpha();
    }

    /**
     * Rounds the dp value after conversion with the display density. At density 2.0, 1.5 dp
     * becomes 3 px and 30 dp becomes 60 px.
     */
    public final int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    // Reaplica a opacidade (0 se "shadow_emblem_hidden", senão 0.55) e reinicia o temporizador de 10 s.
    public final void refreshAlpha() {
        // Cancelling the running animation first stops it from overriding the alpha set on the
        // next line.
        emblem.animate().cancel();
        emblem.setAlpha(prefs.getBoolean("shadow_emblem_hidden", false) ? 0f : 0.55f);
        // Removing any queued hideTask first keeps only one pending, so each call pushes the
        // deadline 10 s further out.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 10000);
    }

    // Um ACTION_DOWN fora do quadrado do emblema é recusado, deixando o toque para o que está por baixo.
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Event coordinates are in this layout's space, the same space as the emblem's getX/getY,
        // and the edges count as inside. Returning false on ACTION_DOWN means this view gets none
        // of that gesture's later events. A gesture that begins on the emblem keeps flowing even
        // if it leaves it.
        if ((x < emblem.getX() || x > emblem.getX() + emblem.getWidth()
                || y < emblem.getY() || y > emblem.getY() + emblem.getHeight())
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
