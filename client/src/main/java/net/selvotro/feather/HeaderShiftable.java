/*
 * Declares a single action, hideHeaderAndShift, for implementers to define.
 */
package net.selvotro.feather;

public interface HeaderShiftable {
   void hideHeaderAndShift();
}
