package app.ui;

/** {@link StatsListener} that ignores touch-bounds callbacks. */
public final class NoOpEditorListener implements StatsListener {
    /**
     * Intentionally empty so bounds updates are ignored.
     */
    @Override public void onBoundsChanged(int x, int y, int w, int h, int cx, int cy, int flags) {
    }
}
