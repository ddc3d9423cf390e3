/*
 * Declares one accessor, feather$getTooltip, returning an untyped tooltip object.
 */
package net.selvotro.feather;

public interface TooltipProvider {
    Object feather$getTooltip();
}
