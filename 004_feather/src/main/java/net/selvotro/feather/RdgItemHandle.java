package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * A handle for reading item texture data.
 */
public final class RdgItemHandle {

    private static final NamedPreconditions LOG = Assertions.assertThat("RdgItemHandle");

    @Nullable
    private final AtlasHandle<ModelIdentityKey> textureHandle;
    @Nullable
    private final ItemEntry itemHandle;

    /**
     * Either handle may be null. Every getter then returns a fallback: null, false, 0, or -1 for
     * index and slot.
     */
    RdgItemHandle(@Nullable AtlasHandle<ModelIdentityKey> textureHandle, @Nullable ItemEntry itemHandle) {
        this.textureHandle = textureHandle;
        this.itemHandle = itemHandle;
    }

    /**
     * Creates an empty/invalid handle.
     */
    public static RdgItemHandle empty() {
        // Two empty handles compare equal, since equality checks only the texture handle.
        return new RdgItemHandle(null, null);
    }

    // ==================== Lifecycle ====================

    /**
     * Whether this handle is valid (references a current registration).
     */
    public boolean isValid() {
        // A non-null texture handle is still invalid once it is no longer current.
        return textureHandle != null && textureHandle.isCurrent();
    }

    /**
     * Whether the texture is ready.
     */
    public boolean isReady() {
        return textureHandle != null && textureHandle.isReady();
    }

    /**
     * Whether the texture is pending.
     */
    public boolean isPending() {
        return textureHandle != null && textureHandle.isPending();
    }

    public boolean isAnimated() {
        return itemHandle != null && itemHandle.isAnimated();
    }

    // ==================== Texture ====================

    /**
     * The atlas texture containing this icon.
     */
    @Nullable
    public Texture getTexture() {
        return textureHandle != null ? textureHandle.getTexture() : null;
    }

    /**
     * Starting U coordinate in the atlas.
     */
    public float getU1() {
        // Without a texture handle all UVs are 0, which is a zero-size region at the origin.
        return textureHandle != null ? textureHandle.getU0() : 0f;
    }

    /**
     * Starting V coordinate in the atlas.
     */
    public float getV1() {
        return textureHandle != null ? textureHandle.getV0() : 0f;
    }

    /**
     * Ending U coordinate in the atlas.
     */
    public float getU2() {
        return textureHandle != null ? textureHandle.getU1() : 0f;
    }

    /**
     * Ending V coordinate in the atlas.
     */
    public float getV2() {
        return textureHandle != null ? textureHandle.getV1() : 0f;
    }

    public int getFrameColumn() {
        return textureHandle != null ? textureHandle.getX3() : 0;
    }

    public int getFrameRow() {
        return textureHandle != null ? textureHandle.getY3() : 0;
    }

    /**
     * Frame width in pixels.
     */
    public int getWidth() {
        return textureHandle != null ? textureHandle.getWidth() : 0;
    }

    /**
     * Frame height in pixels.
     */
    public int getHeight() {
        return textureHandle != null ? textureHandle.getHeight() : 0;
    }

    /**
     * The index of this item, or -1 without a texture handle.
     */
    public int getIndex() {
        // -1 marks a missing handle, so callers must check for it before indexing.
        return textureHandle != null ? textureHandle.getIndex() : -1;
    }

    // ==================== Item Data ====================

    /**
     * The source ItemStack.
     */
    @Nullable
    public class_1799 getItemStack() {
        return itemHandle != null ? itemHandle.getItemStack() : null;
    }

    /**
     * The current scale value.
     */
    public float getScale() {
        // Returns 0 without an item handle, so the scale cannot tell "no item" apart from a real
        // zero scale.
        return itemHandle != null ? itemHandle.getScale() : 0f;
    }

    public boolean isVisibleAt(float scale) {
        return itemHandle != null && itemHandle.hasScaleChanged(scale);
    }

    // ==================== Internal ====================

    /**
     * The identity key for this texture registration.
     */
    @Nullable
    public ModelIdentityKey getKey() {
        return textureHandle != null ? textureHandle.getKey() : null;
    }

    /**
     * The slot index in the atlas.
     */
    public int getSlot() {
        return textureHandle != null ? textureHandle.getFrame() : -1;
    }

    public void tick() {
        if (textureHandle != null) {
            textureHandle.release();
        }
    }

    /**
     * The underlying texture handle (internal use only).
     */
    @Nullable
    AtlasHandle<ModelIdentityKey> getTextureHandle() {
        return textureHandle;
    }

    /**
     * The underlying item handle.
     */
    @Nullable
    public ItemEntry getItemHandle() {
        return itemHandle;
    }

    @Override
    public String toString() {
        // A non-current handle prints as INVALID, even when its fields are set.
        if (!isValid()) return "RdgItemHandle{INVALID}";
        Texture texture = getTexture();
        return "RdgItemHandle{"
                + "key=" + getKey()
                + ", ready=" + isReady()
                + ", animated=" + isAnimated()
                + ", scale=" + getScale()
                + ", texture=" + (texture != null ? texture.getName() : "null")
                + ", uv=(" + getU1() + "," + getV1() + ")-(" + getU2() + "," + getV2() + ")"
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RdgItemHandle)) return false;
        RdgItemHandle that = (RdgItemHandle) o;
        // Equality and hashCode use only the texture handle. The item handle is ignored, so
        // handles with different items can be equal.
        if (this.textureHandle == null) return that.textureHandle == null;
        return this.textureHandle.equals(that.textureHandle);
    }

    @Override
    public int hashCode() {
        return textureHandle != null ? textureHandle.hashCode() : 0;
    }
}
