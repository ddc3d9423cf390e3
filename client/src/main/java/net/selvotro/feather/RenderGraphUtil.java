/*
 * Empty final utility holder; it declares no members at all.
 */
package net.selvotro.feather;

public final class RenderGraphUtil {
}
