/*
 * Declares an empty marker interface with no methods.
 */
package net.selvotro.feather;

public interface ServerInfoMarker {}
