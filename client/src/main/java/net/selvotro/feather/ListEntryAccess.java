/*
 * Reads and writes an entry's last recorded x, y, width and height as four separate int values.
 */
package net.selvotro.feather;

public interface ListEntryAccess {

    int feather$getLastX();

    int feather$getLastY();

    int feather$getLastWidth();

    int feather$getLastHeight();

    void feather$setLastX(int x);

    void feather$setLastY(int y);

    void feather$setLastWidth(int width);

    void feather$setLastHeight(int height);

}
