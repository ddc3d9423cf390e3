/*
 * Length-prefix widths in bytes: SHORT writes 2, INTEGER writes 4.
 */
package net.selvotro.feather;

public enum LengthType {
  SHORT(2),
  INTEGER(4);

  private final int size;

  LengthType(int size) {
    this.size = size;
  }

  public int getSize() {
    return size;
  }
}
