/*
 * Receives overlay bounds, visibility and stats updates. Only onBoundsChanged is required; the
 * other two default to doing nothing.
 */
package app.ui;

public interface StatsListener {
    void onBoundsChanged(int x, int y, int w, int h, int cx, int cy, int flags);

    default void onVisibilityChanged(boolean visible) {}

    default void onStatsUpdate(String name, float scale, boolean picked, boolean changed) {}
}
