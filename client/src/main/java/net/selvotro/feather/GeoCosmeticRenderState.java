/*
 * Holds the fixed inputs for drawing one geckolib cosmetic: a texture id, two rendering flags, and
 * a UV scale plus offset that pick the part of the texture to sample. The three-argument
 * constructor samples the whole texture, while fromAtlas reads an atlas's current frame and layout
 * to choose both the texture and one cell inside it. Every field is final and set only by the
 * private constructor, so a state never changes once built. equals and hashCode cover all seven
 * fields, while getMaterialUID groups states by texture alone.
 */
package net.selvotro.feather;

import net.selvotro.geckolib.geckolib.renderer.IGeoRenderState;
import net.minecraft.class_2960;

public final class GeoCosmeticRenderState implements IGeoRenderState {

    private final class_2960 texture;

    private final boolean staticLighting;
    private final boolean firstPerson;

    /**
     * textureU and textureV are the size of the sampled area in UV units and the two offsets are
     * its corner; fromAtlas sets the size to one atlas cell.
     */
    private final float textureU;
    private final float textureV;
    private final float textureUOffset;
    private final float textureVOffset;

    public GeoCosmeticRenderState(
            class_2960 texture,
            boolean staticLighting,
            boolean firstPerson
    ) {
        // Scale 1 with no offset samples the whole texture.
        this(texture, staticLighting, firstPerson, 1.0f, 1.0f, 0.0f, 0.0f);
    }

    public static GeoCosmeticRenderState fromAtlas(final AnimationAtlas atlas, boolean staticLighting, final boolean firstPerson) {
        // The frame is read once, so the texture index and both offsets all come from the same
        // value even if the atlas advances meanwhile.
        int frame = atlas.getCurrentFrame();
        // tilesPerAtlas and tilesPerRow must both be positive, since each divides the frame below.
        TextureLayout data = atlas.getAtlasData();

        // The value from getCurrentFrame is used as the frame index. With 30 frames per texture and
        // 10 tiles per row, frame 47 uses texture 1, a U offset of 7 × uScale and a V offset of 1
        // × vScale.
        return new GeoCosmeticRenderState(
                atlas.getTextureLocation(frame / data.tilesPerAtlas), staticLighting, firstPerson,
                data.uScale,
                data.vScale,
                (frame % data.tilesPerRow) * data.uScale,
                ((frame % data.tilesPerAtlas) / data.tilesPerRow) * data.vScale
        );
    }

    public long getMaterialUID() {
        // The id depends only on the texture, so states that differ in lighting or offsets share
        // it.
        return texture.hashCode();
    }

    public boolean isTransparent() {
        // Every state reports opaque, whatever its texture holds.
        return false;
    }

    public class_2960 getTexture() {
        return this.texture;
    }

    public boolean isStaticLighting() {
        return this.staticLighting;
    }

    public boolean isFirstPerson() {
        return this.firstPerson;
    }

    public float getTextureU() {
        return this.textureU;
    }

    public float getTextureV() {
        return this.textureV;
    }

    public float getTextureUOffset() {
        return this.textureUOffset;
    }

    public float getTextureVOffset() {
        return this.textureVOffset;
    }

    /**
     * All seven fields are compared. Float.compare makes NaN equal to itself and 0.0 differ from
     * -0.0.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GeoCosmeticRenderState)) return false;
        final GeoCosmeticRenderState other = (GeoCosmeticRenderState) o;
        // The cheap flag and float checks run before the texture comparison, so most unequal pairs
        // are rejected early.
        if (this.isStaticLighting() != other.isStaticLighting()) return false;
        if (this.isFirstPerson() != other.isFirstPerson()) return false;
        if (Float.compare(this.getTextureU(), other.getTextureU()) != 0) return false;
        if (Float.compare(this.getTextureV(), other.getTextureV()) != 0) return false;
        if (Float.compare(this.getTextureUOffset(), other.getTextureUOffset()) != 0) return false;
        if (Float.compare(this.getTextureVOffset(), other.getTextureVOffset()) != 0) return false;
        final Object this$texture = this.getTexture();
        final Object other$texture = other.getTexture();

        // Two null textures count as equal; a null on only one side makes the states differ.
        return !(this$texture == null ? other$texture != null : !this$texture.equals(other$texture));
    }

    /**
     * floatToIntBits follows the same rules as Float.compare, which keeps hashCode consistent with
     * equals.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // True and false add different constants, so flipping either flag changes the hash.
        result = result * 59 + (this.isStaticLighting() ? 79 : 97);
        result = result * 59 + (this.isFirstPerson() ? 79 : 97);
        result = result * 59 + Float.floatToIntBits(this.getTextureU());
        result = result * 59 + Float.floatToIntBits(this.getTextureV());
        result = result * 59 + Float.floatToIntBits(this.getTextureUOffset());
        result = result * 59 + Float.floatToIntBits(this.getTextureVOffset());
        final Object $texture = this.getTexture();

        // A null texture adds a fixed value, so states with null textures still hash alike,
        // matching equals.
        result = result * 59 + ($texture == null ? 43 : $texture.hashCode());

        return result;
    }

    public String toString() {
        // All seven fields are printed in declaration order, so two states that print the same
        // text are equal apart from float formatting.
        return "GeoCosmeticRenderState(texture=" + this.getTexture() + ", staticLighting=" + this.isStaticLighting() + ", firstPerson=" + this.isFirstPerson() + ", textureU=" + this.getTextureU() + ", textureV=" + this.getTextureV() + ", textureUOffset=" + this.getTextureUOffset() + ", textureVOffset=" + this.getTextureVOffset() + ")";
    }

    /**
     * Instances are only built through the public constructor and fromAtlas.
     */
    private GeoCosmeticRenderState(
            class_2960 texture,
            boolean staticLighting,
            boolean firstPerson,
            float textureU,
            float textureV,
            float textureUOffset,
            float textureVOffset
    ) {
        this.texture = texture;
        this.staticLighting = staticLighting;
        this.firstPerson = firstPerson;
        this.textureU = textureU;
        this.textureV = textureV;
        this.textureUOffset = textureUOffset;
        this.textureVOffset = textureVOffset;
    }
}
