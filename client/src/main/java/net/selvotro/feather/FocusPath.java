package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Child-index path from a tree root to a focused {@link InputEventNode}, together with the node's
 * class so the path only resolves to a node of the same type.
 */
final class FocusPath {
    private final int[] indices;
    private final Class<?> type;
    private final boolean visible;

    private FocusPath(int[] indices, Class<?> type, boolean visible) {
        this.indices = indices;
        this.type = type;
        this.visible = visible;
    }

    /**
     * Captures the path to {@code focused}, or null if nothing is focused or the node is no longer
     * attached under {@code root}.
     */
    @Nullable
    static FocusPath capture(SceneNode root, @Nullable InputEventNode focused) {
        if (focused == null) {
            return null;
        }

        // Indices are gathered leaf to root and reversed below. If focused is the root, the path
        // is empty.
        IntArrayList reversed = new IntArrayList();
        SceneNode node = focused;
        while (node != root) {
            Optional<SceneNode> parent = node.getParent();
            // Reaching a node with no parent before the root means the node is detached from this
            // tree.
            if (parent.isEmpty()) {
                return null;
            }
            int index = indexOfChild(parent.get(), node);
            if (index < 0) {
                return null;
            }
            reversed.add(index);
            node = parent.get();
        }

        // Example: child 2 of root child 0 is gathered as [2, 0] and stored as [0, 2].
        int[] indices = new int[reversed.size()];
        for (int ind = 0; ind < indices.length; ind++) {
            indices[ind] = reversed.getInt(indices.length - 1 - ind);
        }
        return new FocusPath(indices, focused.getClass(), focused.getStyleSet().containsName(":focus-visible"));
    }

    /** Whether the captured node matched {@code :focus-visible} when the path was taken. */
    boolean isVisible() {
        return this.visible;
    }

    /** Resolves the path against {@code root}, or null when no interactive node of the captured type is there. */
    @Nullable
    InputEventNode resolve(SceneNode root) {
        SceneNode node = root;
        for (int index : this.indices) {
            // The tree may have changed since capture, so a missing child resolves to nothing
            // instead of throwing.
            if (index >= node.getChildCount()) {
                return null;
            }
            node = node.getChild(index);
        }

        // The class must match exactly; a subclass or superclass at the same position does not
        // count.
        if (node.getClass() != this.type || !(node instanceof InputEventNode element)) {
            return null;
        }
        return element.isInteractive() ? element : null;
    }

    private static int indexOfChild(SceneNode parent, SceneNode child) {
        int count = parent.getChildCount();
        for (int ind = 0; ind < count; ind++) {
            // Compared by identity, so an equal but different element is not matched.
            if (parent.getChild(ind) == child) {
                return ind;
            }
        }
        return -1;
    }
}
