/*
 * Declares an empty public class with no members of its own.
 */
package net.selvotro.feather;

public class UnusedMarker {
}
