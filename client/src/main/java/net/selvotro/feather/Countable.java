package net.selvotro.feather;

/**
 * An object that can report how many elements it holds.
 */
public interface Countable {

    /**
     * Returns how many elements this object holds.
     */
    int count();
}
