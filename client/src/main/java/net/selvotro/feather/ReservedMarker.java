/*
 * Empty final class with no members, state or behavior.
 */
package net.selvotro.feather;

public final class ReservedMarker {
}
