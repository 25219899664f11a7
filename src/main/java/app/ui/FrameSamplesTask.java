/*
 * A Runnable that, when run, passes its stored int array to owner.processValues with the stored
 * offset plus two.
 */
package app.ui;

public final class FrameSamplesTask implements Runnable {
    public final FrameSampleOwner owner;
    public final int[] values;
    public final int offset;

    public FrameSamplesTask(FrameSampleOwner owner, int[] values, int offset) {
        this.owner = owner;
        this.values = values;
        this.offset = offset;
    }

    @Override
    public final void run() {
        owner.processValues(values, offset + 2);
    }
}
