/*
 * Immutable description of a render pipeline: shader program, vertex layout, primitive type,
 * rasterization, depth, stencil and blend state, plus the formats of its color and depth
 * attachments. Instances are made only through the nested Builder, which starts with defaults for
 * most states and requires a name at creation and a shader program at build time. build snapshots
 * the builder's attachment list, so one builder can keep changing and produce several independent
 * descriptions. equals and hashCode cover all ten fields, so descriptions with the same settings
 * compare equal and can serve as map keys.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

@NotNullByDefault
public final class PipelineDesc {
    /**
     * Required; the Builder rejects a null name when it is created.
     */
    private final String name;
    /**
     * Required; build fails with a NullPointerException naming "shaderProgram" if it was never
     * set.
     */
    private final TextureSource shaderProgram;
    /**
     * May be null; the builder leaves it unset unless setVertexDeclaration is called.
     */
    private final @Nullable VertexBufferBase vertexDeclaration;
    private final PrimitiveType primitiveType;
    private final RasterizationState rasterizationState;
    private final DepthState depthState;
    /**
     * May be null; no stencil state is set by default.
     */
    private final @Nullable StencilState stencilState;
    private final ThemeSource colorBlendState;
    /**
     * Order is significant: equals and hashCode use List semantics, so the same formats in a
     * different order give a different description.
     */
    private final List<TextureFormat2> colorAttachments;
    /**
     * May be null; the builder leaves it unset by default.
     */
    private final @Nullable TextureFormat2 depthAttachment;

    /**
     * Starts a new builder with only this description's name; every other setting takes the
     * builder defaults and is not copied from this instance.
     */
    public PipelineDesc.Builder builder() {
        return new PipelineDesc.Builder(this.name);
    }

    /**
     * A null name throws NullPointerException from the Builder constructor, matching the
     * null->fail contract.
     */
    @Contract("null->fail")
    public static PipelineDesc.Builder builderFor(@UnknownNullability String name) {
        return new PipelineDesc.Builder(name);
    }

    public String getName() {
        return this.name;
    }

    public TextureSource getShaderProgram() {
        return this.shaderProgram;
    }

    @Nullable
    public VertexBufferBase getVertexDeclaration() {
        return this.vertexDeclaration;
    }

    public PrimitiveType getPrimitiveType() {
        return this.primitiveType;
    }

    public RasterizationState getRasterizationState() {
        return this.rasterizationState;
    }

    public DepthState getDepthState() {
        return this.depthState;
    }

    @Nullable
    public StencilState getStencilState() {
        return this.stencilState;
    }

    public ThemeSource getColorBlendState() {
        return this.colorBlendState;
    }

    /**
     * For any instance made by build this is an unmodifiable list, so callers cannot add or remove
     * attachments through it.
     */
    public List<TextureFormat2> getColorAttachments() {
        return this.colorAttachments;
    }

    @Nullable
    public TextureFormat2 getDepthAttachment() {
        return this.depthAttachment;
    }

    /**
     * Compares every field in declaration order and stops at the first mismatch; each comparison
     * is null-safe, which covers the three nullable fields. Because the class is final, the
     * instanceof check is enough to rule out subclass asymmetry.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PipelineDesc)) return false;
        final PipelineDesc other = (PipelineDesc)o;
        final Object this$name = this.getName(), other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$shaderProgram = this.getShaderProgram(), other$shaderProgram = other.getShaderProgram();
        if (this$shaderProgram == null ? other$shaderProgram != null : !this$shaderProgram.equals(other$shaderProgram))
            return false;
        final Object this$vertexDeclaration = this.getVertexDeclaration(), other$vertexDeclaration = other.getVertexDeclaration();
        if (this$vertexDeclaration == null ? other$vertexDeclaration != null : !this$vertexDeclaration.equals(other$vertexDeclaration))
            return false;
        final Object this$primitiveType = this.getPrimitiveType(), other$primitiveType = other.getPrimitiveType();
        if (this$primitiveType == null ? other$primitiveType != null : !this$primitiveType.equals(other$primitiveType))
            return false;
        final Object this$rasterizationState = this.getRasterizationState(), other$rasterizationState = other.getRasterizationState();
        if (this$rasterizationState == null ? other$rasterizationState != null : !this$rasterizationState.equals(other$rasterizationState))
            return false;
        final Object this$depthState = this.getDepthState(), other$depthState = other.getDepthState();
        if (this$depthState == null ? other$depthState != null : !this$depthState.equals(other$depthState))
            return false;
        final Object this$stencilState = this.getStencilState(), other$stencilState = other.getStencilState();
        if (this$stencilState == null ? other$stencilState != null : !this$stencilState.equals(other$stencilState))
            return false;
        final Object this$colorBlendState = this.getColorBlendState(), other$colorBlendState = other.getColorBlendState();
        if (this$colorBlendState == null ? other$colorBlendState != null : !this$colorBlendState.equals(other$colorBlendState))
            return false;
        final Object this$colorAttachments = this.getColorAttachments(), other$colorAttachments = other.getColorAttachments();
        if (this$colorAttachments == null ? other$colorAttachments != null : !this$colorAttachments.equals(other$colorAttachments))
            return false;
        final Object this$depthAttachment = this.getDepthAttachment(), other$depthAttachment = other.getDepthAttachment();
        if (this$depthAttachment == null ? other$depthAttachment != null : !this$depthAttachment.equals(other$depthAttachment))
            return false;
        return true;
    }

    /**
     * Uses the same ten fields as equals, so equal descriptions always hash equally. Each step
     * multiplies the running value by 59 and adds the field's hash, or 43 for null; int overflow
     * simply wraps. Example: with a name hashing to 7, result is 1*59+7 = 66 after the first
     * field, and the next field's hash is added to 66*59 = 3894.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $shaderProgram = this.getShaderProgram();
        result = result * PRIME + ($shaderProgram == null ? 43 : $shaderProgram.hashCode());
        final Object $vertexDeclaration = this.getVertexDeclaration();
        result = result * PRIME + ($vertexDeclaration == null ? 43 : $vertexDeclaration.hashCode());
        final Object $primitiveType = this.getPrimitiveType();
        result = result * PRIME + ($primitiveType == null ? 43 : $primitiveType.hashCode());
        final Object $rasterizationState = this.getRasterizationState();
        result = result * PRIME + ($rasterizationState == null ? 43 : $rasterizationState.hashCode());
        final Object $depthState = this.getDepthState();
        result = result * PRIME + ($depthState == null ? 43 : $depthState.hashCode());
        final Object $stencilState = this.getStencilState();
        result = result * PRIME + ($stencilState == null ? 43 : $stencilState.hashCode());
        final Object $colorBlendState = this.getColorBlendState();
        result = result * PRIME + ($colorBlendState == null ? 43 : $colorBlendState.hashCode());
        final Object $colorAttachments = this.getColorAttachments();
        result = result * PRIME + ($colorAttachments == null ? 43 : $colorAttachments.hashCode());
        final Object $depthAttachment = this.getDepthAttachment();
        result = result * PRIME + ($depthAttachment == null ? 43 : $depthAttachment.hashCode());
        return result;
    }

    /**
     * Fields are stored as passed. build supplies the color attachments as an unmodifiable copy of
     * the builder's list.
     */
    private PipelineDesc(final String name, final TextureSource shaderProgram, final @Nullable VertexBufferBase vertexDeclaration, final PrimitiveType primitiveType, final RasterizationState rasterizationState, final DepthState depthState, final @Nullable StencilState stencilState, final ThemeSource colorBlendState, final List<TextureFormat2> colorAttachments, final @Nullable TextureFormat2 depthAttachment) {
        this.name = name;
        this.shaderProgram = shaderProgram;
        this.vertexDeclaration = vertexDeclaration;
        this.primitiveType = primitiveType;
        this.rasterizationState = rasterizationState;
        this.depthState = depthState;
        this.stencilState = stencilState;
        this.colorBlendState = colorBlendState;
        this.colorAttachments = colorAttachments;
        this.depthAttachment = depthAttachment;
    }

    /**
     * Mutable and not thread-safe; the setters return the same builder for chaining, and it can be
     * built more than once.
     */
    public static final class Builder {
        private TextureSource shaderProgram;
        private VertexBufferBase vertexDeclaration;
        private PrimitiveType primitiveType;
        private RasterizationState rasterizationState;
        private DepthState depthState;
        private StencilState stencilState;
        private ThemeSource colorBlendState;
        /**
         * Backing list that addColorAttachment appends to; build copies it rather than handing it
         * out.
         */
        private List<TextureFormat2> colorAttachments;
        private TextureFormat2 depthAttachment;
        private final String name;

        /**
         * Fails on any call, so no builder can exist without a name.
         */
        private Builder() {
            throw new AssertionError();
        }

        /**
         * Sets the defaults a built description gets unless overridden: triangle primitives,
         * default rasterization, read-only depth state, Swatch.DEFAULT as the blend state, and an
         * empty attachment list with room for 8 before it grows. Shader program, vertex
         * declaration, stencil state and depth attachment start as null.
         */
        private Builder(final @UnknownNullability String name) {
            this.name = Objects.<String>requireNonNull(name, "name");
            this.primitiveType = PrimitiveType.TRIANGLES;
            this.rasterizationState = RasterizationState.DEFAULT;
            this.depthState = DepthState.ALWAYS_READ_ONLY;
            this.colorBlendState = Swatch.DEFAULT;
            this.colorAttachments = new ArrayList<TextureFormat2>(8);
        }

        private Builder withName(String name) {
            return this;
        }

        private Builder withColorAttachments(List<TextureFormat2> colorAttachments) {
            return this;
        }

        /**
         * Appends in call order and allows the same format more than once; a null format throws
         * NullPointerException before the list is touched.
         */
        public PipelineDesc.Builder addColorAttachment(final TextureFormat2 format) {
            this.colorAttachments.add(Objects.<TextureFormat2>requireNonNull(format));
            return this;
        }

        /**
         * Only the shader program is checked here; the other fields are passed on as they stand.
         */
        public PipelineDesc build() {
            Objects.<TextureSource>requireNonNull(this.shaderProgram, "shaderProgram");
            // The attachment list is copied and wrapped as unmodifiable, so calls to
            // addColorAttachment after build do not change descriptions already built.
            return new PipelineDesc(this.name, this.shaderProgram, this.vertexDeclaration, this.primitiveType, this.rasterizationState, this.depthState, this.stencilState, this.colorBlendState, Collections.<TextureFormat2>unmodifiableList(new ArrayList<TextureFormat2>(this.colorAttachments)), this.depthAttachment);
        }

        public PipelineDesc.Builder setShaderProgram(final TextureSource shaderProgram) {
            this.shaderProgram = shaderProgram;
            return this;
        }

        /**
         * Passing null clears a previously set vertex declaration.
         */
        public PipelineDesc.Builder setVertexDeclaration(final @Nullable VertexBufferBase vertexDeclaration) {
            this.vertexDeclaration = vertexDeclaration;
            return this;
        }

        public PipelineDesc.Builder setPrimitiveType(final PrimitiveType primitiveType) {
            this.primitiveType = primitiveType;
            return this;
        }

        public PipelineDesc.Builder setRasterizationState(final RasterizationState rasterizationState) {
            this.rasterizationState = rasterizationState;
            return this;
        }

        public PipelineDesc.Builder setDepthState(final DepthState depthState) {
            this.depthState = depthState;
            return this;
        }

        /**
         * Passing null clears a previously set stencil state.
         */
        public PipelineDesc.Builder setStencilState(final @Nullable StencilState stencilState) {
            this.stencilState = stencilState;
            return this;
        }

        public PipelineDesc.Builder setColorBlendState(final ThemeSource colorBlendState) {
            this.colorBlendState = colorBlendState;
            return this;
        }

        /**
         * Passing null clears a previously set depth attachment.
         */
        public PipelineDesc.Builder setDepthAttachment(final @Nullable TextureFormat2 depthAttachment) {
            this.depthAttachment = depthAttachment;
            return this;
        }

        /**
         * Lists the builder's current values, including unset nulls, for logging and debugging.
         */
        @Override
        public String toString() {
            return "RhiPipelineDesc.RhiPipelineDescBuilder(name=" + this.name + ", shaderProgram=" + this.shaderProgram + ", vertexDeclaration=" + this.vertexDeclaration + ", primitiveType=" + this.primitiveType + ", rasterizationState=" + this.rasterizationState + ", depthState=" + this.depthState + ", stencilState=" + this.stencilState + ", colorBlendState=" + this.colorBlendState + ", colorAttachments=" + this.colorAttachments + ", depthAttachment=" + this.depthAttachment + ")";
        }
    }
}
