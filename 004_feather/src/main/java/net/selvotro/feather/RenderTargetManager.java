/*
 * Chooses the color and depth target handles a render phase draws into. The GUI inventory player
 * phase gets targets declared from the render system's output overrides. A world phase whose
 * override holds a primary handle gets that handle as color, and depth from the override's
 * secondary or else the main depth. Every other case gets the main render target's color and
 * depth, wrapped and imported into the graph.
 */
package net.selvotro.feather;

import net.minecraft.class_276;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

public class RenderTargetManager {

    private static final Logger LOG = DevLog.getLogger("RdgContextManager");

    /**
     * Null means no override; it is set through setOverride.
     */
    @Nullable
    private ActiveTargetHolder override;

    public void setOverride(@Nullable ActiveTargetHolder override) {
        this.override = override;
    }

    public FrameContext resolveTargets(RenderGraphView graph, RenderPhase phase) {
        // This check runs first, so the override never applies to this phase.
        if (phase == RenderPhase.GUI_INVENTORY_PLAYER_PIP) {
            return createGuiTargets(graph);
        }

        if (phase.withinWorld() && this.override != null && this.override.hasPrimary()) {
            // The default targets are built first so the main depth handle is ready when the
            // override has no secondary; they are imported into the graph either way.
            FrameContext context = createDefaultTargets(graph);

            TextureHandle color = this.override.getPrimary();
            TextureHandle depth = this.override.hasSecondary() ? this.override.getSecondary() : context.getDepthTarget();

            // Returns a new FrameContext with its own uniform scope instead of the default one.
            return new FrameContext(color, depth);
        }

        return createDefaultTargets(graph);
    }

    private FrameContext createDefaultTargets(RenderGraphView graph) {
        class_276 mainTarget = RenderTargetWrapper.getMainRenderTarget();

        // Both descriptors pass mainTarget's field_1482 and field_1481 as texture2D's width and
        // height.
        RhiTextureDesc colorDesc = RhiTextureDesc.texture2D(mainTarget.field_1482, mainTarget.field_1481, InternalFormat.RGBA8).build();
        GlRhiTexture colorTexture = GlRhiDevice.getInstance2().wrapTexture(
                "MainTarget/Color0",
                RenderTargetWrapper.colorTextureIdOf(mainTarget),
                colorDesc,
                SamplerDescriptor.NEAREST_CLAMP_TO_EDGE
        );
        TextureHandle colorHandle = graph.importTexture("MainTarget/Color0", colorTexture);

        RhiTextureDesc depthDesc = RhiTextureDesc.texture2D(mainTarget.field_1482, mainTarget.field_1481, InternalFormat.DEPTH32).build();
        GlRhiTexture depthTexture = GlRhiDevice.getInstance2().wrapTexture(
                "MainTarget/Depth",
                RenderTargetWrapper.depthTextureIdOf(mainTarget),
                depthDesc,
                SamplerDescriptor.NEAREST_CLAMP_TO_EDGE
        );
        TextureHandle depthHandle = graph.importTexture("Main Target Depth", depthTexture);

        // These checks run after both imports and only log; they never stop target creation.
        this.checkTextureValid(colorTexture);
        this.checkTextureValid(depthTexture);

        return new FrameContext(colorHandle, depthHandle);
    }

    private FrameContext createGuiTargets(RenderGraphView graph) {
        // Each call creates new source objects, so their wrapper caches start empty.
        TextureHandle color = graph.declareBuffer(new RenderSystemColorSource());
        TextureHandle depth = graph.declareBuffer(new RenderSystemDepthSource());

        return new FrameContext(color, depth);
    }

    private void checkTextureValid(Texture texture) {
        // Validation is skipped entirely outside development mode.
        if (!FeatherFlags.isDevelopmentModeEnabled()) {
            return;
        }

        // The cast holds because createDefaultTargets passes only GlRhiTexture instances.
        int id = ((GlRhiTexture) texture).getId();

        if (!GL11.glIsTexture(id)) {
            LOG.error("MainTarget texture ID {} is NOT a valid GL texture!", id);
        }
    }

}
