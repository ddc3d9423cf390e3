/*
 * Declares an empty interface with no members for types to implement.
 */
package net.selvotro.feather;

public interface Marker3 {}
