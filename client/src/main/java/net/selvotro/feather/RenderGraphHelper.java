/*
 * Declares an empty final class with no members.
 */
package net.selvotro.feather;

public final class RenderGraphHelper {
}
