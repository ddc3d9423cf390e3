/*
 * Declares an interface with no members, so implementing it only tags a type.
 */
package net.selvotro.feather;

public interface FlowMarker {
}
