/*
 * Draws a centred, animated wordmark with three parts: a small spaced line at the top, two or
 * three coloured words, and a title line flanked by fading rules and diamond markers. onMeasure
 * and onSizeChanged both call computeLayout, which derives text sizes and heights from the width.
 * onSizeChanged then prerenders each word into a glow bitmap and a sheen bitmap and fixes the
 * words' x positions, the title size and the rule shaders. onDraw advances a clock, runs a flicker
 * state machine for each word driven by the seeded Random, and composites the two bitmaps at the
 * flickered alpha. It then requests another animation frame, so drawing repeats every frame, but
 * nothing is drawn until onSizeChanged has built the bitmaps.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.solsarex.port.LauncherActivity;

import java.util.Random;

/** Animated title wordmark: flickering per-word glow bitmaps, a kanji line above and a ruled title line below. */
public final class AnimatedTitleView extends View {
  /**
   * Display density, the dp-to-pixel factor behind every size and gap below.
   */
  public final float density;
  public final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Shared by both bitmap layers in onDraw; only its alpha changes between the two draws of each
   * word.
   */
  public final Paint glowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint diamondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Reused for both diamond markers; buildDiamondPath resets and rebuilds it before each drawPath.
   */
  public final Path diamondPath = new Path();
  // Two bitmaps per word: the contoured, blurred glow and the crisp sheen drawn on top of it.
  public final Bitmap[] glowBitmaps = new Bitmap[3];
  public final Bitmap[] sheenBitmaps = new Bitmap[3];
  /**
   * Left edge of each word's bitmaps, pushed glowPadding left of the glyphs so the blur margin
   * falls outside the text. Only the first words.length slots of these size-3 arrays are used.
   */
  public final float[] bitmapX = new float[3];
  // Flicker timing, independent per word; the last word has a shorter calm period.
  public final float[] nextFlickerTime = new float[3];
  public final float[] flickerEnd = new float[3];
  /**
   * Flicker multiplier per word: 1 when steady, 0.28 while dimmed.
   */
  public final float[] alphas = {1f, 1f, 1f};
  /**
   * Fixed seed, so the flicker schedule is the same on every run.
   */
  public final Random random = new Random(17);
  public final String[] words;
  public final int[] colors;
  public final String titleText;
  public final String subtitleText;
  public final String fullText;
  public final Typeface typeface;
  public final boolean useSkew;
  /**
   * Animation clock in seconds, built from per-frame deltas capped in onDraw.
   */
  public float time;
  /**
   * Zero means no frame has been drawn yet, which makes the first delta zero.
   */
  public long lastFrameNanos;
  public float mainTextSize;
  /**
   * Margin around each word inside its bitmap, 26% of the word size, leaving room for the stroke
   * and blur.
   */
  public float glowPadding;
  public float smallTextSize;
  public float smallTextBaseline;
  public float logoBaseline;
  public float subtitleSize;
  public float titleBaseline;
  /**
   * Height of every word bitmap: the text's ascent-to-descent span plus glowPadding above and
   * below.
   */
  public float blockHeight;
  public float totalHeight;
  public float titleX;
  public float titleWidth;
  public float lineY;
  public LinearGradient leftLineShader;
  public LinearGradient rightLineShader;

  public AnimatedTitleView(LauncherActivity activity) {
    super(activity);
    density = activity.getResources().getDisplayMetrics().density;
    // Picks one of two word sets; colors is indexed in step with words, and the first set has only
    // two words.
    if (Theme.themeId == Theme.THEME_MADARA) {
      words = new String[] {"Storm", "4 MOD"};
      colors = new int[] {0xFFFFF4EA, 0xFFFF2A4D};
      titleText = "NARUTO SHIPPUDEN";
      subtitleText = "疾風伝 ナルト";
    } else {
      words = new String[] {"Naruto", "×", "Boruto"};
      colors = new int[] {0xFFFF7A1A, 0xFFFFF1D6, 0xFF3FB6FF};
      titleText = "STORM CONNECTIONS";
      subtitleText = "ナルト × ボルト";
    }

    subtitlePaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    subtitlePaint.setTextAlign(Paint.Align.CENTER);
    subtitlePaint.setLetterSpacing(0.45f);
    // the kanji line gets a soft ivory halo
    subtitlePaint.setColor(Theme.amber);
    subtitlePaint.setShadowLayer(
        6f * density, 0f, 0f, Theme.withAlpha(Theme.ivory, 0.80f));

    // all words joined by spaces, used for sizing and positioning
    final StringBuilder builder = new StringBuilder();
    // Words are joined with single spaces so that each word's x can later be found by measuring
    // the text before it.
    for (int i = 0; i < words.length; i++) builder.append(i > 0 ? " " : "").append(words[i]);
    fullText = builder.toString();
    // use the cursive family if it renders differently from the bold sans;
    // otherwise fall back to a bold italic black sans
    final Typeface brush = Typeface.create("cursive", Typeface.BOLD);
    final Paint probe = new Paint();
    probe.setTextSize(100f);
    probe.setTypeface(brush);
    // Both faces are measured at size 100; if the cursive family resolves to the same glyphs as
    // bold sans, the widths agree within 1 px and the black italic face is used instead.
    final float cursiveWidth = probe.measureText(fullText);
    probe.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    final boolean hasCursive = Math.abs(cursiveWidth - probe.measureText(fullText)) > 1f;
    typeface = hasCursive ? brush : Typeface.create("sans-serif-black", Typeface.BOLD_ITALIC);
    useSkew = !hasCursive; // slant the stand-in so it still reads italic
    titlePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
    titlePaint.setColor(0xFFF5EAD6);
    titlePaint.setLetterSpacing(0.42f);
    // soft dark drop shadow under the title line
    titlePaint.setShadowLayer(3f * density, 0f, density, 0xCC000000);

    linePaint.setStyle(Paint.Style.STROKE);
    // 1.1 dp, but never thinner than one pixel on low-density screens.
    linePaint.setStrokeWidth(Math.max(1f, 1.1f * density));
    diamondPaint.setStyle(Paint.Style.FILL);
    diamondPaint.setColor(Theme.amber);

    // Each word's first flicker is scheduled 1.5 to 4.5 seconds in.
    for (int i = 0; i < words.length; i++) nextFlickerTime[i] = 1.5f + random.nextFloat() * 3f;
  }

  /**
   * Sizes the words to span 90% of the width by measuring at 100 px and scaling. For example, at
   * width 1080 and density 3, with the text 400 px wide at size 100: 1080·0.9/400·100 = 243,
   * clamped to 68·3 = 204. totalHeight adds the top line's baseline, the word block less half a
   * padding of overlap, the title size and a 5 dp bottom margin; titleBaseline in onSizeChanged
   * repeats these terms.
   */
  public final void computeLayout(int width) {
    final Paint probe = createTextPaint(100f);
    final float fullWidth = probe.measureText(fullText);
    // Math.max(1f, fullWidth) keeps an empty measurement from dividing by zero.
    mainTextSize = Math.max(20f * density, Math.min(68f * density, width * 0.90f / Math.max(1f, fullWidth) * 100f));
    glowPadding = mainTextSize * 0.26f;
    final Paint paint = createTextPaint(mainTextSize);
    final float baseOffset = paint.descent() - paint.ascent();
    blockHeight = baseOffset + glowPadding * 2f;
    // subtitleSize sizes the title line below the words (titlePaint), while smallTextSize sizes
    // the top line drawn by subtitlePaint.
    subtitleSize = Math.max(8f * density, Math.min(11.5f * density, mainTextSize * 0.20f));
    smallTextSize = Math.max(9f * density, Math.min(13f * density, mainTextSize * 0.22f));
    smallTextBaseline = smallTextSize * 1.15f;
    totalHeight = smallTextBaseline
        + blockHeight
        - glowPadding * 0.5f
        + subtitleSize
        + 5f * density;
  }

  /**
   * A square turned 45°, with its four corners halfSize away from the centre along the axes.
   */
  public final void buildDiamondPath(float centerX, float centerY, float halfSize) {
    diamondPath.reset();
    diamondPath.moveTo(centerX, centerY - halfSize);
    diamondPath.lineTo(centerX + halfSize, centerY);
    diamondPath.lineTo(centerX, centerY + halfSize);
    diamondPath.lineTo(centerX - halfSize, centerY);
    diamondPath.close();
  }

  /**
   * All word measuring and rendering goes through this, so size, typeface and the -0.26 rightward
   * lean match between layout and bitmaps.
   */
  public final Paint createTextPaint(float textSize) {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTypeface(typeface);
    paint.setTextSize(textSize);
    if (useSkew) paint.setTextSkewX(-0.26f);
    return paint;
  }

  @Override public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // A zero-sized pass is skipped, leaving any earlier bitmaps and layout in place.
    if (width <= 0 || height <= 0) return;
    computeLayout(width);
    final Paint fullPaint = createTextPaint(mainTextSize);
    final float ascent = fullPaint.ascent();
    logoBaseline = smallTextBaseline;
    subtitlePaint.setTextSize(smallTextSize);

    final String text = fullText;
    final float fullTextWidth = fullPaint.measureText(text);
    final float textX = (width - fullTextWidth) / 2f;
    for (int i = 0; i < words.length; i++) {
      // Old bitmaps are recycled before being replaced; both arrays are filled together, so
      // checking the glow slot covers the sheen slot.
      if (glowBitmaps[i] != null) {
        glowBitmaps[i].recycle();
        sheenBitmaps[i].recycle();
      }
      // The text before the word's first occurrence in fullText; with words {"ab","cd"}, the
      // prefix of "cd" is "ab ".
      final String prefix = text.substring(0, text.indexOf(words[i]));
      final float prefixWidth = prefix.isEmpty() ? 0f : fullPaint.measureText(prefix);
      final float wordWidth = fullPaint.measureText(words[i]);
      bitmapX[i] = textX + prefixWidth - glowPadding;
      final int bitmapWidth = (int) Math.ceil(wordWidth + glowPadding * 2f);
      final int bitmapHeight = (int) Math.ceil(blockHeight);
      glowBitmaps[i] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      sheenBitmaps[i] = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      // ascent is negative, so the baseline glowPadding - ascent puts the top of the glyphs
      // glowPadding below the bitmap's top.
      paintFlatWord(new Canvas(glowBitmaps[i]), words[i], colors[i], glowPadding, glowPadding - ascent, mainTextSize);
      paintSheenWord(new Canvas(sheenBitmaps[i]), words[i], colors[i], glowPadding, glowPadding - ascent, mainTextSize);
    }

    titlePaint.setTextSize(subtitleSize);
    final float maximum = width * 0.62f;
    final String name = titleText;
    // One letter-spacing gap is subtracted from the measured width (letterSpacing is in ems, hence
    // the multiplication by text size), and the line is centred on the result.
    float nameWidth = titlePaint.measureText(name) - titlePaint.getLetterSpacing() * titlePaint.getTextSize();
    // Over 62% of the width, the size is scaled down in proportion and re-measured, because the
    // spacing scales too. For example, with width 1000 and a 700 px title, the cap is 620 and the
    // size becomes subtitleSize·620/700.
    if (nameWidth > maximum) {
      titlePaint.setTextSize(subtitleSize * maximum / nameWidth);
      nameWidth = titlePaint.measureText(name) - titlePaint.getLetterSpacing() * titlePaint.getTextSize();
    }
    titleWidth = nameWidth;
    titleX = (width - nameWidth) / 2f;
    titleBaseline = logoBaseline + blockHeight - glowPadding * 0.5f + subtitleSize;
    // The rules and diamonds sit 0.36 of the title size above its baseline.
    lineY = titleBaseline - titlePaint.getTextSize() * 0.36f;
    final float insetGap = 9f * density;
    final float margin = 6f * density;
    // The left rule fades from transparent at the outer margin to opaque at the gap before the
    // title; the right rule mirrors it. insetGap and margin must match gap and endGap in onDraw.
    leftLineShader = new LinearGradient(
        margin, 0, titleX - insetGap, 0, 0x00FFB347, 0xFFFFB347, Shader.TileMode.CLAMP);
    rightLineShader = new LinearGradient(
        titleX + titleWidth + insetGap,
        0,
        width - margin,
        0,
        0xFFFFB347,
        0x00FFB347,
        Shader.TileMode.CLAMP);
  }

  /**
   * Takes the spec's width whatever its mode and ignores heightSpec; the height is always the
   * computed totalHeight, rounded up.
   */
  @Override public final void onMeasure(int widthSpec, int heightSpec) {
    final int width = MeasureSpec.getSize(widthSpec);
    computeLayout(width);
    setMeasuredDimension(width, (int) Math.ceil(totalHeight));
  }

  // Glow layer: a dark stroked contour, the word's colour blurred twice, then a
  // lighter blurred core.
  private void paintFlatWord(Canvas canvas, String word, int color, float x, float y, float size) {
    final Paint paint = createTextPaint(size);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setColor(0xD0050206);
    paint.setStrokeWidth(size * 0.11f);
    canvas.drawText(word, x, y, paint);
    paint.setColor(color);
    paint.setStrokeWidth(size * 0.05f);
    // This blurred colour pass is drawn twice to build up its intensity.
    paint.setMaskFilter(new BlurMaskFilter(size * 0.2f, BlurMaskFilter.Blur.NORMAL));
    // Set after setColor, because setColor replaces the alpha with the colour's own.
    paint.setAlpha(210);
    canvas.drawText(word, x, y, paint);
    canvas.drawText(word, x, y, paint);
    paint.setMaskFilter(new BlurMaskFilter(size * 0.075f, BlurMaskFilter.Blur.NORMAL));
    paint.setColor(Theme.lerpColor(color, Color.WHITE, 0.25f));
    canvas.drawText(word, x, y, paint);
  }

  // Sheen layer: a crisp stroke in the word's colour with a near-white fill on top.
  private void paintSheenWord(Canvas canvas, String word, int color, float x, float y, float size) {
    final Paint paint = createTextPaint(size);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setColor(color);
    paint.setStrokeWidth(size * 0.05f);
    canvas.drawText(word, x, y, paint);
    // The fill-only pass is slightly thinner than the stroked pass, so a rim in the word's colour
    // stays visible around the pale fill.
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Theme.lerpColor(color, Color.WHITE, 0.82f));
    canvas.drawText(word, x, y, paint);
  }

  @Override public final void onDraw(Canvas canvas) {
    // frame delta in seconds: 0 on the first frame, capped at 50 ms
    final long now = System.nanoTime();
    // For example, a 16.7 ms frame gives 0.0167, while a 2 s stall gives only 0.05, so the flicker
    // schedule does not jump ahead.
    final float dt = (lastFrameNanos == 0) ? 0f : Math.min((now - lastFrameNanos) / 1_000_000_000f, 0.05f);
    lastFrameNanos = now;
    time += dt;

    // The clock keeps advancing even before the bitmaps exist.
    if (glowBitmaps[0] == null) return;
    final float centerX = getWidth() / 2f;
    canvas.drawText(subtitleText, centerX, smallTextSize * 0.95f, subtitlePaint);
    for (int i = 0; i < words.length; i++) {
      // A new flicker starts only when one is due and the previous one has ended. It lasts 0.12 to
      // 0.34 s, and the next is scheduled from its end: 1.2 to 3.8 s later for the last word, 3 to
      // 8 s for the others.
      if (time >= nextFlickerTime[i] && time >= flickerEnd[i]) {
        flickerEnd[i] = time + 0.12f + random.nextFloat() * 0.22f;
        nextFlickerTime[i] =
            flickerEnd[i]
                + (i == words.length - 1 ? 1.2f + random.nextFloat() * 2.6f : 3f + random.nextFloat() * 5f);
      }
      // while flickering, the word blinks between dim and full
      if (time >= flickerEnd[i]) alphas[i] = 1f;
      else {
        // Steps 28 times a second, with the word index offsetting the phase. One step in three is
        // dim: at time 1.0, word 0 gives (int)28 % 3 = 1, full; word 2 gives 30 % 3 = 0, dim.
        final int rate = (int) (28f * time + i) % 3;
        alphas[i] = rate == 0 ? 0.28f : 1f;
      }
      // faint breathing, independent per word
      final float breathe = 0.94f + 0.06f * (float) Math.sin(i * 1.7f + time * 2.2f);
      // a dimmed word's glow is weakened further
      final float strength =
          Math.min(1f, breathe * alphas[i] * (alphas[i] < 1f ? 0.55f : 1f));
      glowPaint.setAlpha((int) (strength * 255f));
      canvas.drawBitmap(glowBitmaps[i], bitmapX[i], logoBaseline, glowPaint);
      // the sheen drops to half alpha while the word is dimmed
      glowPaint.setAlpha((int) (Math.min(1f, alphas[i] < 1f ? 0.5f : 1f) * 255f));
      canvas.drawBitmap(sheenBitmaps[i], bitmapX[i], logoBaseline, glowPaint);
    }

    // Must stay equal to insetGap and margin in onSizeChanged, or the shader gradients no longer
    // line up with the drawn rules.
    final float gap = 9f * density;
    final float endGap = 6f * density;
    linePaint.setShader(leftLineShader);
    canvas.drawLine(
        endGap, lineY, titleX - gap, lineY, linePaint);
    linePaint.setShader(rightLineShader);
    canvas.drawLine(
        titleX + titleWidth + gap,
        lineY,
        getWidth() - endGap,
        lineY,
        linePaint);
    linePaint.setShader(null);
    // Each diamond is centred 2 dp outside the inner end of its rule, with a half-size of 2.6 dp.
    buildDiamondPath(titleX - gap - 2f * density, lineY, 2.6f * density);
    canvas.drawPath(diamondPath, diamondPaint);
    buildDiamondPath(titleX + titleWidth + gap + 2f * density, lineY, 2.6f * density);
    canvas.drawPath(diamondPath, diamondPaint);
    canvas.drawText(titleText, titleX, titleBaseline, titlePaint);
    // Requests the next frame, so the animation runs for as long as the view keeps being drawn.
    postInvalidateOnAnimation();
  }
}
