/*
 * Declares an empty interface; implementing it adds a type but no methods.
 */
package net.selvotro.feather;

public interface FeatherMarker {
}
