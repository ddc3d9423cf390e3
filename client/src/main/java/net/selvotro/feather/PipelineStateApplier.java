/*
 * Sets OpenGL fixed-function state from a `RenderPipeline3` before drawing, and undoes part of it
 * afterwards. `setPipelineState` and `resetPipelineState` each walk color attachment 0, depth,
 * stencil, depth bias and cull mode through `RhiGlStateManager.instance`. Cull-face state is saved
 * through `RenderStates` on apply and restored on reset, so each apply should be paired with a
 * reset for the same pipeline. Fill modes other than FILL throw `NotImplementedException`.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

@Deprecated
@ProfileClass
public class PipelineStateApplier {

    @ProfileMethod
    public void setPipelineState(RenderPipeline3 pipeline) {
        // Only the palette of color attachment 0 is applied; any further attachments are ignored.
        this.applyColorAttachment(pipeline.colorBlendState.getPalette(0));
        this.applyDepthState(pipeline.depthState);
        this.applyStencilState(pipeline.stencilState);
        this.applyDepthBias(pipeline.rasterizationState.getDepthBias());
        this.applyCullMode(pipeline.rasterizationState.getCullMode());

        // This check runs after all state calls, so GL state has already changed when it throws.
        if (pipeline.rasterizationState.getPolygonMode() != PolygonMode.FILL) {
            throw new NotImplementedException();
        }
    }

    @ProfileMethod
    public void resetPipelineState(RenderPipeline3 pipeline) {
        // The color reset ignores the attachment and re-enables writes to all four channels.
        this.applyColorMask(pipeline.colorBlendState.getPalette(0));
        this.resetDepthState(pipeline.depthState);
        this.resetStencilState(pipeline.stencilState);
        this.resetDepthBias(pipeline.rasterizationState.getDepthBias());
        this.resetCullMode(pipeline.rasterizationState.getCullMode());

        if (pipeline.rasterizationState.getPolygonMode() != PolygonMode.FILL) {
            throw new NotImplementedException();
        }
    }

    /**
     * A null bias takes the early branch. Otherwise the slope factor is passed first and the
     * constant factor second.
     */
    private void applyDepthBias(@Nullable DepthBias depthBias) {
        if (depthBias == null) {
            RhiGlStateManager.instance.enableLogicOp();
            return;
        }

        RhiGlStateManager.instance.disablePolygonOffset();
        RhiGlStateManager.instance.setPolygonOffset(
            depthBias.depthBiasSlopeFactor,
            depthBias.depthBiasConstantFactor
        );
    }

    /**
     * Zeroes both offset factors only when the pipeline had a bias; without one there is nothing
     * to undo.
     */
    private void resetDepthBias(@Nullable DepthBias depthBias) {
        if (depthBias != null) {
            RhiGlStateManager.instance.enableLogicOp();
            RhiGlStateManager.instance.setPolygonOffset(0, 0);
        }
    }

    /**
     * The save must come before any change, because `resetCullMode` restores exactly what was
     * saved here.
     */
    private void applyCullMode(CullMode cullMode) {
        RenderStates.INSTANCE.saveCullFaceState();
        if (cullMode == CullMode.NONE) {
            RhiGlStateManager.instance.enablePolygonOffset();
            return;
        }

        RhiGlStateManager.instance.setAlphaFunc(cullMode);
    }

    private void resetCullMode(CullMode cullMode) {
        RenderStates.INSTANCE.resetCullFaceState();
    }

    /**
     * A null stencil takes the early branch. Otherwise the write mask, compare op with reference
     * and compare mask, and the fail, depth-fail and pass ops are applied in that order.
     */
    private void applyStencilState(@Nullable StencilState stencilState) {
        if (stencilState == null) {
            RhiGlStateManager.instance.disableCullFace();
            return;
        }

        RhiGlStateManager.instance.enableCullFace();
        RhiGlStateManager.instance.setBlendEquation(stencilState.writeMask);
        RhiGlStateManager.instance.setBlendFunction(
            stencilState.compareOp,
            stencilState.reference,
            stencilState.compareMask
        );
        RhiGlStateManager.instance.setStencilOp(
            stencilState.failOp,
            stencilState.depthFailOp,
            stencilState.passOp
        );
    }

    private void resetStencilState(StencilState stencilState) {
        if (stencilState == null) {
            return;
        }

        RhiGlStateManager.instance.disableCullFace();
    }

    /**
     * Depth testing is turned off for a null state or a null compare op. The depth write mask is
     * set only when a depth state exists.
     */
    private void applyDepthState(@Nullable DepthState depthState) {
        if (depthState == null) {
            RhiGlStateManager.instance.disableDepthTest();
            return;
        }

        if (depthState.depthCompareOp == null) {
            RhiGlStateManager.instance.disableDepthTest();
        } else {
            RhiGlStateManager.instance.enableDepthTest();
            RhiGlStateManager.instance.setCullMode(depthState.depthCompareOp);
        }

        RhiGlStateManager.instance.setDepthMask(depthState.depthWriteEnable);
    }

    private void resetDepthState(DepthState depthState) {
    }

    /**
     * The write mask is applied even when blending is absent; a null blend state takes the early
     * branch before any factors are set.
     */
    private void applyColorAttachment(Swatch attachmentState) {
        RhiGlStateManager.instance.setColorMaskState(attachmentState.writeMask);

        var blendState = attachmentState.blendState;
        if (blendState == null) {
            RhiGlStateManager.instance.disableStencil();
            return;
        }

        RhiGlStateManager.instance.enableStencil();
        RhiGlStateManager.instance.setColorMaskRgba(
            blendState.srcColorFactor,
            blendState.dstColorFactor,
            blendState.srcAlphaFactor,
            blendState.dstAlphaFactor
        );

        // Checked after the blend factors are set, so they are already applied when this throws.
        if (blendState.alphaEquation != BlendEquation.ADD || blendState.colorEquation != BlendEquation.ADD) {
            throw new NotImplementedException();
        }
    }

    private void applyColorMask(Swatch attachmentState) {
        RhiGlStateManager.instance.colorMask(true, true, true, true);
    }
}
