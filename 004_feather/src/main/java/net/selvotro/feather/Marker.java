/*
 * Annotation with no members; without @Retention it is not visible at runtime.
 */
package net.selvotro.feather;

public @interface Marker {
}
