/*
 * Models a sampler uniform whose GL value is its fixed texture unit. The texture meant for that
 * unit is tracked separately by a TextureBinding, as either a resource location or a raw GL
 * texture id. applyUniform uploads only the unit number; the texture id, target and wrap mode are
 * exposed only through getters.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.lwjgl.opengl.GL20;

public class SamplerUniform extends AbstractUniform {
    static final class_2960 MISSING_TEXTURE = Identifiers.minecraft("missingno");

    protected int unit;
    protected TextureTarget target;
    protected SamplerDescriptor wrapMode = SamplerDescriptor.NEAREST_CLAMP;
    protected TextureBinding binding = new TextureBinding();

    public SamplerUniform(String name, TextureTarget type, int unit) {
        super(name);
        // Starts on MISSING_TEXTURE, so getTextureId resolves to a texture even if no other
        // texture is ever set.
        this.setTexture(MISSING_TEXTURE);
        this.target = type;
        this.unit = unit;
    }

    public void setTexture(class_2960 resourceLocation) {
        this.binding.setTexture(resourceLocation);
    }

    public void setTextureId(int texture) {
        this.binding.setTextureId(texture);
    }

    /**
     * Copies only the texture binding; unit, target and wrap mode keep this instance's values.
     * Passing a uniform of another subclass fails with ClassCastException.
     */
    public void copyFrom(AbstractUniform value) {
        SamplerUniform uniform = (SamplerUniform) value;
        this.binding.copyFrom(uniform.binding);
    }

    public void applyUniform(int location) {
        GL20.glUniform1i(location, this.unit);
    }

    public void setWrapMode(SamplerDescriptor sampler) {
        this.wrapMode = sampler;
    }

    @Override
    protected int computeHash() {
        // The hash depends on the unit alone, so two samplers on the same unit hash alike whatever
        // texture they point at.
        return Integer.hashCode(unit);
    }

    public int getTextureId() {
        return this.binding.getTextureId();
    }

    public int getUnit() {
        return this.unit;
    }

    public int getTarget() {
        return this.target.getTarget();
    }

    public TextureTarget getTextureType() {
        return this.target;
    }

    public SamplerDescriptor getWrapMode() {
        return this.wrapMode;
    }

    @Override
    public String toString() {
        return "FSampler{" + (this.binding.usesTexture ? this.binding.texture : this.binding.textureId) + "}";
    }

    /**
     * Holds one texture source at a time: usesTexture records which setter ran last, and the other
     * field keeps its old value.
     */
    public static class TextureBinding {
        class_2960 texture;
        int textureId;
        boolean usesTexture = true;

        public void copyFrom(TextureBinding textureBinding) {
            this.texture = textureBinding.texture;
            this.textureId = textureBinding.textureId;
            this.usesTexture = textureBinding.usesTexture;
        }

        public void setTexture(class_2960 resourceLocation) {
            this.texture = resourceLocation;
            this.usesTexture = true;
        }

        public void setTextureId(int n) {
            this.textureId = n;
            this.usesTexture = false;
        }

        /**
         * A location that RenderMatrices rejects with IllegalStateException falls back to the id
         * of MISSING_TEXTURE.
         */
        public int getTextureId() {
            if (this.usesTexture) {
                try {
                    return RenderMatrices.getGlTextureId(this.texture);
                } catch (IllegalStateException exception) {
                    return RenderMatrices.getGlTextureId(SamplerUniform.MISSING_TEXTURE);
                }
            }
            return this.textureId;
        }
    }
}
