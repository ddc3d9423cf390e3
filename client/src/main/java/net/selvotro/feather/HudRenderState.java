/*
 * Bundles a draw context, a transform stack and a scene sink, with a getter for each.
 * wrapRenderSource casts the transform stack to GuiMatrixStack, which throws ClassCastException
 * for any other kind, and wraps it in a new MatrixHolder on every call.
 */
package net.selvotro.feather;

import net.minecraft.class_332;

public class HudRenderState {
    private final class_332 drawContext;
    private final TransformStack renderSource;
    private final SceneSink modelRenderer;

    public HudRenderState(class_332 drawContext, TransformStack renderSource, SceneSink modelRenderer) {
        this.drawContext = drawContext;
        this.renderSource = renderSource;
        this.modelRenderer = modelRenderer;
    }

    public class_332 getDrawContext() {
        return this.drawContext;
    }

    public SceneSink getModelRenderer() {
        return this.modelRenderer;
    }

    public TransformStack getRenderSource() {
        return this.renderSource;
    }

    public MatrixHolder wrapRenderSource() {
        GuiMatrixStack stack = (GuiMatrixStack)this.renderSource;
        return new MatrixHolder(stack);
    }
}
