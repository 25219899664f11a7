package app.ui;

/**
 * Holds a DLC install's message and its counts of installed and failed packages.
 */
public final class ItemInfo {
    public String label;
    public int installed;
    public int failed;
}
