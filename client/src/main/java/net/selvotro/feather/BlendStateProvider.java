/*
 * Supplies a BlendColorState for an integer index chosen by the caller.
 */
package net.selvotro.feather;

public interface BlendStateProvider {

    BlendColorState getState(int index);

}
