package app.ui;

/** A pair of strings. */
public final class StringPair {
  /**
   * Both fields are mutable and start null.
   */
  public String key;
  public String value;
}
