/*
 * Describes a full render pipeline: the primitive type, the shader key, rasterization, depth, an
 * optional stencil state and colour blending. The constructor rejects a null primitive type,
 * shader, rasterization state or colour blend state. Builder holds plain fields plus two
 * sub-builders, one for rasterization and one for colour blending, and turns them into states in
 * build(). toBuilder reverses this, but only when the colour blend state is a
 * UniformColorBlendState.
 */
package net.selvotro.feather;

import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.Nullable;

/**
 * Lombok generates equals and hashCode over all six fields, so two pipelines built from equal
 * states compare equal and hash alike, which lets them serve as map keys.
 */
@EqualsAndHashCode
public class RenderPipeline3 {
    public final PrimitiveType primitiveType;
    public final ShaderProgramKey shaderProgramDesc;
    public final RasterizationState rasterizationState;
    public final DepthState depthState;
    @Nullable
    public final StencilState stencilState;
    public final ThemeSource colorBlendState;

    public RenderPipeline3(PrimitiveType primitiveType,
                            ShaderProgramKey shaderProgramDesc,
                            RasterizationState rasterizationState,
                            DepthState depthState,
                            @Nullable StencilState stencilState,
                            ThemeSource colorBlendState) {
        // The checks run before any field is assigned, so a pipeline with a missing part is never
        // created. The strings are only labels for the message; primitiveType is reported as
        // "RenderMode".
        requireNonNull(primitiveType, "RenderMode");
        requireNonNull(shaderProgramDesc, "Shader");
        requireNonNull(rasterizationState, "RasterizationState");
        requireNonNull(colorBlendState, "ColorBlendState");

        this.primitiveType = primitiveType;
        this.shaderProgramDesc = shaderProgramDesc;
        this.rasterizationState = rasterizationState;
        this.depthState = depthState;
        this.stencilState = stencilState;
        this.colorBlendState = colorBlendState;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Throws a Check.WishException tagged "FRenderPipeline", with name filling the {} slot, e.g.
     * "Shader must be not null when compiling a pipeline!".
     */
    private <T> void requireNonNull(T param, String name) {
        if (param == null) {
            throw new Check.WishException("FRenderPipeline", "{} must be not null when compiling a pipeline!", name);
        }
    }

    /**
     * A mutable builder whose setters return this for chaining. It defaults to QUADS and
     * DepthState.ALWAYS_READ_ONLY, but the shader has no default, so build() throws unless
     * setShader was called first.
     */
    public static class Builder implements Cloneable {
        private PrimitiveType primitiveType = PrimitiveType.QUADS;
        private ShaderProgramKey shaderProgramDesc;
        private RasterizationState.RasterizationStateBuilder rasterizationBuilder;
        private DepthState depthState = DepthState.ALWAYS_READ_ONLY;
        @Nullable
        private StencilState stencilState;
        private Swatch.ColorBlendAttachmentStateBuilder colorBlendBuilder;

        public Builder() {
            this.rasterizationBuilder = RasterizationState.builder();
            this.colorBlendBuilder = Swatch.builder();
        }

        /**
         * The pipeline's plain fields are taken by reference, while rasterization and colour blend
         * go back to builders through their toBuilder methods so that they can be edited again.
         */
        public Builder(RenderPipeline3 pipeline) {
            this.primitiveType = pipeline.primitiveType;
            this.shaderProgramDesc = pipeline.shaderProgramDesc;
            this.depthState = pipeline.depthState;
            this.stencilState = pipeline.stencilState;
            this.rasterizationBuilder = pipeline.rasterizationState.toBuilder();

            // Only a UniformColorBlendState is handled, and its palette 0 seeds the builder; any
            // other ThemeSource throws NotImplementedException, so toBuilder fails for such
            // pipelines.
            if (pipeline.colorBlendState instanceof UniformColorBlendState) {
                this.colorBlendBuilder = pipeline.colorBlendState.getPalette(0).toBuilder();
            } else {
                throw new NotImplementedException();
            }
        }

        /**
         * Delegates to copy(), so clone() also gets separate sub-builders rather than a purely
         * shallow copy.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * super.clone() copies every field shallowly; the two sub-builders are then replaced with
         * their own copies so that edits to one builder do not leak into the other. The catch
         * cannot fire because Builder implements Cloneable; it only keeps the signature free of
         * the checked exception.
         */
        public Builder copy() {
            try {
                Builder result = (Builder) super.clone();
                result.rasterizationBuilder = rasterizationBuilder.copy();
                result.colorBlendBuilder = colorBlendBuilder.copy();
                return result;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Each call builds fresh states from the sub-builders and leaves this builder unchanged,
         * so it can be adjusted and built again for variants.
         */
        public RenderPipeline3 build() {
            return new RenderPipeline3(
                    this.primitiveType,
                    this.shaderProgramDesc,
                    this.rasterizationBuilder.build(),
                    this.depthState,
                    this.stencilState,
                    this.colorBlendBuilder.toState());
        }

        public Builder setPrimitiveType(PrimitiveType primitiveType) {
            this.primitiveType = primitiveType;
            return this;
        }

        public Builder setShader(ShaderProgramKey shaderProgramDesc) {
            this.shaderProgramDesc = shaderProgramDesc;
            return this;
        }

        /**
         * Returns the live sub-builder, so changes made through it show up in the next build()
         * from this builder.
         */
        public RasterizationState.RasterizationStateBuilder getRasterization() {
            return this.rasterizationBuilder;
        }

        public Builder setPolygonMode(PolygonMode polygonMode) {
            this.rasterizationBuilder.polygonMode(polygonMode);
            return this;
        }

        public Builder setCullMode(CullMode cullMode) {
            this.rasterizationBuilder.cullMode(cullMode);
            return this;
        }


        /**
         * Same as setCullMode(CullMode.NONE).
         */
        public Builder disableCulling() {
            rasterizationBuilder.cullMode(CullMode.NONE);

            return this;
        }

        public Builder setDepthBias(@Nullable DepthBias depthBias) {
            rasterizationBuilder.depthBias(depthBias);
            return this;
        }

        public Builder setDepthState(DepthState depthState) {
            this.depthState = depthState;
            return this;
        }

        /**
         * Replaces the whole depth state. Note that DepthState takes the compare op first and the
         * write flag second, which is the reverse of this method's parameters.
         */
        public Builder setDepthTest(boolean depthWriteEnable, DepthFunction depthCompareOp) {
            this.depthState = new DepthState(
                    depthCompareOp,
                    depthWriteEnable);
            return this;
        }

        /**
         * Restores the same default a new Builder starts with.
         */
        public Builder resetDepthState() {
            this.depthState = DepthState.ALWAYS_READ_ONLY;
            return this;
        }

        /**
         * Turns on depth writes and compares with ProjectionMatrices.DEPTH_COMPARE.
         */
        public Builder enableDepth() {
            return setDepthTest(true, ProjectionMatrices.DEPTH_COMPARE);
        }

        public Builder setStencilState(@Nullable StencilState stencilState) {
            this.stencilState = stencilState;
            return this;
        }

        /**
         * Passing null has the same effect as disableBlending().
         */
        public Builder setBlendState(@Nullable BlendState blendState) {
            this.colorBlendBuilder.blendState(blendState);
            return this;
        }

        /**
         * Both colour and alpha use BlendEquation.ADD, so each channel becomes src*srcFactor +
         * dst*dstFactor.
         */
        public Builder setBlendFactors(BlendFactor srcColorBlendFactor, BlendFactor dstColorBlendFactor,
                                       BlendFactor srcAlphaBlendFactor, BlendFactor dstAlphaBlendFactor) {
            this.colorBlendBuilder.blendState(
                    new BlendState(
                        srcColorBlendFactor, dstColorBlendFactor, BlendEquation.ADD,
                        srcAlphaBlendFactor, dstAlphaBlendFactor, BlendEquation.ADD
                    )
            );
            return this;
        }

        public Builder disableBlending() {
            this.colorBlendBuilder.blendState(null);
            return this;
        }

        /**
         * Colour becomes src*srcAlpha + dst*(1-srcAlpha); with ONE and ZERO, the stored alpha is
         * just the source alpha. For example, srcAlpha 0.25 gives 25% source and 75% destination
         * colour.
         */
        public Builder enableAlphaBlending() {
            return setBlendFactors(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA,
                    BlendFactor.ONE, BlendFactor.ZERO);
        }

        public Builder setWriteMask(ColorComponents writeMask) {
            this.colorBlendBuilder.writeMask(writeMask);
            return this;
        }

        /**
         * Wraps the four flags in a ColorComponents, the same as calling setWriteMask.
         */
        public Builder setColorWriteMask(boolean r, boolean g, boolean b, boolean a) {
            this.colorBlendBuilder.writeMask(new ColorComponents(r, g, b, a));
            return this;
        }
    }
}
