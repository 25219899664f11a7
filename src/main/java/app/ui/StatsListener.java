package app.ui;

public interface StatsListener {
    /**
     * The parameters follow the layout bounds callback, but there is no oldRight.
     */
    void onBoundsChanged(int left, int Top, int right, int Bottom, int oldLeft, int oldTop, int oldBottom);

    default void onVisibilityChanged(boolean visible) {}

    default void onStatsUpdate(String text, float fps, boolean loop, boolean showFps) {}
}
