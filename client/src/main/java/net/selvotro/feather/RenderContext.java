/*
 * Carries the target for UI draw data. With a scene collector it is a HUD context and submit
 * forwards everything to the collector; without one it is a Minecraft context and submit hands
 * background rects and text to MinecraftGuiRenderManager. Both kinds hold the matrix stack that
 * createTransform reads.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import org.jetbrains.annotations.Nullable;

public class RenderContext {
    private static final FeatherAssert LOG = Assertions.forName("RenderContext");

    @Nullable
    private final ISceneCollector sceneCollector;
    private final ZLayerMatrixStack matrixStack;

    private RenderContext(@Nullable ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack) {
        this.sceneCollector = sceneCollector;
        this.matrixStack = matrixStack;
    }

    public static RenderContext forMinecraft(ZLayerMatrixStack matrixStack) {
        return new RenderContext(null, matrixStack);
    }

    public static RenderContext forHud(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack) {
        // A null collector is reported through the assertion logger, and the context is still
        // built afterwards if fail returns.
        if (sceneCollector == null) LOG.fail("sceneCollector cannot be null for HUD context");

        return new RenderContext(sceneCollector, matrixStack);
    }

    public boolean isHud() {
        // HUD status comes only from the collector: forMinecraft always passes null, while forHud
        // passes the caller's value.
        return this.sceneCollector != null;
    }

    @Nullable
    public ZLayerMatrixStack getMatrixStack() {
        return matrixStack;
    }

    public void submit(ISceneData data) {
        if (this.sceneCollector != null) {
            this.sceneCollector.submit(data);
        } else {
            // The render manager is looked up from GuiceServices on every Minecraft-context submit
            // rather than held.
            MinecraftGuiRenderManager renderManager = GuiceServices.getProvider(MinecraftGuiRenderManager.class).get();

            if (data instanceof BackgroundRenderCommand) {
                renderManager.submitRect((BackgroundRenderCommand) data);
            } else if (data instanceof TextElement2) {
                renderManager.submitText((TextElement2) data);
            } else {
                // Types other than BackgroundRenderCommand and TextElement2 are reported and not drawn.
                LOG.fail("Unsupported ISceneData type for minecraft context: {}", data.getClass().getSimpleName());
            }
        }
    }

    public Transform createTransform() {
        return this.matrixStack.createTransform();
    }
}
