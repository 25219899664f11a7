package app.ui;

/** Receives the frame samples that {@link FrameSamplesTask} hands on, from the given start. */
public interface FrameSampleOwner {
    /**
     * Samples are read from values beginning at index start.
     */
    void processValues(int[] values, int start);
}
