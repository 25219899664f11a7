package app.ui;

/** A name paired with its bytes. */
public final class NamedData {
  /**
   * The name is whatever label the caller pairs with these bytes.
   */
  public final String name;
  public final byte[] data;
  public NamedData(String name, byte[] data) {
    this.name = name;
    this.data = data;
  }
}
