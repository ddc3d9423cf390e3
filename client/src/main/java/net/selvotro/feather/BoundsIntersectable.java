package net.selvotro.feather;

/**
 * A GUI render layer that can tell, from the grid cells its states cover, whether it may intersect
 * the cells of a query mask. Implemented on the layer by GuiRenderStateBoundsMixin.
 */
public interface BoundsIntersectable {
    boolean dawn$mayIntersect(long mask);
}
