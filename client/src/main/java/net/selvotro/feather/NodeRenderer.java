/*
 * Draws a scene node tree depth first. Each visible node gets its own matrix frame with a z layer
 * and a translation by its left and top offsets, then renders itself. Its children are drawn
 * inside that frame, so their offsets build on the parent's, and they receive the state returned
 * by withOpacity.
 */
package net.selvotro.feather;

import java.util.Optional;

import org.appliedenergistics.yoga.YogaDisplay;
import org.jetbrains.annotations.Nullable;

public class NodeRenderer {
    public static void render(GuiContext drawContext, SceneNode node, Opacity state) {
        Float opacity = resolveOpacity(node);
        // Hidden nodes return before the push, so their whole subtree is skipped and the matrix
        // stack is left untouched.
        if (opacity == null) {
            return;
        }
        ZLayerMatrixStack matrixStack = drawContext.getMatrixStack();
        Opacity nodeState = node.withOpacity(state, opacity);
        // The pop comes after the children, so this node's translation applies to its whole
        // subtree but not to its siblings.
        matrixStack.pushMatrix();
        applyZIndex(matrixStack, node);
        matrixStack.translate(node.getLeft(), node.getTop());
        node.render(drawContext, nodeState);
        for (int ind = 0, count = node.getChildCount(); ind < count; ind++) {
            render(drawContext, node.getChild(ind), nodeState);
        }
        matrixStack.popMatrix();
    }

    @Nullable
    public static Float resolveOpacity(SceneNode node) {
        // Display NONE hides a node the same way a near-zero opacity does.
        if (node.getDisplay() == YogaDisplay.NONE) {
            return null;
        }
        final Optional<Float> opacity = node.getOptional(SceneNode.OPACITY);
        // A missing opacity draws fully opaque; one at or below 0.01 counts as hidden.
        if (opacity.isPresent() && opacity.get() <= 0.01f) {
            return null;
        }
        return opacity.orElse(1.0f);
    }

    /**
     * Without a z-index the node takes the next layer. With one, the value is an offset rather
     * than an absolute layer: current layer 5 and z-index 2 give layer 7.
     */
    public static void applyZIndex(final ZLayerMatrixStack stack, final SceneNode node) {
        final Optional<Integer> zIndex = node.getOptional(SceneNode.Z_INDEX);
        if (zIndex.isEmpty()) {
            stack.nextZLayer();
        } else {
            int currentZLayer = stack.getZLayer();
            stack.setZLayer(currentZLayer + zIndex.get());
        }
    }
}
