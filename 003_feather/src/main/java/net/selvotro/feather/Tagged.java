/*
 * Declares an empty marker interface, implemented by PhasedItem and ViewParams.
 */
package net.selvotro.feather;

public interface Tagged {
}
