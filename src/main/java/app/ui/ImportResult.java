package app.ui;

/** What a save import did: a one-line summary, and warnings (empty when there are none). */
public final class ImportResult {
    public String summary;
    /**
     * Must be "" rather than null, since the launcher calls isEmpty on it.
     */
    public String warning;
}
