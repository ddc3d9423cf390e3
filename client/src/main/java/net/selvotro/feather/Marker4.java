/*
 * Declares an empty interface that has no methods or constants.
 */
package net.selvotro.feather;

public interface Marker4 {}
