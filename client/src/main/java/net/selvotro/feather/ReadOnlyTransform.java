/*
 * Marker interface with no members, used as the return type of TransformFactory's read-only
 * factory methods.
 */
package net.selvotro.feather;

public interface ReadOnlyTransform {
}
