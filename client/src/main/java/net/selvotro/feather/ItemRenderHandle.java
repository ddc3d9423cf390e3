/*
 * Wraps an optional atlas handle and an optional item entry so item rendering can query one
 * object. Texture, UV, key, state and the numeric index getters all read the atlas handle, while
 * the item stack, scale and animation flag come from the entry. Equality and hashing rest on the
 * atlas handle alone, so two handles that differ only in their entry compare equal.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * Null-tolerant view over an atlas handle and an item entry. With either one missing, the getters
 * return 0, -1, null or false instead of throwing.
 */
public final class ItemRenderHandle {

    private static final FeatherAssert HANDLE_KEY = Assertions.forName("RdgItemHandle");

    /**
     * Source of every texture, UV, state and index getter, and the only field equals and hashCode
     * look at.
     */
    @Nullable
    private final AtlasHandle<ModelIdentityKey> delegate;
    /**
     * Source of the item stack, scale and animation flag only; nothing here affects validity or
     * equality.
     */
    @Nullable
    private final ItemEntry entry;

    /**
     * Either argument may be null, and each getter falls back on its own side, so a handle can
     * hold an entry without a delegate.
     */
    ItemRenderHandle(@Nullable AtlasHandle<ModelIdentityKey> delegate, @Nullable ItemEntry entry) {
        this.delegate = delegate;
        this.entry = entry;
    }

    /**
     * Placeholder with neither part. It is never valid, and its frame and slot indexes read as -1.
     */
    public static ItemRenderHandle empty() {
        return new ItemRenderHandle(null, null);
    }

    /**
     * Validity comes only from the delegate, so a handle with an entry but no delegate is invalid.
     */
    public boolean isValid() {
        return delegate != null && delegate.isValid();
    }

    public boolean isReady() {
        return delegate != null && delegate.isReady();
    }

    public boolean isPending() {
        return delegate != null && delegate.isPending();
    }

    /**
     * Reads only the entry, so a handle with no delegate can still report itself as animated while
     * isValid is false.
     */
    public boolean isAnimated() {
        return entry != null && entry.isAnimated();
    }

    @Nullable
    public RhiTexture getTexture() {
        return delegate != null ? delegate.getTexture() : null;
    }

    public float getU0() {
        return delegate != null ? delegate.getU0() : 0f;
    }

    public float getV0() {
        return delegate != null ? delegate.getV0() : 0f;
    }

    public float getU1() {
        return delegate != null ? delegate.getU1() : 0f;
    }

    public float getV1() {
        return delegate != null ? delegate.getV1() : 0f;
    }

    public int getWidth() {
        return delegate != null ? delegate.getOffsetX() : 0;
    }

    public int getHeight() {
        return delegate != null ? delegate.getOffsetY() : 0;
    }

    public int getFrameCount() {
        return delegate != null ? delegate.getWidth() : 0;
    }

    public int getCurrentFrame() {
        return delegate != null ? delegate.getHeight() : 0;
    }

    public int getFrameIndex() {
        // -1 means there is no delegate, so it never matches a real index.
        return delegate != null ? delegate.getIndex() : -1;
    }

    @Nullable
    public class_1799 getItemStack() {
        return entry != null ? entry.getItemStack() : null;
    }

    public float getScale() {
        return entry != null ? entry.getScale() : 0f;
    }

    /**
     * With no entry this is false, so a missing entry always counts as a scale mismatch; otherwise
     * it is true while the entry reports no change against currentScale.
     */
    public boolean isScaleMatch(float currentScale) {
        return entry != null && !entry.isScaleChanged(currentScale);
    }

    @Nullable
    public ModelIdentityKey getKey() {
        return delegate != null ? delegate.getKey() : null;
    }

    public int getSlotIndex() {
        return delegate != null ? delegate.getFrameGeneration() : -1;
    }

    /**
     * Does nothing when there is no delegate.
     */
    public void release() {
        if (delegate != null) {
            delegate.touch();
        }
    }

    @Nullable
    AtlasHandle<ModelIdentityKey> getDelegate() {
        return delegate;
    }

    @Nullable
    public ItemEntry getEntry() {
        return entry;
    }

    @Override
    public String toString() {
        // A handle without a delegate, or with an invalid one, prints as INVALID without touching
        // its other fields.
        if (!isValid()) return "RdgItemHandle{INVALID}";
        RhiTexture tex = getTexture();
        return "RdgItemHandle{key=" + getKey()
                + ", ready=" + isReady()
                + ", animated=" + isAnimated()
                + ", scale=" + getScale()
                + ", texture=" + (tex != null ? tex.getName() : "null")
                + ", uv=(" + getU0() + "," + getV0() + ")-(" + getU1() + "," + getV1() + ")"
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemRenderHandle that)) return false;
        // Two handles without a delegate are equal whatever their entries, which agrees with
        // hashCode returning 0 for both.
        if (delegate == null) return that.delegate == null;
        return delegate.equals(that.delegate);
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.hashCode() : 0;
    }
}
