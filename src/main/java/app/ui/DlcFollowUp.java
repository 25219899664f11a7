package app.ui;

/**
 * The follow-up after a DLC install started from the menu; kind 0 has nothing more to do, since
 * DeferredAction already refreshed the status and showed the result.
 */
public final class DlcFollowUp implements Runnable {
    public final int kind;

    public DlcFollowUp(int kind) { this.kind = kind; }

    /**
     * Empty for every kind; running this does nothing.
     */
    @Override public void run() {
    }
}
