/*
 * Lazily resolves a sprite's UV rectangle and sampler location from the identifier it was created
 * with. Construction stores only the identifier and optional sub-region, and creates a
 * NamedRenderType for this sprite. On its first call, ensureUploaded looks the sprite up, computes
 * the UVs, replaces the location with the one the looked-up sprite reports, and points the render
 * type's sampler at it. The U and V getters throw until that has happened, and isInitialized
 * reports whether it has.
 */
package net.selvotro.feather;

import net.minecraft.class_1058;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public class Sprite extends UnusedMarker {
    public static final class_2960 ICONS_TEXTURE = Identifiers.minecraftId("textures/gui/icons.png");
    public static final float TEXTURE_SIZE = 256.0F;

    @Nullable
    private TextureRegion2 uvRect;
    @Nullable
    private final Rect2i subRegion;

    /**
     * Not final because resolveSprite replaces it, so getLocation can return a different
     * identifier before and after ensureUploaded.
     */
    private class_2960 location;

    private final NamedRenderType renderType;


    /**
     * Makes ensureUploaded run its body once per Sprite; nothing resets it.
     */
    private boolean uploaded = false;

    public static Sprite create(
            class_2960 modernLocation,
            class_2960 legacyLocation,
            int u0, int v0,
            int uWidth, int vHeight
    ) {
        return new Sprite(
                modernLocation,
                legacyLocation,
                u0, v0, uWidth, vHeight,
                null
        );
    }

    public static Sprite create(
            class_2960 modernLocation,
            class_2960 legacyLocation,
            int u0, int v0,
            int uWidth, int vHeight,
            Rect2i subRegion
    ) {
        return new Sprite(
                modernLocation,
                legacyLocation,
                u0, v0, uWidth, vHeight,
                subRegion
        );
    }

    public static Sprite ofLocation(class_2960 modernLocation) {
        return new Sprite(
                modernLocation,
                null
        );
    }

    private Sprite(
            class_2960 spriteLocation,
            @Nullable Rect2i subRegion
    ) {
        this.location = spriteLocation;
        this.subRegion = subRegion;

        this.renderType = new NamedRenderType("sprite", RenderPipelines.getQuadColored());
    }

    private Sprite(
            class_2960 modernLocation,
            class_2960 legacyLocation,
            int u0, int v0,
            int uWidth, int vHeight,
            @Nullable Rect2i subRegion
    ) {
        this(modernLocation, subRegion);
    }

    private void calculateUv(int u0Px, int v0Px, int uWidthPx, int vHeightPx) {
        if (this.subRegion == null) {
            this.uvRect = new TextureRegion2(
                    u0Px / Sprite.TEXTURE_SIZE,
                    v0Px / Sprite.TEXTURE_SIZE,
                    uWidthPx / Sprite.TEXTURE_SIZE,
                    vHeightPx / Sprite.TEXTURE_SIZE
            );
        } else {
            this.uvRect = new TextureRegion2(
                    (u0Px + this.subRegion.getX()) / Sprite.TEXTURE_SIZE,
                    (v0Px + this.subRegion.getY()) / Sprite.TEXTURE_SIZE,
                    this.subRegion.getWidth() / Sprite.TEXTURE_SIZE,
                    this.subRegion.getHeight() / Sprite.TEXTURE_SIZE
            );
        }
    }

    private void resolveSprite() {
        class_1058 sprite = RenderTask.getSprite(this.location);
        if (this.subRegion == null) {
            this.uvRect = TextureRegion2.fromCorners(
                    sprite.method_4594(),
                    sprite.method_4593(),
                    sprite.method_4577(),
                    sprite.method_4575()
            );
        } else {
            // The cast needs the sprite to implement AtlasSizeAccess, or it throws
            // ClassCastException. The atlas sizes in pixels convert the sub-region's pixel values
            // into UV units.
            AtlasSizeAccess spriteExt = (AtlasSizeAccess) sprite;
            int atlasWidth = spriteExt.dawn$getAtlasWidth();
            int atlasHeight = spriteExt.dawn$getAtlasHeight();

            // Example: with a 512-pixel-wide atlas and a sub-region at x 32 with width 16, U
            // starts 32/512 = 0.0625 past the sprite's own start and spans 16/512 = 0.03125.
            this.uvRect = new TextureRegion2(
                    sprite.method_4594() + (float) this.subRegion.getX() / atlasWidth,
                    sprite.method_4593() + (float) this.subRegion.getY() / atlasHeight,
                    (float) this.subRegion.getWidth() / atlasWidth,
                    (float) this.subRegion.getHeight() / atlasHeight
            );
        }

        // Replaced only after the UVs are computed, because the lookup above needed the original
        // identifier.
        this.location = sprite.method_45852();
    }

    public void ensureUploaded() {
        if (this.uploaded) {
            return;
        }

        // A rectangle that is already set is kept; only a missing one triggers the lookup.
        if (this.uvRect == null) {
            this.resolveSprite();
        }

        // Runs after resolveSprite, so the sampler gets the replaced location rather than the
        // original.
        this.renderType.getProgramData().setSamplerLocation(this.location);

        this.uploaded = true;
    }

    public boolean isInitialized() {
        return this.uvRect != null;
    }

    @Deprecated
    public NamedRenderType getSpriteHandle() {
        this.ensureUploaded();
        return this.renderType;
    }

    public class_2960 getLocation() {
        return this.location;
    }

    public float getU0() {
        return this.getUv().x;
    }

    public float getV0() {
        return this.getUv().y;
    }

    public float getU1() {
        // U1 and V1 are the far edges, start plus size, since the rectangle stores an origin and
        // an extent.
        TextureRegion2 uv = this.getUv();
        return uv.x + uv.width;
    }

    public float getV1() {
        TextureRegion2 uv = this.getUv();
        return uv.y + uv.height;
    }

    private TextureRegion2 getUv() {
        if (this.uvRect == null) {
            // Reached whenever a getter runs before ensureUploaded has resolved the UVs.
            throw new IllegalStateException("UVs of sprite " + this.location + " have not been calculated yet");
        }
        return this.uvRect;
    }
}
