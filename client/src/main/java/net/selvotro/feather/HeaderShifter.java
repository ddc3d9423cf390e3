/*
 * Declares one no-argument method, hideHeaderAndShift, for implementers to supply.
 */
package net.selvotro.feather;

public interface HeaderShifter {
    void hideHeaderAndShift();
}
