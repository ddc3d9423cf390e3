/*
 * Marker annotation with no members and no @Retention, so Java's default class retention applies
 * and it cannot be read by reflection at runtime.
 */
package net.selvotro.feather;

public @interface InternalMarker {
}
