/*
 * Describes a GUI icon backed by a sprite looked up through the current draw context's GUI
 * sprites. The constructor stores only the identifier and size, so the four UV bounds stay zero
 * until initialize runs. initialize copies the bounds from the sprite, replaces identifier with an
 * id taken from that sprite and points the pipeline sampler at it. getSprite triggers this lazily,
 * but the UV and identifier getters do not.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_2960;

public class GuiIcon extends UnusedMarker {
    public static final class_2960 ICONS_TEXTURE = Identifiers.minecraftId("textures/gui/icons.png");
    public static final float TEXTURE_SIZE = 256.0f;

    protected float minU;
    protected float minV;
    protected float maxU;
    protected float maxV;
    protected final int width;
    protected final int height;
    protected class_2960 identifier;
    protected final Pipeline sprite;
    private boolean initialized = false;

    public GuiIcon(final class_2960 identifier, final class_2960 texture, final int u, final int v, final int width, final int height) {
        this.sprite = new Pipeline("sprite", RenderTypes2.getFillType());
        this.identifier = identifier;
        // The width and height arguments act as end coordinates: u 0 with width 16 gives 16, and u
        // 16 with width 32 also gives 16.
        this.width = width - u;
        this.height = height - v;
    }

    public void initialize() {
        if (this.initialized) {
            return;
        }

        final var sprite = ((GuiSpritesAccessor) RenderMatrices.getDrawContext()).feather$getGuiSprites().method_4608(identifier);

        this.minU = sprite.method_4594();
        this.minV = sprite.method_4593();
        this.maxU = sprite.method_4577();
        this.maxV = sprite.method_4575();
        // After this, getIdentifier returns the sprite-supplied id, not the one passed to the
        // constructor.
        this.identifier = sprite.method_45852();

        this.sprite.getState().setSamplerLocation(identifier);

        this.initialized = true;
    }

    public boolean hasIdentifier() {
        return identifier != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Deprecated
    public Pipeline getSprite() {
        initialize();
        return sprite;
    }

    public class_2960 getIdentifier() {
        return identifier;
    }

    public float getMinU() {
        return minU;
    }

    public float getMinV() {
        return minV;
    }

    public float getMaxU() {
        return maxU;
    }

    public float getMaxV() {
        return maxV;
    }
}
