/*
 * Describes one draw pipeline as a value: vertex mode, shader, rasterization, depth, optional
 * polygon offset and colour blend state. Equality and hashing cover all six fields, so two
 * pipelines built from the same settings compare equal and can share a map key.
 * RenderPipelineBuilder collects the settings, holding mutable sub-builders for rasterization and
 * colour blending, and build turns the current settings into a new pipeline. The copying
 * constructor goes the other way, so a built pipeline can serve as a template.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

public class RenderPipeline3 {
    public final VertexFormatHolder renderMode;
    public final ShaderKey shader;
    public final RasterizationState rasterizationState;
    public final DepthState depthState;
    @Nullable
    public final PolygonOffsetState polygonOffsetState;
    public final ColorBlendState colorBlendState;

    public RenderPipeline3(VertexFormatHolder renderMode, ShaderKey shader, RasterizationState rasterizationState, DepthState depthState, @Nullable PolygonOffsetState polygonOffsetState, ColorBlendState colorBlendState) {
        // A null here throws WishAssertionException naming the field. For example, a builder whose
        // setShader was never called reports that Shader must be not null. depthState and
        // polygonOffsetState are stored as given.
        this.requireNonNull(renderMode, "RenderMode");
        this.requireNonNull(shader, "Shader");
        this.requireNonNull(rasterizationState, "RasterizationState");
        this.requireNonNull(colorBlendState, "ColorBlendState");
        this.renderMode = renderMode;
        this.shader = shader;
        this.rasterizationState = rasterizationState;
        this.depthState = depthState;
        this.polygonOffsetState = polygonOffsetState;
        this.colorBlendState = colorBlendState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Comparing exact classes means an instance of a subclass never equals a plain
        // RenderPipeline3.
        if (o == null || this.getClass() != o.getClass()) return false;

        RenderPipeline3 that = (RenderPipeline3) o;
        return Objects.equals(renderMode, that.renderMode) && Objects.equals(shader, that.shader)
                && Objects.equals(rasterizationState, that.rasterizationState) && Objects.equals(depthState, that.depthState)
                && Objects.equals(polygonOffsetState, that.polygonOffsetState) && Objects.equals(colorBlendState, that.colorBlendState);
    }

    @Override
    public int hashCode() {
        return Objects.hash(renderMode, shader, rasterizationState, depthState, polygonOffsetState, colorBlendState);
    }

    public RenderPipelineBuilder toBuilder() {
        return new RenderPipelineBuilder(this);
    }

    private <T> void requireNonNull(T obj, String name) {
        if(obj == null)
            throw new Check.WishAssertionException("FRenderPipeline", "{} must be not null when compiling a pipeline!", name);
    }

    public static class RenderPipelineBuilder implements Cloneable {
        /**
         * Defaults are SLOT_6 and disabled depth. shader stays null until set, so build throws
         * without it.
         */
        private VertexFormatHolder renderMode = VertexElements.ElementSlots.SLOT_6;
        private ShaderKey shader;
        private RasterizationState.Builder rasterizationBuilder;
        private DepthState depthState = DepthState.DISABLED;
        @Nullable
        private PolygonOffsetState polygonOffsetState;
        private ColorAttachmentState.Builder colorBlendBuilder;

        public RenderPipelineBuilder() {
            this.rasterizationBuilder = new RasterizationState.Builder();
            this.colorBlendBuilder = new ColorAttachmentState.Builder();
        }
        /**
         * Fields of the source pipeline are shared, while new sub-builders are seeded from its
         * rasterization state and first colour attachment. Only SingleColorBlendState can be
         * copied; any other blend state throws NotImplementedException.
         */
        public RenderPipelineBuilder(RenderPipeline3 m) {
            this.renderMode = m.renderMode;
            this.shader = m.shader;
            this.depthState = m.depthState;
            this.polygonOffsetState = m.polygonOffsetState;
            this.rasterizationBuilder = new RasterizationState.Builder(m.rasterizationState);
            if(m.colorBlendState instanceof SingleColorBlendState)
                this.colorBlendBuilder = new ColorAttachmentState.Builder(m.colorBlendState.getAttachment(0));
            else throw new NotImplementedException();
        }

        @Override
        public RenderPipelineBuilder clone() {
            try {
                // super.clone copies fields shallowly, so both sub-builders are cloned again.
                // Without this, a clone and its original would share and change the same
                // rasterization and blend settings.
                RenderPipelineBuilder cloned = (RenderPipelineBuilder) super.clone();
                cloned.rasterizationBuilder = this.rasterizationBuilder.clone();
                cloned.colorBlendBuilder = this.colorBlendBuilder.clone();
                return cloned;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public RenderPipeline3 build() {
            // Each call wraps the colour settings in a new SingleColorBlendState, so the builder
            // can keep being changed and built again.
            return new RenderPipeline3(renderMode, shader, rasterizationBuilder.build(), depthState, polygonOffsetState, new SingleColorBlendState(this.colorBlendBuilder.build()));
        }

        //Settings
        public RenderPipelineBuilder setRenderMode(VertexFormatHolder renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public RenderPipelineBuilder setShader(ShaderKey shader) {
            this.shader = shader;
            return this;
        }

        /**
         * Returns the live sub-builder, so changes made through it show up in the next build.
         */
        public RasterizationState.Builder getRasterizationBuilder() {
            return this.rasterizationBuilder;
        }

        public RenderPipelineBuilder setRasterizationOption(RasterizationOption option) {
            this.rasterizationBuilder.setOption(option);
            return this;
        }

        public RenderPipelineBuilder setCullMode(CullMode cullMode) {
            this.rasterizationBuilder.setCullMode(cullMode);
            return this;
        }

        public RenderPipelineBuilder disableCull() {
            this.rasterizationBuilder.setCullMode(CullMode.NONE);
            return this;
        }

        /**
         * Goes into the rasterization settings, separate from the pipeline-level value set by
         * setPolygonOffsetState.
         */
        public RenderPipelineBuilder setPolygonOffset(@Nullable PolygonOffset polygonOffset) {
            this.rasterizationBuilder.setPolygonOffset(polygonOffset);
            return this;
        }

        public RenderPipelineBuilder setDepthState(DepthState depthState) {
            this.depthState = depthState;
            return this;
        }

        /**
         * The write flag comes first here, but the DepthState constructor takes the function
         * first.
         */
        public RenderPipelineBuilder setDepthTest(boolean write, DepthFunction depthFunc) {
            this.depthState = new DepthState(depthFunc, write);
            return this;
        }

        public RenderPipelineBuilder disableDepthTest() {
            this.depthState = DepthState.DISABLED;
            return this;
        }

        /**
         * Writes depth and compares with LESS_OR_EQUAL.
         */
        public RenderPipelineBuilder enableDefaultDepthTest() {
            return this.setDepthTest(true, DepthFunction.LESS_OR_EQUAL);
        }

        public RenderPipelineBuilder setPolygonOffsetState(@Nullable PolygonOffsetState polygonOffset) {
            this.polygonOffsetState = polygonOffset;
            return this;
        }

        public RenderPipelineBuilder setBlendState(@Nullable BlendFunction state) {
            this.colorBlendBuilder.setBlendFunction(state);
            return this;
        }

        //RGB, Alpha
        public RenderPipelineBuilder setBlendFunction(
                BlendFactor srcRGB, BlendFactor dstRGB, BlendFactor srcAlpha, BlendFactor dstAlpha) {
            // Both colour and alpha combine source and destination with ADD.
            this.colorBlendBuilder.setBlendFunction(
                    new BlendFunction(
                            srcRGB, dstRGB, BlendOperation.ADD,
                            srcAlpha, dstAlpha, BlendOperation.ADD
                    ));
            return this;
        }

        public RenderPipelineBuilder disableBlend() {
            // Stores a null blend function, the same value setBlendState(null) stores.
            this.colorBlendBuilder.setBlendFunction(null);
            return this;
        }

        public RenderPipelineBuilder enableTranslucentBlend() {
            // Colour becomes src*srcAlpha + dst*(1 - srcAlpha), and alpha becomes src*1 + dst*0.
            // The written alpha is therefore the source alpha, so 0.4 drawn over 0.9 stays 0.4.
            return this.setBlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ONE, BlendFactor.ZERO);
        }

        public RenderPipelineBuilder setColorMask(ColorMask state) {
            this.colorBlendBuilder.setColorMask(state);
            return this;
        }

        public RenderPipelineBuilder setColorWriteMask(boolean red, boolean green, boolean blue, boolean alpha) {
            this.colorBlendBuilder.setColorMask(new ColorMask(red, green, blue, alpha));
            return this;
        }
    }
}
