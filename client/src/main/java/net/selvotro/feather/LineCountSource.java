/*
 * Exposes a line count through its single getter.
 */
package net.selvotro.feather;

public interface LineCountSource {
    int getLineCount();
}
