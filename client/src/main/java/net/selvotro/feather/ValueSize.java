/*
 * Two value widths, SHORT and INTEGER, carrying sizes 2 and 4.
 */
package net.selvotro.feather;

public enum ValueSize {
    SHORT(2),
    INTEGER(4);

    private final int size;

    ValueSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
