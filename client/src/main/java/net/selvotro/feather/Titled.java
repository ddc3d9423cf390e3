/*
 * Declares a single accessor for an object's title text.
 */
package net.selvotro.feather;

public interface Titled {
    String getTitle();
}
