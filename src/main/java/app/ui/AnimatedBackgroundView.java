package app.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.solsarex.port.LauncherActivity;

import java.util.Random;

/**
 * Fundo animado: gradiente, halo com espiral de quatro braços, brilho pulsante, blocos que flutuam
 * e partículas que giram em direção ao centro da espiral. Redesenha a cada frame de animação.
 */
public final class AnimatedBackgroundView extends ParticleView {

    public final Paint bgPaint = new Paint();
    public final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shineShade = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random sceneRandom = new Random(11);

    public float phase;             // tempo acumulado, em segundos
    public float pulse;             // aceleração extra (decai 1.2/s)
    public long lastDrawNanos;

    private static final int RAY_COUNT = 60;
    public final float[] rayAngles = new float[RAY_COUNT];
    public final float[] rayLengths = new float[RAY_COUNT];
    public final float[] raySizes = new float[RAY_COUNT];

    // Centro do brilho pulsante, em fração da largura e da altura.
    public final float glowCenterX;
    public final float glowCenterY;

    public AnimatedBackgroundView(LauncherActivity activity) {
        super(activity);
        glowCenterX = 0.25f;
        glowCenterY = 0.5f;
        rayPaint.setStyle(Paint.Style.STROKE);
        rayPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void setTheme(int theme) {
    }

    // Sorteia ângulo, distância ao centro e tamanho da partícula i; seedInWorld espalha por todo o raio,
    // senão ela nasce perto da borda.
    public final void resetRay(int i, boolean seedInWorld) {
        // reach follows the current size, so it is 0 before the first layout.
        float reach = 0.75f * Math.max(getWidth(), getHeight());
        float angle = sceneRandom.nextFloat() * 6.2832f;
        rayAngles[i] = angle;
        float length = (seedInWorld ? sceneRandom.nextFloat() : 0.85f + sceneRandom.nextFloat() * 0.15f) * reach;
        rayLengths[i] = length;
        raySizes[i] = (1.0f + sceneRandom.nextFloat() * 2.2f) * getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Passo de tempo limitado a 50 ms.
        float dt = 0f;
        long now = System.nanoTime();
        if (lastDrawNanos != 0) {
            // The first frame uses dt 0. The 50 ms cap stops particles from jumping after a stall
            // or pause.
            dt = Math.min((now - lastDrawNanos) / 1_000_000_000f, 0.05f);
        }
        lastDrawNanos = now;
        phase += dt;
        // The pulse decays linearly; for example, a pulse of 0.6 is gone after 0.5 s.
        pulse = Math.max(0f, pulse - 1.2f * dt);
        int w = getWidth();
        int h = getHeight();
        float dp = getResources().getDisplayMetrics().density;
        canvas.drawRect(0, 0, w, h, bgPaint);
        float coreX = w * 0.72f;
        float coreY = h * 0.42f;
        float coreSpread = Math.max(w, h) * 0.55f;

        // Halo ao redor do centro da espiral.
        haloPaint.setShader(new RadialGradient(coreX, coreY, coreSpread * 0.60f, new int[]{0x66C23BFF, 0x22501070, 0x00000000}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(coreX, coreY, coreSpread * 0.60f, haloPaint);

        // Quatro braços de espiral, afinando e esmaecendo para fora; o pulso acelera a rotação.
        for (int i = 0; i < 4; i++) {
            // The four arms are spaced 90° apart (1.5708 rad).
            float baseAngle = phase * (0.25f + pulse) + i * 1.5708f;
            float prevX = coreX, prevY = coreY;
            for (int s = 1; s <= 60; s++) {
                float r = coreSpread * (s / 60f);
                // The twist is 7.5 rad over 60 segments, a little more than one full turn.
                float a = 7.5f * (s / 60f) + baseAngle;
                float px = coreX + (float) Math.cos(a) * r;
                float py = coreY + (float) Math.sin(a) * r * 0.82f;  // leve achatamento vertical
                rayPaint.setStrokeWidth((1f + (1f - s / 60f) * 5f) * dp);
                // Alpha falls from 110 at the core to near 0 at the tip and is ORed above the RGB
                // value.
                rayPaint.setColor((((int) ((1f - s / 60f) * 110f)) << 24) | (i % 2 == 0 ? 0x9A4DFF : 0xFF7A2E));
                canvas.drawLine(prevX, prevY, px, py, rayPaint);
                prevX = px;
                prevY = py;
            }
        }
        // Brilho laranja que pulsa em tamanho e opacidade.
        float breath = 0.5f + 0.5f * (float) Math.sin(phase * 1.3);
        float glowSize = Math.max(w, h) * (0.40f + 0.05f * breath);
        haloPaint.setShader(new RadialGradient(w * glowCenterX, h * glowCenterY, glowSize, new int[]{(((int) (60f + 45f * breath)) << 24) | 0xFF7A1E, 0x00000000}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(w * glowCenterX, glowCenterY * h, glowSize, haloPaint);

        // Blocos escuros que oscilam na vertical, cada um com uma faixa mais clara no topo.
        for (int i = 0; i < DEBRIS_COUNT; i++) {
            float y = debrisY[i] + (float) Math.sin(phase * 0.6f + debrisPhase[i]) * h * 0.012f;
            float x = debrisX[i];
            // shade runs from 0.35 for the first block to about 0.95 for the last.
            float shade = i / 14f * 0.65f + 0.35f;
            int tone = (int) (42f * shade);
            shardPaint.setColor((int) (26f * shade) << 16 | 0xFF000000 | (int) (18f * shade) << 8 | tone);
            shineShade.setColor((int) (shade * 85f) | (0xFF000000 | (int) (58f * shade) << 16 | tone << 8));
            canvas.drawRect(x, y, x + debrisW[i], y + debrisH[i], shardPaint);
            canvas.drawRect(x, y, x + debrisW[i], debrisW[i] * 0.18f + y, shineShade);
        }

        // Partículas caem girando para o centro; ao chegar perto são recriadas na borda.
        for (int i = 0; i < RAY_COUNT; i++) {
            // Inward speed grows with distance from the centre. The +1 avoids dividing by zero
            // when coreSpread is 0.
            rayLengths[i] -= dt * (30f + pulse * 60f) * dp * (0.4f + rayLengths[i] / (coreSpread + 1f));
            // The 20 px floor keeps the angular speed finite as a particle reaches the centre.
            rayAngles[i] += dt * (0.6f + (120f * dp) / Math.max(rayLengths[i], 20f));  // gira mais rápido perto do centro
            if (rayLengths[i] < 6f * dp) resetRay(i, false);
            float rx = coreX + (float) Math.cos(rayAngles[i]) * rayLengths[i];
            float ry = coreY + (float) Math.sin(rayAngles[i]) * rayLengths[i] * 0.82f;
            // Particles fade in over the last quarter of coreSpread as they approach the centre.
            sparkPaint.setColor(((int) (Math.min(1f, rayLengths[i] / (coreSpread * 0.25f)) * 200f) << 24)
                    | ((i & 1) == 0 ? 0xFFB070 : 0xD8B0FF));
            canvas.drawCircle(rx, ry, raySizes[i], sparkPaint);
        }
        // The next frame is scheduled unconditionally, so the view redraws for as long as it is
        // drawn.
        postInvalidateOnAnimation();
    }

    private static final int DEBRIS_COUNT = 14;
    public final float[] debrisX = new float[DEBRIS_COUNT];
    public final float[] debrisY = new float[DEBRIS_COUNT];
    public final float[] debrisW = new float[DEBRIS_COUNT];
    public final float[] debrisH = new float[DEBRIS_COUNT];
    public final float[] debrisPhase = new float[DEBRIS_COUNT];

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        bgPaint.setShader(new LinearGradient(0, 0, w, h, new int[]{0xFF07040C, 0xFF160A24, 0xFF2A0F2E}, new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
        // Particles are reseeded for the new size. The fixed seed 11 makes the layout repeat
        // across runs.
        for (int i = 0; i < RAY_COUNT; i++) resetRay(i, true);
        for (int i = 0; i < DEBRIS_COUNT; i++) {
            float size = Math.min(w, h);
            debrisW[i] = size * (0.05f + sceneRandom.nextFloat() * 0.10f);
            debrisH[i] = debrisW[i] * (0.6f + sceneRandom.nextFloat() * 1.6f);
            debrisX[i] = sceneRandom.nextFloat() * w;
            debrisY[i] = h * (0.15f + sceneRandom.nextFloat() * 0.8f);
            debrisPhase[i] = sceneRandom.nextFloat() * 6.28f;
        }
    }
}
