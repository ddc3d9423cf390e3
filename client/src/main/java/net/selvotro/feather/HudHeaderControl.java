/*
 * Declares one no-argument operation, hideHeaderAndShift, for implementers to provide.
 */
package net.selvotro.feather;

public interface HudHeaderControl {

    void hideHeaderAndShift();
}
