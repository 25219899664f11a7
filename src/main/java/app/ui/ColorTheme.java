/*
 * Holds ten packed ARGB colour values for one UI palette in public, mutable fields. The copy
 * constructor duplicates another theme field by field. interpolate overwrites this instance with a
 * per-channel blend of two other themes through Theme.lerpColor, so a copy can be animated between
 * fixed palettes without changing them.
 */
package app.ui;

public final class ColorTheme {
    public int backgroundColor;
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;
    public int highlightColor;
    public int shadowColor;
    public int borderColor;
    public int glowColor;
    public int trackColor;
    public int textColor;

    public ColorTheme(int backgroundColor, int primaryColor, int secondaryColor, int tertiaryColor, int highlightColor, int shadowColor, int borderColor, int glowColor, int trackColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.tertiaryColor = tertiaryColor;
        this.highlightColor = highlightColor;
        this.shadowColor = shadowColor;
        this.borderColor = borderColor;
        this.glowColor = glowColor;
        this.trackColor = trackColor;
        this.textColor = textColor;
    }

    /**
     * Produces an independent object, so later writes to the copy through interpolate leave the
     * source unchanged.
     */
    public ColorTheme(ColorTheme source) {
        this(source.backgroundColor, source.primaryColor, source.secondaryColor, source.tertiaryColor, source.highlightColor, source.shadowColor, source.borderColor, source.glowColor, source.trackColor, source.textColor);
    }

    /**
     * Each field is written only after the matching fields of from and to have been read, so this
     * object may also be passed as from or to. A t at or below 0 yields from's colours, and a t at
     * or above 1 yields to's colours.
     */
    public final void interpolate(ColorTheme from, ColorTheme to, float t) {
        this.backgroundColor = Theme.lerpColor(from.backgroundColor, to.backgroundColor, t);
        this.primaryColor = Theme.lerpColor(from.primaryColor, to.primaryColor, t);
        this.secondaryColor = Theme.lerpColor(from.secondaryColor, to.secondaryColor, t);
        this.tertiaryColor = Theme.lerpColor(from.tertiaryColor, to.tertiaryColor, t);
        this.highlightColor = Theme.lerpColor(from.highlightColor, to.highlightColor, t);
        this.shadowColor = Theme.lerpColor(from.shadowColor, to.shadowColor, t);
        this.borderColor = Theme.lerpColor(from.borderColor, to.borderColor, t);
        this.glowColor = Theme.lerpColor(from.glowColor, to.glowColor, t);
        this.trackColor = Theme.lerpColor(from.trackColor, to.trackColor, t);
        this.textColor = Theme.lerpColor(from.textColor, to.textColor, t);
    }
}
