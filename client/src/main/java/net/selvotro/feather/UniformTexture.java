/*
 * Holds one shader texture binding: a fixed name, texture unit and target type, plus a mutable
 * sampler and either a texture source or a shared-texture fence. Every setter that installs a
 * source clears the fence. Installing a non-null fence resets the source to MISSING, so a fence
 * never coexists with any other source. Copies keep everything but the fence, and equality and
 * hashing ignore it as well.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a texture uniform in a shader pipeline
 */
public final class UniformTexture {

    private final String name;
    private final int textureUnit;
    private final ImageTargetType bindingType;

    /**
     * New bindings start with the NEAREST_CLAMP sampler, the MISSING source and no fence.
     */
    private SamplerDesc sampler = SamplerDesc.NEAREST_CLAMP;
    private TextureSource2 textureUnion;
    @Nullable private SharedTextureWrapper fence;

    public UniformTexture(final String name, final ImageTargetType bindingType, final int textureUnit) {
        this.name = name;
        this.bindingType = bindingType;
        this.textureUnit = textureUnit;
        this.textureUnion = TextureSource2.MISSING;
        this.fence = null;
    }

    public UniformTexture(final UniformTexture other) {
        this.name = other.name;
        this.textureUnit = other.textureUnit;
        this.bindingType = other.bindingType;
        this.sampler = other.sampler;
        this.textureUnion = other.textureUnion;
        // The fence is not carried over, so a copy of a fenced binding ends up with only the
        // MISSING source it held.
        this.fence = null;
    }

    public UniformTexture copy() {
        return new UniformTexture(this);
    }

    public void setTexture(final TextureSource2 textureUnion) {
        this.textureUnion = textureUnion;
        this.fence = null;
    }

    public void setLocation(final class_2960 location) {
        this.textureUnion = TextureSource2.fromLocation(location);
        this.fence = null;
    }

    public void setHandle(final TextureHandle textureHandle) {
        this.textureUnion = TextureSource2.fromTextureHandle(textureHandle);
        this.fence = null;
    }

    public void setView(final TextureView2 view) {
        this.textureUnion = TextureSource2.fromView(view);
        this.fence = null;
    }

    public void clearTexture() {
        this.textureUnion = TextureSource2.MISSING;
        this.fence = null;
    }

    public void setFence(@Nullable final SharedTextureWrapper wrapper) {
        this.fence = wrapper;
        // Passing null only drops the fence and keeps the current source.
        if (wrapper != null) {
            this.textureUnion = TextureSource2.MISSING;
        }
    }

    public void setSampler(final SamplerDesc other) {
        this.sampler = other;
    }

    public boolean isValid() {
        return this.fence == null && this.textureUnion.isMissing();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final UniformTexture other = (UniformTexture) obj;
        // The fence is left out here and in hashCode, so two bindings that differ only by fence
        // compare equal and hash alike.
        return textureUnit == other.textureUnit &&
                bindingType == other.bindingType &&
                name.equals(other.name) &&
                sampler.equals(other.sampler) &&
                textureUnion.equals(other.textureUnion);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Standard 31-multiplier fold over the same five fields that equals compares.
        result = 31 * result + textureUnit;
        result = 31 * result + bindingType.hashCode();
        result = 31 * result + sampler.hashCode();
        result = 31 * result + textureUnion.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FUniformTexture{" +
                "name='" + name + '\'' +
                ", textureUnit=" + textureUnit +
                ", bindingType=" + bindingType +
                ", sampler=" + sampler +
                ", textureUnion=" + textureUnion +
                ", fenced=" + fence +
                '}';
    }

    public String getName() {
        return this.name;
    }

    public int getTextureUnit() {
        return this.textureUnit;
    }

    public ImageTargetType getBindingType() {
        return this.bindingType;
    }

    public SamplerDesc getSampler() {
        return this.sampler;
    }

    public TextureSource2 getTextureUnion() {
        return this.textureUnion;
    }

    @Nullable
    public SharedTextureWrapper getFence() {
        return this.fence;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a copy through the copy constructor rather than Object.clone, so the fence is
        // dropped here too.
        return copy();
    }
}
