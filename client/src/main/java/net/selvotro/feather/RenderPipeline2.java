/*
 * Holds the render states for one pipeline as final fields, plus a mutable builder that assembles
 * them. A builder starts either from defaults or from an existing pipeline through toBuilder(),
 * and is changed through chained setters that mostly forward to a rasterization sub-builder and a
 * color-blend sub-builder. build() turns both sub-builders into state objects and passes
 * everything to the constructor. The constructor rejects a missing render mode, shader,
 * rasterization or color blend.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable set of render states. equals() and hashCode() both hinge on the same six
 * fields.
 */
public class RenderPipeline2 {

    public final VertexFormatHolder renderMode;

    public final ShaderProgramKey shader;

    public final PolygonState rasterization;

    public final DepthState depthState;

    /**
     * Holds a StencilState; null is allowed and is compared like any other value in equals().
     */
    @Nullable
    public final StencilState vertexFormat;

    public final StateSupplier colorBlend;

    /**
     * Depth state and vertexFormat are not checked, so only these four can make construction fail,
     * with a FeatherException naming the missing part.
     */
    public RenderPipeline2(VertexFormatHolder renderMode, ShaderProgramKey shader, PolygonState rasterization, DepthState depthState, @Nullable StencilState vertexFormat, StateSupplier colorBlend) {
        this.checkNotNull(renderMode, "RenderMode");
        this.checkNotNull(shader, "Shader");
        this.checkNotNull(rasterization, "RasterizationState");
        this.checkNotNull(colorBlend, "ColorBlendState");
        this.renderMode = renderMode;
        this.shader = shader;
        this.rasterization = rasterization;
        this.depthState = depthState;
        this.vertexFormat = vertexFormat;
        this.colorBlend = colorBlend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass() rather than instanceof means a subclass instance never equals a plain
        // RenderPipeline2, even with equal fields.
        if (o == null || getClass() != o.getClass()) return false;
        RenderPipeline2 that = (RenderPipeline2) o;
        return Objects.equals(this.renderMode, that.renderMode) && Objects.equals(this.shader, that.shader)
                && Objects.equals(this.rasterization, that.rasterization) && Objects.equals(this.depthState, that.depthState)
                && Objects.equals(this.vertexFormat, that.vertexFormat) && Objects.equals(this.colorBlend, that.colorBlend);
    }

    @Override
    public int hashCode() {
        // Includes the nullable fields. A field added to the class must be added here and in
        // equals() too.
        return Objects.hash(this.renderMode, this.shader, this.rasterization, this.depthState, this.vertexFormat, this.colorBlend);
    }


    /**
     * The builder constructor accepts only a SingleStateSupplier color blend, which is what
     * build() always produces, so pipelines made by build() can be turned back into builders.
     */
    public RenderPipelineBuilder toBuilder() {
        return new RenderPipelineBuilder(this);
    }

    private <T> void checkNotNull(T t, String name) {
        if (t == null) throw new FeatherLog.FeatherException("FRenderPipeline", "{} must be not null when compiling a pipeline!", name);
    }

    /**
     * Mutable builder. Defaults are the position-tex-normal format, DepthState.ALWAYS_READ_ONLY and
     * no shader, so build() throws until setShader() supplies one.
     */
    public static class RenderPipelineBuilder implements Cloneable {
        private VertexFormatHolder renderMode = VertexFormats.FormatHolders.positionTexNormalFormatHolder;
        private ShaderProgramKey shader;
        private PolygonState.Builder rasterizationBuilder;
        private DepthState depthState = DepthState.ALWAYS_READ_ONLY;
        @Nullable private StencilState vertexFormat;
        private BlendMaskState.Builder colorBlendBuilder;

        /**
         * Starts with fresh sub-builders; the other constructor instead seeds them from an
         * existing pipeline's states.
         */
        public RenderPipelineBuilder() {
            this.rasterizationBuilder = new PolygonState.Builder();
            this.colorBlendBuilder = new BlendMaskState.Builder();
        }

        public RenderPipelineBuilder(RenderPipeline2 base) {
            this.renderMode = base.renderMode;
            this.shader = base.shader;
            this.depthState = base.depthState;
            this.vertexFormat = base.vertexFormat;

            this.rasterizationBuilder = new PolygonState.Builder(base.rasterization);
            // Only the state at index 0 is taken from the supplier. Any other StateSupplier type
            // makes toBuilder() throw NotImplementedException.
            if (base.colorBlend instanceof SingleStateSupplier)
                this.colorBlendBuilder = new BlendMaskState.Builder(base.colorBlend.getState(0));
            else
                throw new NotImplementedException();
        }

        /**
         * super.clone() copies field references, so the two sub-builders, which setters change in
         * place, are cloned too; without that, a setter on the clone would also change the
         * original. This builder only ever replaces the other fields and never mutates them.
         * CloneNotSupportedException cannot arise because the class implements Cloneable.
         */
        @Override
        public RenderPipelineBuilder clone() {
            try {
                RenderPipelineBuilder clone = (RenderPipelineBuilder) super.clone();
                clone.rasterizationBuilder = this.rasterizationBuilder.clone();
                clone.colorBlendBuilder = this.colorBlendBuilder.clone();
                return clone;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Each call builds new rasterization and color-blend states from the sub-builders and
         * wraps the color-blend state in a SingleStateSupplier, so toBuilder() works on the
         * result.
         */
        public RenderPipeline2 build() {
            return new RenderPipeline2(this.renderMode, this.shader, this.rasterizationBuilder.build(),
                    this.depthState, this.vertexFormat, new SingleStateSupplier(this.colorBlendBuilder.build()));
        }

        public RenderPipelineBuilder setRenderMode(VertexFormatHolder renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public RenderPipelineBuilder setShader(ShaderProgramKey shader) {
            this.shader = shader;
            return this;
        }

        /**
         * Returns the live sub-builder, so changes made through it show up in the next build() and
         * in clones made afterward.
         */
        public PolygonState.Builder getRasterizationBuilder() {
            return this.rasterizationBuilder;
        }

        /**
         * Forwards the PolygonMode to the rasterization builder's setPolygonMode.
         */
        public RenderPipelineBuilder setCullMode(PolygonMode cullMode) {
            this.rasterizationBuilder.setPolygonMode(cullMode);
            return this;
        }

        /**
         * Stores a CullFace through the rasterization builder's setCullFace; resetPolygonOffset
         * puts CullFace.NONE back.
         */
        public RenderPipelineBuilder setPolygonOffset(CullFace polygonOffset) {
            this.rasterizationBuilder.setCullFace(polygonOffset);
            return this;
        }

        public RenderPipelineBuilder resetPolygonOffset() {
            this.rasterizationBuilder.setCullFace(CullFace.NONE);
            return this;
        }

        /**
         * Passes the PolygonOffset, which may be null, to the rasterization builder's
         * setPolygonOffset.
         */
        public RenderPipelineBuilder setPolygonMode(@Nullable PolygonOffset offset) {
            this.rasterizationBuilder.setPolygonOffset(offset);
            return this;
        }

        public RenderPipelineBuilder setDepthState(DepthState depthState) {
            this.depthState = depthState;
            return this;
        }

        /**
         * DepthState takes the function first and the write flag second, the reverse of this
         * method's parameter order.
         */
        public RenderPipelineBuilder setDepthTest(boolean depthWrite, DepthFunction depthTestFunction) {
            this.depthState = new DepthState(depthTestFunction, depthWrite);
            return this;
        }

        public RenderPipelineBuilder resetDepthState() {
            this.depthState = DepthState.ALWAYS_READ_ONLY;
            return this;
        }

        /**
         * Turns depth writes on and uses LESS_OR_EQUAL, so a fragment passes when its depth is at
         * most the stored depth.
         */
        public RenderPipelineBuilder enableDepthTest() {
            return this.setDepthTest(true, DepthFunction.LESS_OR_EQUAL);
        }

        /**
         * Stores a StencilState, which may be null, and carries it into the built pipeline
         * unchanged.
         */
        public RenderPipelineBuilder setVertexFormat(@Nullable StencilState vertexFormat) {
            this.vertexFormat = vertexFormat;
            return this;
        }

        public RenderPipelineBuilder setBlend(@Nullable BlendState blend) {
            this.colorBlendBuilder.setBlend(blend);
            return this;
        }

        /**
         * Both color and alpha use BlendEquation.ADD, so each channel comes out as src * srcFactor
         * + dst * dstFactor.
         */
        public RenderPipelineBuilder setBlendFunctions(BlendFactor colorSrc, BlendFactor colorDst,
                                                       BlendFactor alphaSrc, BlendFactor alphaDst) {
            this.colorBlendBuilder.setBlend(new BlendState(colorSrc, colorDst, BlendEquation.ADD,
                    alphaSrc, alphaDst, BlendEquation.ADD));
            return this;
        }

        public RenderPipelineBuilder disableBlend() {
            this.colorBlendBuilder.setBlend((BlendState) null);
            return this;
        }

        /**
         * Color becomes src * srcAlpha + dst * (1 - srcAlpha), and alpha keeps the source alpha.
         * For example, with srcAlpha 0.25, src red 1 and dst red 0, the result has red 0.25 and
         * alpha 0.25.
         */
        public RenderPipelineBuilder enableAlphaBlend() {
            return this.setBlendFunctions(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ONE, BlendFactor.ZERO);
        }

        public RenderPipelineBuilder setColorMask(ColorMaskState colorMask) {
            this.colorBlendBuilder.setColorMask(colorMask);
            return this;
        }

        public RenderPipelineBuilder setColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
            this.colorBlendBuilder.setColorMask(new ColorMaskState(red, green, blue, alpha));
            return this;
        }
    }
}
