/*
 * Pushes a PipelineDefinition's fixed-function settings into GL through GlStateUtil. apply calls
 * beginStateSetup, then sets the color mask and blend of attachment 0, then depth, stencil,
 * polygon offset and culling, in that order. A null depth, stencil or polygon offset state
 * switches that feature off. Unsupported cases throw NotImplementedException after the earlier
 * states have already been written. reset does nothing, so only the next apply changes this state
 * again.
 */
package net.selvotro.feather;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

public class RenderStateApplier {

    public void apply(PipelineDefinition pipeline) {
        GlStateUtil.beginStateSetup();
        // Only the first color attachment is read.
        applyBlendState(pipeline.colorBlendState.getAttachment(0));
        applyDepth(pipeline.depthState);
        applyStencil(pipeline.stencilState);
        applyUvTransform(pipeline.rasterizationState.polygonOffset);
        this.applyCullFace(pipeline.rasterizationState.cullMode);
        // The polygon mode is checked last, so a non-FILL pipeline throws with every other state
        // already applied.
        if (pipeline.rasterizationState.polygonMode != PolygonMode.FILL) {
            throw new NotImplementedException();
        }
    }

    public void reset(PipelineDefinition pipeline) {}

    /**
     * Sets polygon offset from the given state, using its factor and units, or disables it for
     * null.
     */
    private void applyUvTransform(@Nullable PolygonOffsetState polygonOffsetState) {
        if (polygonOffsetState == null) {
            GlStateUtil.disablePolygonOffset();
            return;
        }
        GlStateUtil.enablePolygonOffset();
        GlStateUtil.setPolygonOffset(polygonOffsetState.factor, polygonOffsetState.units);
    }

    private void clearUvTransform(@Nullable PolygonOffsetState polygonOffsetState) {
        if (polygonOffsetState != null) {
            GlStateUtil.disablePolygonOffset();
            GlStateUtil.setPolygonOffset(0.0F, 0.0F);
        }
    }

    /**
     * NONE disables culling and BACK enables it; any other mode throws.
     */
    private void applyCullFace(CullMode cullState) {
        if (cullState == CullMode.NONE) {
            GlStateUtil.disableCull();
        } else if (cullState == CullMode.BACK) {
            GlStateUtil.enableCull();
        } else {
            throw new NotImplementedException();
        }
    }

    private void clearCullFace(CullMode cullState) {
        if (cullState == CullMode.NONE) {
            GlStateUtil.enableCull();
        }
    }

    /**
     * Sets the write mask, then the comparison with its reference and read mask, then the fail,
     * depth-fail and pass operations, each converted by glValue.
     */
    private void applyStencil(@Nullable StencilState stencilState) {
        if (stencilState == null) {
            GlStateUtil.disableStencilTest();
            return;
        }
        GlStateUtil.enableStencilTest();
        GlStateUtil.setStencilMask(stencilState.writeMask);
        GlStateUtil.setStencilFunc(stencilState.compareFunc.glValue(), stencilState.reference, stencilState.readMask);
        GlStateUtil.setStencilOp(
                stencilState.failOp.glValue(),
                stencilState.depthFailOp.glValue(),
                stencilState.passOp.glValue());
    }

    private void clearStencil(StencilState stencilState) {
        if (stencilState == null) {
            return;
        }
        GlStateUtil.disableStencilTest();
    }

    /**
     * writeEnabled sets the depth mask separately from the comparison. compareOp is dereferenced,
     * so it must be non-null whenever a depth state is given.
     */
    private void applyDepth(@Nullable DepthState depth) {
        if (depth == null) {
            GlStateUtil.disableDepthTest();
            return;
        }
        GlStateUtil.enableDepthTest();
        GlStateUtil.setDepthMask(depth.writeEnabled);
        GlStateUtil.setDepthFunc(depth.compareOp.glValue());
    }

    private void clearDepth(DepthState depth) {}

    private void applyBlendState(BlendAttachmentState blendState) {
        // The color mask is set before the null check, so it applies even when blending ends up
        // disabled.
        GlStateUtil.applyColorMask(blendState.colorMask);
        ObjectRef blendFunction = blendState.blendFunction;
        if (blendFunction == null) {
            GlStateUtil.disableBlend();
            return;
        }

        // The factors are written before the equations are checked, so a non-ADD equation throws
        // with the factors already set.
        GlStateUtil.enableBlend();
        GlStateUtil.setBlendFunc(
                blendFunction.srcColorFactor,
                blendFunction.dstColorFactor,
                blendFunction.srcAlphaFactor,
                blendFunction.dstAlphaFactor);

        // Only additive blend equations are supported
        if (blendFunction.alphaEquation != BlendEquation.ADD || blendFunction.colorEquation != BlendEquation.ADD) {
            throw new NotImplementedException();
        }
    }

    private void applyColorMaskAll(BlendAttachmentState blendState) {
        GlStateUtil.setColorMask(true, true, true, true);
    }

    /**
     * Does the same enable, factor and ADD-only check as applyBlendState for a bare function, but
     * leaves the color mask untouched.
     */
    public void applyBlend(@Nullable ObjectRef blendFunction) {
        if (blendFunction == null) {
            GlStateUtil.disableBlend();
            return;
        }
        GlStateUtil.enableBlend();
        GlStateUtil.setBlendFunc(
                blendFunction.srcColorFactor,
                blendFunction.dstColorFactor,
                blendFunction.srcAlphaFactor,
                blendFunction.dstAlphaFactor);

        if (blendFunction.alphaEquation != BlendEquation.ADD || blendFunction.colorEquation != BlendEquation.ADD) {
            throw new NotImplementedException();
        }
    }
}
