/*
 * Wraps one slot entry of a RenderAtlas with the atlas generation at which the handle was made, so
 * callers can read UVs, slot bounds and the page texture and later check whether that data still
 * applies. Validity means the atlas's entry map still holds this very entry object under its key.
 * getTexture accepts either that check or a matching generation. An empty handle holds nulls and
 * generation -1, and every accessor then falls back to zero, -1 or null.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class AtlasHandle<K> {

    @Nullable
    private final SlotEntry<K> entry;

    @Nullable
    private final RenderAtlas<?, K, ?> atlas;

    /**
     * Captured once at creation and never updated, so the handle leaves the current frame as soon
     * as the atlas generation moves on.
     */
    private final int frameGeneration;

    AtlasHandle(final @Nullable SlotEntry<K> entry, final @Nullable RenderAtlas<?, K, ?> atlas, final int frameGeneration) {
        this.entry = entry;
        this.atlas = atlas;
        this.frameGeneration = frameGeneration;
    }

    public static <K> AtlasHandle<K> empty() {
        return new AtlasHandle<>(null, null, -1);
    }

    public static <K> AtlasHandle<K> of(final SlotEntry<K> entry, final RenderAtlas<?, K, ?> atlas, final int frameGeneration) {
        if (entry == null || atlas == null) {
            return empty();
        }
        return new AtlasHandle<>(entry, atlas, frameGeneration);
    }

    public boolean isValid() {
        if (this.entry == null || this.atlas == null) {
            return false;
        }

        final K key = this.entry.getIdentityKey();
        final Object cachedEntry = this.atlas.getEntries().get(key);
        // Reference comparison, not equals: if the key was evicted and loaded again, the map holds
        // a new entry object, so this handle reports invalid even though the key matches.
        return cachedEntry == this.entry;
    }

    public boolean hasEntry() {
        return this.entry != null && this.atlas != null;
    }

    public boolean isCurrentFrame() {
        return this.atlas != null && this.frameGeneration == this.atlas.getGeneration();
    }

    public boolean isReady() {
        if (this.entry == null) {
            return false;
        }
        return this.entry.isReady();
    }

    public boolean isPending() {
        // Not the negation of isReady: an empty handle is neither ready nor pending.
        return this.entry != null && !this.entry.isReady();
    }

    public boolean isFailed() {
        return this.entry != null && this.entry.isFailed();
    }

    @Nullable
    public RhiTexture getTexture() {
        if (this.entry == null || this.atlas == null) {
            return null;
        }
        // A handle from the current generation skips the map lookup. Example: made at generation 5
        // with the atlas now at 6, the texture is returned only if the map still holds this entry
        // for the key; otherwise null.
        if (!isCurrentFrame() && !isValid()) {
            return null;
        }
        return this.atlas.getTexture(this.entry.getPageIndex());
    }

    @Nullable
    public RhiTexture peekTexture() {
        if (this.entry == null || this.atlas == null) {
            return null;
        }
        // Reads the page by the entry's stored index without the frame or validity checks that
        // getTexture applies.
        return this.atlas.getTexture(this.entry.getPageIndex());
    }

    public float getU0() {
        return this.entry != null ? this.entry.getU0() : 0f;
    }

    public float getV0() {
        return this.entry != null ? this.entry.getV0() : 0f;
    }

    public float getU1() {
        return this.entry != null ? this.entry.getU1() : 0f;
    }

    public float getV1() {
        return this.entry != null ? this.entry.getV1() : 0f;
    }

    public int getOffsetX() {
        return this.entry != null ? this.entry.getSlot().getX() : 0;
    }

    public int getOffsetY() {
        return this.entry != null ? this.entry.getSlot().getY() : 0;
    }

    public int getWidth() {
        return this.entry != null ? this.entry.getSlot().getWidth() : 0;
    }

    public int getHeight() {
        return this.entry != null ? this.entry.getSlot().getHeight() : 0;
    }

    public int getIndex() {
        return this.entry != null ? this.entry.getPageIndex() : -1;
    }

    @Nullable
    public K getKey() {
        return this.entry != null ? this.entry.getIdentityKey() : null;
    }

    public int getFrameGeneration() {
        return this.frameGeneration;
    }

    public void touch() {
        if (this.entry != null) {
            this.entry.touch();
        }
    }

    @Nullable
    public SlotEntry<K> getEntry() {
        return this.entry;
    }

    @Override
    public String toString() {
        if (!isValid()) {
            return "RdgAtlasHandle{INVALID}";
        }
        final RhiTexture tex = getTexture();
        return "RdgAtlasHandle{" +
                "key=" + getKey() +
                ", ready=" + isReady() +
                ", texture=" + (tex != null ? tex.getName() : "null") +
                ", uv=(" + getU0() + "," + getV0() + ")-(" + getU1() + "," + getV1() + ")" +
                ", frame=" + this.frameGeneration +
                "}";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AtlasHandle<?>)) return false;
        final AtlasHandle<?> that = (AtlasHandle<?>) o;
        // Equality and hashCode use only the identity key, so handles for the same key are equal
        // whatever their atlas or generation. Two empty handles are equal.
        if (this.entry == null || that.entry == null) {
            return this.entry == that.entry;
        }
        return Objects.equals(this.entry.getIdentityKey(), that.entry.getIdentityKey());
    }

    @Override
    public int hashCode() {
        return this.entry != null ? this.entry.getIdentityKey().hashCode() : 0;
    }
}
