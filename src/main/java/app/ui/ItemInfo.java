package app.ui;

/**
 * Holds a label and its width and height.
 */
public final class ItemInfo {
    public String label;
    public int width;
    public int height;
}
