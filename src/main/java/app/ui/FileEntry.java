/*
 * One directory record of a package: name, flags, parent index, starting block and byte size.
 */
package app.ui;

public final class FileEntry {
  public String name;
  public boolean isDirectory;
  public boolean isCompressed;
  public int parentIndex;
  public int offset;
  public int size;
}
