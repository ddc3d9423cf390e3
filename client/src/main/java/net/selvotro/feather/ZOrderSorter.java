package net.selvotro.feather;

/**
 * Produces a z-ordered view of a {@link SceneNode}'s children, sorted by their
 * {@code zOrder} property so that siblings paint from back to front.
 *
 * <p>The result is cached on the parent using the node's structural version and child
 * count. When those are unchanged, the previously computed order is returned without re-sorting or
 * re-allocating.
 */
public final class ZOrderSorter {

    private ZOrderSorter() {
    }

    public static SceneNode[] sortChildren(SceneNode node) {
        TextLayoutState state = node.getLayoutState();
        int count = node.getChildCount();
        int version = node.getDescendantChanges();
        // The returned array is shared and reused on later calls. Only the first count entries are
        // children, and entries after them are null.
        if (state.cachedVersion == version && state.cachedCount == count) {
            return state.glyphs;
        }
        state.cachedVersion = version;
        state.cachedCount = count;

        if (state.glyphs.length < count) {
            // The array grows to at least double its length, for example from 4 to 8 when 5
            // children are needed.
            state.glyphs = new SceneNode[Math.max(count, state.glyphs.length * 2)];
        }

        SceneNode[] order = state.glyphs;
        boolean anyZ = false;
        for (int ind = 0; ind < count; ind++) {
            SceneNode child = node.getChild(ind);
            order[ind] = child;
            anyZ |= child.getOptional(SceneNode.Z_INDEX).isPresent();
        }
        // This clears stale entries left after count, stopping at the first null, which earlier
        // calls leave past their own count.
        for (int ind = count; ind < order.length && order[ind] != null; ind++) {
            order[ind] = null;
        }

        // With no child carrying a z value, the emission order is returned unsorted.
        if (!anyZ) {
            return order;
        }
        // Stable insertion sort: ties keep relative order, unmarked children keep their
        // emission order, and the common case (an already-ordered list) is a linear scan.
        for (int ind = 1; ind < count; ind++) {
            SceneNode current = order[ind];
            int z = zIndexOf(current);
            int pos = ind - 1;
            while (pos >= 0 && zIndexOf(order[pos]) > z) {
                order[pos + 1] = order[pos];
                pos--;
            }
            order[pos + 1] = current;
        }

        return order;
    }

    private static int zIndexOf(SceneNode node) {
        // A missing z value counts as 0, so negative values paint before unmarked children.
        return node.getOptional(SceneNode.Z_INDEX).orElse(0);
    }
}
