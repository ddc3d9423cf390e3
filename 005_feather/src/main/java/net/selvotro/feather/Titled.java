/*
 * Supplies a title string, which PackListWidget's search matches entries against.
 */
package net.selvotro.feather;

public interface Titled {
    String getTitle();
}
