/*
 * Parses a package image held in memory. The constructor reads the header fields and display name,
 * then walks the chain of directory blocks into entries. listEntries turns those entries into
 * path-named file records, and readFile copies a file's blocks into one array. Block numbers
 * become byte offsets through toFileOffset, which skips the interleaved hash-table blocks, and
 * getBlockNumber follows the hash tables to each next block. Block and hash-entry reads go through
 * checkRange, which throws IOException when they run past the data.
 */
package app.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class StfsPackage {
  // Minimal STFS reader for Xbox 360 packages (CON/LIVE/PIRS): lists the files and
  // reads their data; signatures are not checked.
  private static final int SIZE_OF_BLOCK = 0x1000;
  /**
   * Data blocks covered by one hash table at levels 0, 1 and 2: 170, 170² = 28900 and 170³ =
   * 4913000, since a 4096-byte table holds 170 entries of 24 bytes.
   */
  public static final int[] BLOCK_SIZES = {0x0AA, 0x70E4, 0x4AF768};
  private static final int CON_MAGIC = 0x434F4E20;
  private static final int LIVE_MAGIC = 0x4C495645;
  private static final int PIRS_MAGIC = 0x50495253;

  public final byte[] data;
  public final long baseOffset;
  public final boolean isLegacy;
  public final boolean isFlagged;
  public final long totalBlocks;
  public final long titleId;
  public final int levelStride;
  public final int[] levelOffsets;
  public final String displayName;
  public final ArrayList<FileEntry> entries = new ArrayList<>();

  /**
   * Needs at least one full 4096-byte block, and the first four bytes, read big-endian, must equal
   * one of the three magic values.
   */
  public static boolean isValidPackage(byte[] data) {
    if (data.length < SIZE_OF_BLOCK) return false;
    final int header = (((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16)
        | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
    return header == CON_MAGIC || header == LIVE_MAGIC || header == PIRS_MAGIC;
  }

  public StfsPackage(byte[] data) throws IOException {
    this.data = data;
    // + binds tighter than &, so the header value is rounded up to a multiple of 0x1000; for
    // example, 0xAD0E becomes 0xB000.
    baseOffset = getUint32(0x340) + 0xFFFL & ~0xFFFL;
    titleId = getUint32(0x360);
    // flags byte: bit 0 = legacy layout, bit 1 = flagged
    final int packageType = data[0x37B];
    isLegacy = (packageType & 1) != 0;
    isFlagged = (packageType & 2) != 0;
    // Each hash table takes one block in the legacy layout and two otherwise, the second being the
    // copy that getBlockNumber can switch to.
    levelStride = isLegacy ? 1 : 2;
    levelOffsets = isLegacy
        ? new int[] {0x00AB, 0x718F}
        : new int[] {0x00AC, 0x723A};

    // The directory block count is 16-bit little-endian, and its first block number is 24-bit
    // little-endian.
    final int dirCount = (data[0x37C] & 0xFF) | ((data[0x37D] & 0xFF) << 8);
    int nextBlockNumber = getUint24(0x37E);
    totalBlocks = getUint32(0x395);

    final StringBuilder displayNameBuild = new StringBuilder();
    // Big-endian UTF-16 across 0x80 bytes, so at most 64 characters, stopping at the first zero
    // code unit.
    for (int i = 0x411; i + 1 < 0x491; i += 2) {
      final int c = (char)(((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF));
      if (c == 0) break;
      displayNameBuild.append((char)c);
    }
    this.displayName = displayNameBuild.toString().trim();

    for (int i = 0; i < dirCount; i++) {
      final long trueOffset = toFileOffset(nextBlockNumber);
      checkRange(trueOffset, SIZE_OF_BLOCK);
      // A 4096-byte directory block holds 64 records of 64 bytes; a zero name length marks an
      // empty slot, which is skipped without ending the scan.
      for (int j = 0; j < SIZE_OF_BLOCK / 64; j++) {
        final int entryPosition = (int)trueOffset + j * 64;
        final int flags = data[entryPosition + 0x28] & 0xFF;
        final int length = flags & 0x3F;
        if (length == 0) continue;
        final FileEntry entry = new FileEntry();
        // The name is capped at 0x28 bytes, one character per byte.
        entry.name = new String(data, entryPosition, Math.min(length, 0x28), StandardCharsets.ISO_8859_1);
        entry.isCompressed = (flags & 0x40) != 0;
        entry.isDirectory = (flags & 0x80) != 0;
        getUint24(entryPosition + 0x29);
        entry.offset = getUint24(entryPosition + 0x2F);
        // Big-endian 16 bits cast to short, so 0xFFFF becomes -1, which listEntries treats as
        // having no parent.
        entry.parentIndex = (short)((((data[entryPosition + 0x32] & 0xFF) << 8) | (data[entryPosition + 0x33] & 0xFF)));
        // A size at or above 2³¹ turns negative here, and readFile rejects it.
        entry.size = (int) getUint32(entryPosition + 0x34);
        entries.add(entry);
      }
      // Follows the chain to the next directory block.
      nextBlockNumber = getBlockNumber(nextBlockNumber);
    }
  }

  /**
   * Builds each file's path by prepending ancestor names with "/"; a file "a.bin" whose parent
   * "data" has parent -1 becomes "data/a.bin". Directories are skipped, and the copies carry no
   * parent index.
   */
  public final ArrayList<FileEntry> listEntries() {
    final ArrayList<FileEntry> result = new ArrayList<>();
    for (int i = 0; i < entries.size(); i++) {
      final FileEntry entry = entries.get(i);
      if (entry.isDirectory) continue;
      final StringBuilder fullName = new StringBuilder(entry.name);
      int parent = entry.parentIndex;
      // at most 32 ancestors, so a cyclic or out-of-range parent chain cannot loop forever
      int depth = 0;
      while (parent >= 0 && parent < entries.size() && depth < 32) {
        depth++;
        final FileEntry parentEntry = entries.get(parent);
        fullName.insert(0, parentEntry.name + "/");
        parent = parentEntry.parentIndex;
      }
      final FileEntry copy = new FileEntry();
      copy.name = fullName.toString();
      copy.isCompressed = entry.isCompressed;
      copy.offset = entry.offset;
      copy.size = entry.size;
      result.add(copy);
    }
    return result;
  }

  public final byte[] readFile(FileEntry fileEntry) throws IOException {
    // The upper bound is 0x4000000 bytes, which is 64 MiB.
    if (fileEntry.size < 0 || fileEntry.size > 0x4000000)
      throw new IOException("invalid size in package: " + fileEntry.name);
    final byte[] output = new byte[fileEntry.size];
    int written = 0;
    int currentBlock = fileEntry.offset;
    // Copies at most one block per pass: a size of 10000 takes 4096, 4096 and 1808 bytes. The next
    // block is looked up only while bytes remain.
    while (written < fileEntry.size) {
      final long trueOffset = toFileOffset(currentBlock);
      final int bytesToCopy = Math.min(SIZE_OF_BLOCK, fileEntry.size - written);
      checkRange(trueOffset, bytesToCopy);
      System.arraycopy(data, (int)trueOffset, output, written, bytesToCopy);
      written += bytesToCopy;
      if (written < fileEntry.size)
        currentBlock = fileEntry.isCompressed ? (currentBlock + 1) : getBlockNumber(currentBlock);
    }
    return output;
  }

  /**
   * Returns the next block in the chain: the low 24 bits of the level-0 hash entry at +0x14.
   * Packages of 170 blocks or fewer read only level 0, and the legacy layout always uses the first
   * table copy.
   */
  public final int getBlockNumber(int blockNumber) throws IOException {
    // walks the hash tables down to level 0; bit 30 of a table entry selects the
    // table copy one block further on for the next level
    long shift = isFlagged ? SIZE_OF_BLOCK : 0;
    if (isLegacy) {
      shift = 0;
    } else if (totalBlocks > BLOCK_SIZES[0]) {
      if (totalBlocks > BLOCK_SIZES[1]) {
        final long level2Entry = levelOffset(blockNumber, 2) + shift
            + (int)(blockNumber / BLOCK_SIZES[1] % BLOCK_SIZES[0]) * 24L;
        checkRange(level2Entry, 24);
        shift = ((getUint32((int)(level2Entry + 0x14)) >>> 30) & 1) != 0 ? SIZE_OF_BLOCK : 0;
      }
      final long level1Entry = levelOffset(blockNumber, 1) + shift
          + (int)(blockNumber / BLOCK_SIZES[0] % BLOCK_SIZES[0]) * 24L;
      checkRange(level1Entry, 24);
      shift = ((getUint32((int)(level1Entry + 0x14)) >>> 30) & 1) != 0 ? SIZE_OF_BLOCK : 0;
    }
    final long offset = levelOffset(blockNumber, 0) + shift + (long)(blockNumber % BLOCK_SIZES[0]) * 24;
    checkRange(offset, 24);
    return (int)(getUint32((int)offset + 0x14) & 0xFFFFFFL);
  }

  /**
   * Byte offset of the hash table at the given level that covers blockNumber. For a non-legacy
   * level 0 and block 200: 1·0xAC + (0 + 1)·2 = 174 blocks, giving baseOffset + 174·4096.
   */
  public final long levelOffset(long blockNumber, int level) {
    long result;
    if (level == 0) {
      if (blockNumber < BLOCK_SIZES[0]) {
        result = 0;
      } else {
        result = (blockNumber / BLOCK_SIZES[0]) * levelOffsets[0];
        result += (blockNumber / BLOCK_SIZES[1] + 1L) * levelStride;
        if (blockNumber >= BLOCK_SIZES[1]) result = result + levelStride;
      }
    } else if (level == 1) {
      if (blockNumber < BLOCK_SIZES[1]) result = levelOffsets[0];
      else result = (blockNumber / BLOCK_SIZES[1]) * levelOffsets[1] + levelStride;
    } else {
      result = levelOffsets[1];
    }
    return (baseOffset + (result << 12));
  }

  public final void checkRange(long offset, int size) throws IOException {
    // Long arithmetic keeps offset + size from overflowing.
    if (offset < 0 || offset + size > (long)data.length)
      throw new IOException("truncated or invalid Xbox 360 package");
  }

  /**
   * Adds levelStride blocks for each hash table that precedes the block at each level. For
   * non-legacy block 0: 0 + 2 = 2, giving baseOffset + 0x2000. For block 170: 170 + 4 + 2 = 176.
   */
  public final long toFileOffset(long offset) {
    long result = offset;
    for (int i = 0; i < 3; i++) {
      result += levelStride * ((offset + BLOCK_SIZES[i]) / BLOCK_SIZES[i]);
      if (offset < BLOCK_SIZES[i]) break;
    }
    return (baseOffset + (result << 12));
  }

  public final int getUint24(int offset) {
    // Little-endian, unlike getUint32.
    return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16);
  }

  public final long getUint32(int offset) {
    // Big-endian, widened to long so that a set top bit does not make the value negative.
    return ((long)(data[offset] & 0xFF) << 24) | ((long)(data[offset + 1] & 0xFF) << 16)
        | ((long)(data[offset + 2] & 0xFF) << 8) | (long)(data[offset + 3] & 0xFF);
  }
}
