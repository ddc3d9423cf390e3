/*
 * Declares one accessor that returns a tooltip as an untyped Object.
 */
package net.selvotro.feather;

public interface TooltipAccessor {
   Object feather$getTooltip();
}
