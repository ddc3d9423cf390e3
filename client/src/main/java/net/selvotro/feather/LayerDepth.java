package net.selvotro.feather;

/**
 * Depth of a HUD element from its index in the element list.
 */
public final class LayerDepth {

    private LayerDepth() {
    }

    /**
     * Each index gets its own depth, so elements never share a layer. The HUD projection keeps
     * depths from 0 upward visible, so the index is used as it is.
     */
    public static int forIndex(int index) {
        return index;
    }
}
