/*
 * Declares an interface with no methods, so implementing it adds only the type.
 */
package net.selvotro.feather;

public interface Marker {
}
