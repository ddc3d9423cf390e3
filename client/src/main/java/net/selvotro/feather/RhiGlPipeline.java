/*
 * Binds a pipeline by pushing its descriptor's depth, stencil, rasterization and first
 * color-attachment state through the shared RhiGlStateManager instance, always in the same order.
 * A static polygonMode field caches the last polygon mode sent, across all pipelines, so repeated
 * identical modes are skipped. isAvailable reports whether the shader is loaded and the vertex
 * declaration is absent or valid.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class RhiGlPipeline extends ManagedResource2 {
    /**
     * Shared by every pipeline: applyPolygonMode skips the call when the requested mode equals
     * this value and stores the new mode after sending it.
     */
    public static PolygonMode polygonMode = PolygonMode.FILL;

    private final ShaderProgram4 shaderProgram;

    public RhiGlPipeline(PipelineDesc desc, ShaderProgram4 shaderProgram, Switchable reference) {
        super(desc, reference);
        this.shaderProgram = shaderProgram;
    }

    public void bind() {
        // bind first passes the shader's program ID to the state manager, then applies each
        // descriptor state in a fixed sequence.
        RhiGlStateManager.instance.setLineWidth(this.shaderProgram.getProgramId());
        applyDepthState(this.descriptor.getDepthState());
        applyBlendState(this.descriptor.getStencilState());
        var rasterizationState = this.descriptor.getRasterizationState();
        applyCullMode(rasterizationState.getCullMode());
        applyStencilState(rasterizationState.getDepthBias());
        applyPolygonMode(rasterizationState.getPolygonMode());
        applyBindings(this.descriptor.getColorBlendState().getPalette(0));
    }

    @Override
    public boolean isAvailable() {
        var declaration = this.descriptor.getVertexDeclaration();
        return (declaration == null || declaration.isValid()) && this.shaderProgram.isLoaded();
    }

    @Nullable
    public GlVertexDeclaration getDeclaration() {
        // The cast is unchecked, so a declaration of another type throws ClassCastException; a
        // null declaration passes through as null.
        return (GlVertexDeclaration) this.descriptor.getVertexDeclaration();
    }

    private static void applyDepthState(DepthState s) {
        // A null compare op turns the depth test off; the depth write mask is applied in either
        // case.
        if (s.depthCompareOp == null) {
            RhiGlStateManager.instance.disableDepthTest();
        } else {
            RhiGlStateManager.instance.enableDepthTest();
            RhiGlStateManager.instance.setCullMode(s.depthCompareOp);
        }
        RhiGlStateManager.instance.setDepthMask(s.depthWriteEnable);
    }

    private static void applyBlendState(StencilState s) {
        // For a null stencil state, only disableCullFace is called, and the early return skips the
        // other three calls.
        if (s == null) {
            RhiGlStateManager.instance.disableCullFace();
            return;
        }

        RhiGlStateManager.instance.enableCullFace();
        RhiGlStateManager.instance.setBlendFunction(s.compareOp, s.reference, s.compareMask);
        RhiGlStateManager.instance.setBlendEquation(s.writeMask);
        RhiGlStateManager.instance.setStencilOp(s.failOp, s.depthFailOp, s.passOp);
    }

    private static void applyCullMode(CullMode m) {
        if (m == CullMode.NONE) {
            RhiGlStateManager.instance.enablePolygonOffset();
        } else {
            RhiGlStateManager.instance.setAlphaFunc(m);
        }
    }

    private static void applyStencilState(DepthBias b) {
        if (b == null) {
            RhiGlStateManager.instance.enableLogicOp();
        } else {
            RhiGlStateManager.instance.disablePolygonOffset();
            RhiGlStateManager.instance.setPolygonOffset(b.depthBiasSlopeFactor, b.depthBiasConstantFactor);
        }
    }

    private static void applyPolygonMode(PolygonMode m) {
        // Skipped when unchanged, so the shared cache must match the mode that was last sent.
        if (m == polygonMode) return;
        RhiGlStateManager.instance.setTexParameter(CullMode.FRONT_AND_BACK, m);
        polygonMode = m;
    }

    private static void applyBindings(Swatch att) {
        BlendState b = att.blendState;
        // Reads palette entry 0; a null blend state calls disableStencil, and the attachment's
        // write mask is applied either way.
        if (b == null) {
            RhiGlStateManager.instance.disableStencil();
        } else {
            RhiGlStateManager.instance.enableStencil();
            RhiGlStateManager.instance.setColorMaskRgba(b.srcColorFactor, b.dstColorFactor, b.srcAlphaFactor, b.dstAlphaFactor);
            // valueOf maps the blend equation to OperationType by constant name, so an equation
            // with no OperationType constant of the same name throws IllegalArgumentException.
            RhiGlStateManager.instance.setShadeModel(OperationType.valueOf(b.colorEquation.name()));
        }

        RhiGlStateManager.instance.setColorMaskState(att.writeMask);
    }

    public ShaderProgram4 getShaderProgram() {
        return this.shaderProgram;
    }
}
