/*
 * Declares an empty final class with no members and no behavior.
 */
package net.selvotro.feather;

public final class Placeholder {
}
