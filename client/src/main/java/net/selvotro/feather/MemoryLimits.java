/*
 * Groups numeric size and count limits as static constants; the private constructor prevents
 * instances.
 */
package net.selvotro.feather;

final class MemoryLimits {
  static final long MEBIBYTE = 0x100000L;
  static final int PAGE_SHIFT = 12;
  static final long SIXTEEN_MEBIBYTES = 0x1000000L;
  static final int LIMIT_2560 = 2560;
  static final int BYTES_PER_PIXEL = 4;
  static final int LIMIT_512 = 512;
  /**
   * 8294400 equals 1920 × 1080 × BYTES_PER_PIXEL.
   */
  static final long FULL_HD_4_BYTE_SIZE = 8294400L;
  static final long QUARTER_MEBIBYTE = MEBIBYTE / 4;

  static final int LIMIT_512_B = 512;
  static final int LIMIT_64 = 64;
  /**
   * Equal in value to SIXTEEN_MEBIBYTES: 16 × 1048576 = 16777216 = 0x1000000.
   */
  static final long SIXTEEN_MEBIBYTES_B = MEBIBYTE * 16;
  static final int LIMIT_1024 = 1024;

  private MemoryLimits() { }
}
