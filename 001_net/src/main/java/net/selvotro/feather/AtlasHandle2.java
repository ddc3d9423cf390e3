package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Opaque handle to a region within an atlas page.
 *
 * <p>Handles can be passed to render systems and queried for UV coordinates.</p>
 *
 * @param <K> type of the key used to identify this region
 */
public final class AtlasHandle2<K> {

        private static final FeatherAssert logger = Assertions.forName("AtlasHandle");

    /**
     * The entry this handle references. Internal use only.
     */
    private final AtlasEntry<K> entry;

    /**
     * The atlas that owns this entry. Internal use only.
     */
    private final BaseAtlas<?, K, ?> atlas;

    /**
     * Creates a new handle for the given entry and atlas.
     *
     * @param entry the entry (must not be null)
     * @param atlas the owning atlas (must not be null)
     */
    AtlasHandle2(AtlasEntry<K> entry, BaseAtlas<?, K, ?> atlas) {
        // Both nulls are reported through the assertion logger before the fields are assigned.
        if (entry == null) {
            logger.fail("entry cannot be null");
        }
        if (atlas == null) {
            logger.fail("atlas cannot be null");
        }

        this.entry = entry;
        this.atlas = atlas;
    }

    @VisibleForTesting
    public int getIndex() {
        // Asks the atlas for the slot count of the page this entry sits on, using getPageIndex. It
        // does not return a per-entry index.
        return this.atlas.getPageSlotCount(this.entry.getPageIndex());
    }

    /**
     * Returns the underlying atlas page texture.
     *
     * <p>Use this texture for rendering.</p>
     *
     * @return the page texture, or {@code null} if invalid/released
     */
    @Nullable
    public RhiTexture getTexture() {
        // Looked up through the atlas on every call, so it follows the page's current texture. It
        // can be null once the entry is released.
        return this.atlas.getPageTexture(this.entry.getPageIndex());
    }

    /**
     * Returns the minimum U coordinate for this region (left edge, texture space).
     *
     * @return min U in [0, 1]
     */
    public float getMinU() {
        // UVs are read from the entry on each call, not cached in the handle.
        return entry.getU0();
    }

    /**
     * Returns the minimum V coordinate for this region (top edge, texture space).
     *
     * @return min V in [0, 1]
     */
    public float getMinV() {
        return entry.getV0();
    }

    /**
     * Returns the maximum U coordinate for this region (right edge, texture space).
     *
     * @return max U in [0, 1]
     */
    public float getMaxU() {
        return entry.getU1();
    }

    /**
     * Returns the maximum V coordinate for this region (bottom edge, texture space).
     *
     * @return max V in [0, 1]
     */
    public float getMaxV() {
        return entry.getV1();
    }

    /**
     * Returns the X position of this region in the atlas page.
     *
     * @return the X position in pixels
     */
    public int getX4() {
        // Pixel geometry comes from the entry's slot on the page, not from the UVs.
        return entry.getSlot().getX();
    }

    /**
     * Returns the Y position of this region in the atlas page.
     *
     * @return the Y position in pixels
     */
    public int getY4() {
        return entry.getSlot().getY();
    }

    /**
     * Returns the width of this region in pixels.
     *
     * @return width in pixels
     */
    public int getWidth() {
        return entry.getSlot().getWidth();
    }

    /**
     * Returns the height of this region in pixels.
     *
     * @return height in pixels
     */
    public int getHeight() {
        return entry.getSlot().getHeight();
    }

    /**
     * Returns the slot index (which atlas page this entry is on).
     *
     * @return the slot index
     */
    public int getSlot() {
        // This is the page index, the same value that getTexture passes to the atlas.
        return entry.getPageIndex();
    }

    /**
     * Checks if this entry has been processed (no longer pending).
     *
     * @return true if the entry has been processed
     */
    public boolean isReady() {
        return entry.isReady();
    }

    /**
     * Checks if this entry was successfully loaded.
     *
     * @return true if the entry was loaded
     */
    public boolean isLoaded() {
        return entry.isReady();
    }

    /**
     * Checks if this handle is still valid (not released).
     *
     * @return true if this handle is still valid
     */
    public boolean isValid() {
        return entry.isValid();
    }

    /**
     * Returns the key used to identify this region.
     *
     * @return the key
     */
    public K getKey() {
        return entry.getIdentityKey();
    }

    /**
     * Releases this handle.
     */
    public void release() {
        // Acts on the entry itself. The handle keeps its references afterwards, so getters still
        // delegate to the released entry; check isValid.
        this.entry.release();
    }

    /**
     * Returns the underlying entry. Internal use only.
     *
     * @return the entry
     */
    AtlasEntry<K> getEntry() {
        return entry;
    }

    /**
     * Returns a string representation of this handle.
     */
    @Override
    public String toString() {
        // Goes through getTexture, so this prints null for a released handle.
        return "AtlasHandle{" +
                "texture=" + getTexture() +
                ", uv=(" + getMinU() + "," + getMinV() + ")-(" + getMaxU() + "," + getMaxV() + ")" +
                ", ready=" + isReady() +
                ", key=" + getKey() +
                '}';
    }
}
