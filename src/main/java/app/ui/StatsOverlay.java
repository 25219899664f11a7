/*
 * Draws a draggable stats panel from a float array supplied through setValues, which also samples
 * memory and shows or hides the view. onDraw renders either a collapsed pill with the FPS text or
 * an expanded panel with the FPS line, the resolution label and three gauges drawn by drawGauge.
 * onTouchEvent turns a gesture into either a drag or a tap. A drag is clamped by keepInBounds and
 * saved as stats_x/stats_y. A tap toggles the collapsed state through setCollapsed, which persists
 * it and resizes the layout params.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsarex.port.LauncherActivity;
import com.solsarex.port.NarutoActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Overlay de stats desenhado à mão. Expandido mostra FPS, resolução e três medidores (CPU, GPU, RAM);
 * recolhido mostra só o FPS (toque expande) e o "–" do expandido recolhe. Arrasta por qualquer
 * ponto; posição e estado ficam em SharedPreferences.
 */
public final class StatsOverlay extends View {
    // [fps, cpu%, cpuMHz, gpu%, gpuMHz, escala, fps efetivo]; escala < 0 mostra "FG error".
    public float[] samples;
    /**
     * Both stay at -1 until a reading succeeds. A negative ramPercent makes drawGauge show "--",
     * and a negative ramMb gives "RAM --".
     */
    public float ramPercent = -1f;
    public float ramMb = -1f;
    public final ActivityManager activityManager;
    public final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final SharedPreferences prefs;
    public final String resolutionLabel;
    public boolean collapsed;
    public float dragOffsetX;
    public float dragOffsetY;
    public final float density;
    /**
     * Pointer travel in pixels beyond which a gesture counts as a drag instead of a tap: 8 dp,
     * e.g. 24 px at density 3.
     */
    public final float dragSlop;

    public StatsOverlay(NarutoActivity activity, SharedPreferences prefs) {
        super(activity);
        this.prefs = prefs;
        activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        density = activity.getResources().getDisplayMetrics().density;
        dragSlop = 8f * density;
        collapsed = prefs.getBoolean("stats_collapsed", false);
        int resolutionIndex = prefs.getInt("menu_resolution_v4", 3);
        // The stored index is clamped to 0..6 before indexing, so e.g. a stored 9 picks label 6
        // and -2 picks label 0.
        resolutionLabel = LauncherActivity.RESOLUTION_LABELS[Math.max(0, Math.min(6, resolutionIndex))];
        backgroundPaint.setColor(0x99000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0x40FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(2f, 1f, 1f, 0xFF000000);
        dotPaint.setColor(0x40FFFFFF);
    }

    /** MHz, ou GHz a partir de 1000 MHz; "--" quando o valor não é positivo. */
    public static String formatFrequency(String label, float mhz) {
        // E.g. 1850 gives "CPU 1.85 GHz", 750 gives "CPU 750 MHz", and 0 or less gives "CPU --
        // MHz".
        if (mhz <= 0) return label + " -- MHz";
        if (mhz >= 1000) return String.format("%s %.2f GHz", label, mhz / 1000f);
        return String.format("%s %.0f MHz", label, mhz);
    }

    private void setCollapsed(boolean value) {
        collapsed = value;
        prefs.edit().putBoolean("stats_collapsed", collapsed).apply();
        // The size changes only when layout params are set: 74×30 dp collapsed, 230×100 dp
        // expanded.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = Math.round((collapsed ? 74 : 230) * density);
            params.height = Math.round((collapsed ? 30 : 100) * density);
            setLayoutParams(params);
        }
        post(new ActionRunnable(3, this));
        invalidate();
    }

    /** Mantém a View inteira dentro do pai, para o arraste não levá-la para fora da tela. */
    public final void keepInBounds() {
        if (!(getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) getParent();
        // A zero-width parent has not been laid out yet, and clamping then would pin the view to
        // 0,0.
        if (parent.getWidth() == 0) return;
        // E.g. a parent 1080 px wide, a view 690 px wide and x 600 give min(600, 390) = 390, which
        // max with 0 keeps.
        setX(Math.max(0, Math.min(getX(), parent.getWidth() - getWidth())));
        setY(Math.max(0, Math.min(getY(), parent.getHeight() - getHeight())));
        // Asks the parent to recompute its transparent region now that the view has moved.
        parent.requestTransparentRegion(this);
    }

    public final RectF rect = new RectF();

    /**
     * Anel de fundo com arco proporcional ao valor (0–100), colorido de verde a vermelho conforme a
     * carga; valor negativo mostra "--" sem arco.
     */
    public final void drawGauge(Canvas canvas, float centerX, float centerY, float radius, float value, String label) {
        float strokePx = 5f * density;
        ringPaint.setStrokeWidth(strokePx);
        arcPaint.setStrokeWidth(strokePx);
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawOval(rect, ringPaint);
        if (value >= 0) {
            // E.g. value 75 gives fraction 0.75, hue 30° (orange) and a 270° sweep starting at
            // twelve o'clock. Values over 100 draw a full ring, but the text still shows the raw
            // number.
            float fraction = Math.max(0f, Math.min(1f, value / 100f));
            // Verde (120°) em carga baixa → vermelho (0°) em carga alta.
            arcPaint.setColor(Color.HSVToColor(new float[] {120f * (1f - fraction), 0.85f, 1f}));
            canvas.drawArc(rect, -90f, 360f * Math.min(value, 100f) / 100f, false, arcPaint);
        }
        textPaint.setTextSize(12f * density);
        String title = (value >= 0 ? String.format("%.0f%%", value) : "--");
        // ascent is negative, so subtracting half of ascent+descent puts the text's visual middle
        // on centerY.
        float textCenterY = centerY - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(title, centerX, textCenterY, textPaint);
        textPaint.setTextSize(9.5f * density);
        canvas.drawText(label, centerX, centerY + radius + 13f * density, textPaint);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until setValues supplies an array. The expanded layout reads indexes 1
        // to 4 without a length check, so it needs at least five entries.
        if (samples == null) return;
        float width = getWidth();
        float height = getHeight();
        // Com escala > 1 mostra o fps efetivo (ou fps × escala) e a escala.
        String topText = (samples[0] >= 0 ? String.format("%.0f FPS", samples[0]) : "-- FPS");
        boolean appliedScale = samples.length > 5 && samples[5] > 1f;
        float truth = samples.length > 6 ? samples[6] : 0f;
        // E.g. fps 30, scale 2 and effective fps 0 give "60 FPS 2x"; with effective fps 58 the
        // text is "58 FPS 2x". Scale -1 gives "30 FPS · FG error", and scale 1 or less shows the
        // plain FPS.
        if (appliedScale && (truth > 0 || samples[0] >= 0)) {
            topText = String.format("%.0f FPS %.0fx", truth > 0 ? truth : samples[0] * samples[5], samples[5]);
        } else if (samples.length > 5 && samples[5] < 0) {
            topText += " · FG error";
        }
        rect.set(0, 0, width, height);
        if (collapsed) {
            // Recolhido: pílula só com o texto.
            float radius = height / 2f;
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            textPaint.setTextSize(13f * density);
            float baselineY = height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(topText, width / 2f, baselineY, textPaint);
            return;
        }
        float radius12dp = 12f * density;
        canvas.drawRoundRect(rect, radius12dp, radius12dp, backgroundPaint);
        textPaint.setTextSize(13f * density);
        String statsLabel = topText + " · " + resolutionLabel;
        canvas.drawText(statsLabel, width / 2f, 17f * density, textPaint);
        // "–" = recolher.
        float dotRadius = 9f * density;
        // The collapse dot sits 16 dp from the right edge and 14 dp from the top. onTouchEvent
        // uses a wider hit box around it.
        float dotCenterX = width - 16f * density;
        float dotCenterY = 14f * density;
        canvas.drawCircle(dotCenterX, dotCenterY, dotRadius, dotPaint);
        textPaint.setTextSize(14f * density);
        float textCenterY = dotCenterY - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText("–", dotCenterX, textCenterY, textPaint);
        float ringRadius = 20f * density;
        // The rings have a 20 dp radius and are centred 50 dp down. Their labels sit 13 dp below
        // each ring, at 83 dp within the 100 dp expanded height.
        float centerY = 4f * density + 26f * density + ringRadius;
        drawGauge(canvas, width * 0.18f, centerY, ringRadius, samples[1], formatFrequency("CPU", samples[2]));
        drawGauge(canvas, width * 0.50f, centerY, ringRadius, samples[3], formatFrequency("GPU", samples[4]));
        // E.g. 1536 MB shows "RAM 1.5 GB" and 512 MB shows "RAM 512 MB".
        String ramLabel = ramMb >= 1024 ? String.format("RAM %.1f GB", ramMb / 1024f)
                : (ramMb >= 0 ? String.format("RAM %.0f MB", ramMb) : "RAM --");
        drawGauge(canvas, width * 0.82f, centerY, ringRadius, ramPercent, ramLabel);
    }

    public float downRawX;
    public float downRawY;
    public boolean dragging;
    public boolean moved;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                moved = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The offset keeps the grab point under the finger: the view's position becomes
                // the raw pointer position minus this offset.
                dragOffsetX = event.getRawX() - getX();
                dragOffsetY = event.getRawY() - getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after this view saw the ACTION_DOWN that set dragging. moved
                // latches: once the pointer passes dragSlop on either axis, the view follows it
                // for the rest of the gesture, even if it comes back.
                if (dragging) {
                    if (Math.abs(event.getRawX() - downRawX) > dragSlop
                            || Math.abs(event.getRawY() - downRawY) > dragSlop) moved = true;
                    if (moved) {
                        setX(event.getRawX() - dragOffsetX);
                        setY(event.getRawY() - dragOffsetY);
                        keepInBounds();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (moved) {
                        // Only a real drag saves the position. A cancelled gesture without
                        // movement changes nothing.
                        prefs.edit().putFloat("stats_x", getX()).putFloat("stats_y", getY()).apply();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Toque: expande a bolinha; no expandido, só o "–" recolhe (não o painel inteiro).
                        if (collapsed) {
                            setCollapsed(false);
                        } else {
                            float x = event.getX();
                            float y = event.getY();
                            // The hit box is the top-right 34×30 dp corner, larger than the 9 dp
                            // dot, so taps elsewhere on the expanded panel do nothing.
                            if (x > getWidth() - 34f * density && y < 30f * density) {
                                setCollapsed(true);
                            }
                        }
                    }
                }
                return true;
        }
        // Every event is consumed, including actions not handled above.
        return true;
    }

    /**
     * Recebe novos valores (null oculta o overlay) e, com eles, atualiza o uso de RAM do sistema e do
     * processo.
     */
    public void setValues(float[] values) {
        // The array is kept by reference, and memory is sampled only here, so RAM values refresh
        // at the caller's update rate.
        samples = values;
        if (samples != null) {
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                // If totalMem is not positive, ramPercent keeps its previous value.
                if (memoryInfo.totalMem > 0) {
                    ramPercent = 100f * (memoryInfo.totalMem - memoryInfo.availMem) / memoryInfo.totalMem;
                }
            }
            // 2ª coluna de /proc/self/statm = páginas residentes (4 KiB), convertidas para MiB.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/statm"))) {
                String line = reader.readLine();
                // E.g. the line "90000 51200 ..." gives 51200 × 4096 / 1048576 = 200 MiB. A
                // missing line or field throws, and ramMb is reset to -1.
                ramMb = Long.parseLong(line.trim().split("\\s+")[1]) * 4096f / 1048576f;
            } catch (IOException | RuntimeException ignored) {
                ramMb = -1f;
            }
        }
        // A null array hides the view with GONE, so it also takes no layout space.
        setVisibility(values != null ? View.VISIBLE : View.GONE);
        invalidate();
    }
}
