/*
 * Interface returning a tooltip object for a given ZLayerMatrixStack through feather$getTooltip.
 */
package net.selvotro.feather;

public interface TooltipProvider {

    Object feather$getTooltip(ZLayerMatrixStack zLayerMatrixStack);

}
