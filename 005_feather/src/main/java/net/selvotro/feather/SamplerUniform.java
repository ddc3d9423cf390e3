/*
 * A shader sampler uniform that records its texture unit, texture target and sampler state, plus a
 * binding that names its texture either by resource location or by raw GL texture id. upload sends
 * only the unit number; the texture behind it is found through getBoundTextureId, which resolves
 * the binding at call time.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.lwjgl.opengl.GL20;

public class SamplerUniform extends Uniform {

    static final class_2960 MISSING_TEXTURE = Identifiers.create("missingno");

    protected int textureUnit;
    protected TextureTarget textureTarget;
    protected SamplerState samplerState;
    protected SamplerBinding binding;

    public SamplerUniform(String uniformName, TextureTarget textureTarget, int textureUnit) {
        super(uniformName);

        this.samplerState = SamplerState.DEFAULT;
        this.binding = new SamplerBinding();

        // Each new sampler starts bound to the missing texture location, so resolveId has a
        // location to look up before anything else is set.
        this.setTexture(MISSING_TEXTURE);

        this.textureTarget = textureTarget;
        this.textureUnit = textureUnit;
    }

    public void setTexture(class_2960 textureLocation) {
        this.binding.setLocation(textureLocation);
    }

    public void setTextureId(int textureId) {
        this.binding.setId(textureId);
    }

    @Override
    public void copyValueFrom(Uniform uniform) {
        SamplerUniform samplerUniform = (SamplerUniform) uniform;

        this.binding.copyFrom(samplerUniform.binding);
    }

    @Override
    public void upload(int i) {
        GL20.glUniform1i(i, this.textureUnit);
    }

    public void setSamplerState(SamplerState samplerState) {
        this.samplerState = samplerState;
    }

    /**
     * The hash depends on the texture unit alone, so two samplers on the same unit hash alike
     * whatever texture they bind.
     */
    @Override
    protected int computeHash() {
        return Integer.hashCode(this.textureUnit);
    }

    public int getBoundTextureId() {
        return this.binding.resolveId();
    }

    public int getTextureUnit() {
        return this.textureUnit;
    }

    public int getGlTarget() {
        return this.textureTarget.getTarget();
    }

    public TextureTarget getTextureTarget() {
        return this.textureTarget;
    }

    public SamplerState getSamplerState() {
        return this.samplerState;
    }

    public String toString() {
        return "FSampler{" +
                (binding.usesLocation ? binding.textureLocation : binding.textureId) +
                "}";
    }

    /**
     * Holds one of two texture references; usesLocation says which is current, and each setter
     * switches the flag to its own kind.
     */
    public static class SamplerBinding {
        class_2960 textureLocation;
        int textureId;
        boolean usesLocation = true;

        public void copyFrom(SamplerBinding samplerBinding) {
            this.textureLocation = samplerBinding.textureLocation;
            this.textureId = samplerBinding.textureId;
            this.usesLocation = samplerBinding.usesLocation;
        }

        public void setLocation(class_2960 textureLocation) {
            this.textureLocation = textureLocation;
            this.usesLocation = true;
        }

        public void setId(int textureId) {
            this.textureId = textureId;
            this.usesLocation = false;
        }

        /**
         * A location whose lookup throws IllegalStateException falls back to the missing texture;
         * a raw id is returned as given.
         */
        public int resolveId() {
            if (this.usesLocation) {
                try {
                    return RenderMatrices.getGlTextureId(textureLocation);
                } catch (IllegalStateException e) {
                    return RenderMatrices.getGlTextureId(MISSING_TEXTURE);
                }
            } else {
                return this.textureId;
            }
        }
    }
}
