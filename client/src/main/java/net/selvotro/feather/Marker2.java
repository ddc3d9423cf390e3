/*
 * Declares an empty interface with no methods or constants.
 */
package net.selvotro.feather;

public interface Marker2 {
}
