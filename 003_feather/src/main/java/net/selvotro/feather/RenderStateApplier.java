/*
 * Translates a RenderPipeline2 into GL fixed-function state through GlStateUtil calls. apply
 * resets all state first, then sets the color mask and blending from colorBlend entry 0, depth
 * testing, stencil testing from the pipeline's vertexFormat field, polygon offset and face
 * culling. Each helper disables its feature when the pipeline leaves that part null. Unsupported
 * modes raise NotImplementedException, in some cases after GL state has already been changed.
 */
package net.selvotro.feather;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

public class RenderStateApplier {

    public void apply(RenderPipeline2 pipeline) {
        // Called first so that each helper's settings are applied on top of the reset and are not
        // undone by it.
        GlStateUtil.resetAll();

        applyStencil(pipeline.colorBlend.getState(0));
        applyDepth(pipeline.depthState);
        applyBlend(pipeline.vertexFormat);
        applyPolygonOffset(pipeline.rasterization.polygonOffset);
        applyCullFace(pipeline.rasterization.cullFace);
        // Checked last, so for any mode other than FILL all of the state above is already applied
        // when the exception is thrown.
        if (pipeline.rasterization.polygonMode != PolygonMode.FILL) {
            throw new NotImplementedException();
        }
    }

    public void clearState(RenderPipeline2 pipeline) {

    }


    /**
     * A null offset disables the feature and leaves the previous factor and units as they were.
     */
    private void applyPolygonOffset(@Nullable PolygonOffset offset) {
        if (offset == null) {
            GlStateUtil.disablePolygonOffset();
            return;
        }

        GlStateUtil.enablePolygonOffset();
        GlStateUtil.setPolygonOffset(offset.factor, offset.units);
    }

    private void resetPolygonOffset(@Nullable PolygonOffset offset) {
        if (offset != null) {
            GlStateUtil.disablePolygonOffset();
            GlStateUtil.setPolygonOffset(0f, 0f);
        }
    }


    /**
     * Only NONE and BACK are handled, and any other value throws. BACK just enables culling and
     * does not set which face is culled.
     */
    private void applyCullFace(CullFace cullFace) {
        if (cullFace == CullFace.NONE) {
            GlStateUtil.disableCullFace();
        } else if (cullFace == CullFace.BACK) {
            GlStateUtil.enableCullFace();
        } else {
            throw new NotImplementedException();
        }
    }

    private void resetCullFace(CullFace cullFace) {
        if (cullFace == CullFace.NONE) {
            GlStateUtil.enableCullFace();
        }
    }


    /**
     * Null disables the stencil test. Otherwise the reference value, the compare function with its
     * two masks, and the fail, depth-fail and depth-pass operations are each converted with
     * glValue and then set.
     */
    private void applyBlend(@Nullable StencilState stencil) {
        if (stencil == null) {
            GlStateUtil.disableStencil();
            return;
        }

        GlStateUtil.enableStencil();
        GlStateUtil.setStencilRef(stencil.ref);
        GlStateUtil.setStencilFunc(stencil.func.glValue(), stencil.writeMask, stencil.compareMask);
        GlStateUtil.setStencilOp(stencil.stencilFailOp.glValue(), stencil.depthFailOp.glValue(), stencil.depthPassOp.glValue());


    }

    private void resetBlend(StencilState stencil) {
        if (stencil == null) return;
        GlStateUtil.disableStencil();
    }


    /**
     * Null disables depth testing without touching the mask or the function. Otherwise depth
     * writes follow depthWrite and the comparison uses depthFunc's GL value.
     */
    private void applyDepth(@Nullable DepthState depth) {
        if (depth == null) {
            GlStateUtil.disableDepthTest();
            return;
        }

        GlStateUtil.enableDepthTest();
        GlStateUtil.setDepthMask(depth.depthWrite);
        GlStateUtil.setDepthFunc(depth.depthFunc.glValue());
    }

    private void resetDepth(DepthState depth) {

    }


    private void applyStencil(BlendMaskState state) {
        // The color mask is set before the null check, so it applies even when blending ends up
        // disabled.
        GlStateUtil.setColorMask(state.colorMask);
        BlendState blend = state.blend;

        if (blend == null) {
            GlStateUtil.disableBlend();
            return;
        }

        GlStateUtil.enableBlend();
        GlStateUtil.setBlendFunc(blend.srcColorFactor, blend.dstColorFactor, blend.srcAlphaFactor, blend.dstAlphaFactor);
        // Only ADD equations are supported, and blending is already enabled with its factors set
        // when this throws.
        if (blend.alphaEquation != BlendEquation.ADD || blend.colorEquation != BlendEquation.ADD) {
            throw new NotImplementedException();
        }
    }

    private void applyColorMask(BlendMaskState state) {
        GlStateUtil.setColorMask(true, true, true, true);

    }
}
