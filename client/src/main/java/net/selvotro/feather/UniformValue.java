/*
 * Describes a texture uniform: a fixed name, texture unit and binding target, plus a mutable
 * sampler and a texture source held as a TextureUnion. The source starts as
 * TextureUnion.missingSource, and each setUnion variant replaces it with a location, raw GL id,
 * handle or shared wrapper. While the source reports itself missing, the uploader sends the value
 * through the resolvers before upload.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class UniformValue {
    private final String name;
    private final int textureUnit;
    private final TextureTarget2 bindingType;
    private SamplerDescriptor sampler;
    private TextureUnion textureUnion;

    public UniformValue(String name, TextureTarget2 bindingType, int textureUnit) {
        this.sampler = SamplerDescriptor.NEAREST_CLAMP_TO_EDGE;
        this.name = name;
        this.bindingType = bindingType;
        this.textureUnit = textureUnit;
        this.textureUnion = TextureUnion.missingSource;
    }

    /**
     * Copies every field, so the first sampler assignment is overwritten. The sampler and union
     * are shared by reference with other.
     */
    public UniformValue(UniformValue other) {
        this.sampler = SamplerDescriptor.NEAREST_CLAMP_TO_EDGE;
        this.name = other.name;
        this.textureUnit = other.textureUnit;
        this.bindingType = other.bindingType;
        this.sampler = other.sampler;
        this.textureUnion = other.textureUnion;
    }

    @Override
    public UniformValue clone() {
        return new UniformValue(this);
    }

    public void setUnion(TextureUnion union) {
        this.textureUnion = union;
    }

    public void setUnionIdentifier(class_2960 location) {
        this.textureUnion = TextureUnion.ofLocation(location);
    }

    public void setUnionInt(int glId) {
        this.textureUnion = TextureUnion.ofRawGlId(glId);
    }

    public void setUnionKind(TextureHandle handle) {
        this.textureUnion = TextureUnion.ofHandle(handle);
    }

    public void setUnionValue(SharedTextureWrapper shared) {
        this.textureUnion = TextureUnion.ofShared(shared);
    }

    public void resetUnion() {
        this.textureUnion = TextureUnion.missingSource;
    }

    public void setSampler(SamplerDescriptor sampler) {
        this.sampler = sampler;
    }

    /**
     * True while the source reports itself missing, as it does after construction or resetUnion.
     */
    public boolean isUnionActive() {
        return this.textureUnion.isMissing();
    }

    public int getTextureUnit() {
        return textureUnit;
    }

    /**
     * Delegates to the binding type, so every value with the same target returns the same id.
     */
    public int getTargetId() {
        return this.bindingType.getTarget();
    }

    public TextureUnion getUnion() {
        return textureUnion;
    }

    public TextureTarget2 getBindingType() {
        return bindingType;
    }

    public SamplerDescriptor getSampler() {
        return sampler;
    }

    @Override
    public String toString() {
        return "FUniformTexture{" +
                "name='" + name + '\'' +
                ", textureUnit=" + textureUnit +
                ", bindingType=" + bindingType +
                ", sampler=" + sampler +
                ", textureUnion=" + textureUnion +
                '}';
    }

    public String getName() {
        return name;
    }
}
