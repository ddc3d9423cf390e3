/*
 * An icon drawn from a sprite sheet through its own FeatherRenderType. The constructor stores the
 * sheet and the computed size. Texture coordinates and the final texture are filled in lazily by
 * initSprite, which getSprite calls, so the u and v getters return 0 until then.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.GuiSpritesAccessor;
import net.minecraft.class_1058;
import net.minecraft.class_2960;

public class SpriteIcon extends FeatherPlaceholder {

    public static final class_2960 ICONS_TEXTURE = Identifiers.modId("textures/gui/icons.png");
    public static final float TEXTURE_SIZE = 256.0F;

    protected float uMin;
    protected float vMin;
    protected float uMax;
    protected float vMax;
    protected final int width;
    protected final int height;

    protected class_2960 texture;
    protected final FeatherRenderType spriteHolder;

    private boolean initialized = false;

    public SpriteIcon(class_2960 spriteSheet, class_2960 sprite, int width, int height, int uMin, int vMin) {
        this.spriteHolder = new FeatherRenderType("sprite", LegacyRenderPipelines.getTexturedBuilder());

        this.texture = spriteSheet;

        // Computed as a difference of the arguments: for example, uMin 20 and width 4 give 16.
        this.width = uMin - width;
        this.height = vMin - height;
    }

    public void initSprite() {
        // The flag makes later calls return at once, so the lookup and the sampler setup happen
        // only once per icon.
        if(this.initialized) {
            return;
        }

        // The current GUI graphics must implement GuiSpritesAccessor, or the cast throws.
        class_1058 guiSprite = ((GuiSpritesAccessor) ErrorGuard.getGuiGraphics()).feather$getGuiSprites().method_4608(this.texture);
        // Copies the class_1058 result's four coordinates into uMin, vMin, uMax and vMax, then
        // replaces texture with the value of method_45852 and passes it to setSampler.
        this.uMin = guiSprite.method_4594();
        this.vMin = guiSprite.method_4593();
        this.uMax = guiSprite.method_4577();
        this.vMax = guiSprite.method_4575();
        this.texture = guiSprite.method_45852();
        this.spriteHolder.getRenderState().setSampler(this.texture);

        this.initialized = true;
    }

    public boolean isInitialized() {
        return this.texture != null;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Deprecated
    public FeatherRenderType getSprite() {
        this.initSprite();
        return this.spriteHolder;
    }

    public class_2960 getTexture() {
        return this.texture;
    }

    public float getUMin() {
        return this.uMin;
    }

    public float getVMin() {
        return this.vMin;
    }

    public float getUMax() {
        return this.uMax;
    }

    public float getVMax() {
        return this.vMax;
    }
}
