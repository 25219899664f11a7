/*
 * Holds the active theme id, a set of named static colours that applyTheme overwrites for the wood
 * or Madara look, three fixed ColorTheme palettes and two ARGB helpers. The static initialiser
 * applies the wood theme before building the palettes, so the colours are filled as soon as the
 * class loads. EmblemView reads themeId to choose its shapes and shade gradient, and it uses
 * lerpColor and withAlpha for per-frame tinting.
 */
package app.ui;

/**
 * Theme colours and colour helpers.
 */
public abstract class Theme {
    /**
     * applyTheme treats any value other than THEME_MADARA as the wood theme.
     */
    public static final int THEME_WOOD = 0, THEME_MADARA = 1;

    /**
     * Written by applyTheme; EmblemView checks it when building its figure and its shade gradient.
     */
    public static int themeId;

    // Theme colours, set by applyTheme.
    public static int ivory;
    public static int coral;
    public static int amber;
    public static int gold;
    public static int rose;
    public static int crimson;
    public static int peach;
    public static int tan, sand;
    public static int ink;
    public static int slate;

    public static int shadowDark, shadowMid, shadowSoft, shadowDeep, shadowFaint;
    public static int lineLight, lineMid, lineDark;

    /**
     * Three complete palettes; EmblemView copies entry 0 rather than sharing it.
     */
    public static final ColorTheme[] palettes;

    static {
        applyTheme(THEME_WOOD);
        palettes = new ColorTheme[] {
                //          bg   primary  secondary tertiary  hi     sh     border   glow  track  text
                new ColorTheme(0xFFFFA94D, 0xFFC2410C, 0xFFFF7A1A, 0xFFFF9A3C, 0xFFFF8A2B, 0xFFFFC24D, 0xFF3A1F4A, 0xFFFF7A1A, 0xFF3FB6FF, 0xFFFFE2B8),
                new ColorTheme(0xFF8FD8FF, 0xFF1F6FB8, 0xFF3FB6FF, 0xFF8FD8FF, 0xFF3FB6FF, 0xFF8E6BFF, 0xFF13244A, 0xFF3FB6FF, 0xFFFF8A2B, 0xFFD2F0FF),
                new ColorTheme(0xFFD2203A, 0xFF5A0A1C, 0xFFE0304F, 0xFFFF6A80, 0xFFFF3050, 0xFF8E3BFF, 0xFF2A0830, 0xFFE0304F, 0xFFFFB347, 0xFFFFC2D0)
        };
    }

    /**
     * Blends each 8-bit channel separately and truncates toward zero; for example, 0xFF000000 to
     * 0xFFFFFFFF at t = 0.5 gives 127 per colour channel, or 0xFF7F7F7F. Alpha is read with >>> so
     * a set top bit does not sign-extend.
     */
    public static int lerpColor(int a, int b, float t) {
        if (t <= 0f) return a;
        if (t >= 1f) return b;
        int ai = a >>> 24, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int bi = b >>> 24, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int oi = (int) (ai + (bi - ai) * t);
        int or = (int) (ar + (br - ar) * t);
        int og = (int) (ag + (bg - ag) * t);
        int ob = (int) (ab + (bb - ab) * t);
        return (oi << 24) | (or << 16) | (og << 8) | ob;
    }

    /** Scales the colour's existing alpha by the given factor, clamped to [0, 1]. */
    public static int withAlpha(int color, float alpha) {
        // For example, 0x80FFFFFF with alpha 0.5 scales 128 to 64, giving 0x40FFFFFF.
        return (color & 0x00FFFFFF) | (int) (Math.max(0f, Math.min(1f, alpha)) * (color >>> 24)) << 24;
    }

    /** Sets the active theme and its colours. */
    public static void applyTheme(int theme) {
        // Only static fields change and nothing here notifies views, so EmblemView picks up a new
        // theme when it next rebuilds its paths in onSizeChanged or rebuilds its gradients once
        // they are marked dirty.
        themeId = theme;
        if (theme == THEME_MADARA) {
            ivory = 0xFFE0304F;
            amber = 0xFFFF6A80;
            coral = 0xFFFF4A66;
            gold = 0xFFC8102E;
            rose = 0xFF8A0C14;
            crimson = 0xFF4A0610;
            peach = 0xFFFF2A4D;
            tan = 0xFFFFB0A8;
            sand = 0xFFFF8A9A;
            ink = 0xFF2E1A30;
            slate = 0xFF2A2033;
            shadowDark = 0xF21D1826;
            shadowDeep = 0xF215121D;
            shadowMid = 0xF2A3101A;
            shadowSoft = 0xF25A0A14;
            shadowFaint = 0xF2260610;
            lineLight = 0xFFFFE9EE;
            lineMid = 0xFFC9B4C4;
            lineDark = 0xFFFFF4EE;
        } else {
            ivory = 0xFFFF7A1A;
            amber = 0xFFFFB347;
            coral = 0xFFFFB347;
            gold = 0xFFFF7A1A;
            rose = 0xFFE65C00;
            crimson = 0xFF8A3400;
            peach = 0xFFFF7A1A;
            tan = 0xFFFFD08A;
            sand = 0xFFFFD08A;
            ink = 0xFF26324A;
            slate = 0xFF2A2033;
            shadowDark = 0xF21D1826;
            shadowDeep = 0xF215121D;
            shadowMid = 0xF2B8520C;
            shadowSoft = 0xF2602808;
            shadowFaint = 0xF2281004;
            lineLight = 0xFFF5EAD6;
            lineMid = 0xFFB9A98D;
            lineDark = 0xFF1A0A00;
        }
    }
}
