/*
 * Wraps an optional cache entry together with the atlas that owns it and the frame number in which
 * the handle was made. Every query guards against a missing entry or atlas and falls back to
 * false, 0, -1 or null. A handle counts as valid in two ways: either the atlas still maps the
 * entry's key to this exact entry object, or the stored frame equals the atlas's current frame.
 * Equality and hashing compare entry keys only.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Handle to an atlas entry with validity checking.
 * <p>
 * {@link #isCurrent()} tells whether the atlas still maps the entry's key
 * to this handle's entry.
 */

public final class AtlasHandle<K> {
    /**
     * Null for handles made by empty() or by of() with a null argument; every accessor checks it
     * before use.
     */
    @Nullable
    private final CacheEntry<K> entry;
    @Nullable
    private final AtlasDelegate<?, K, ?> atlas;
    /**
     * The frame the handle was created in; -1 for empty handles.
     */
    private final int frame;

    AtlasHandle(@Nullable CacheEntry<K> entry, @Nullable AtlasDelegate<?, K, ?> atlas, int frame) {
        this.entry = entry;
        this.atlas = atlas;
        this.frame = frame;
    }

    public static <K> AtlasHandle<K> empty() {
        return new AtlasHandle<>(null, null, -1);
    }

    /**
     * If either argument is null, the result is fully unbound rather than half bound, so isBound()
     * is true only when both are set.
     */
    public static <K> AtlasHandle<K> of(CacheEntry<K> entry, AtlasDelegate<?, K, ?> atlas, int frame) {
        if (entry == null || atlas == null) {
            return empty();
        }
        return new AtlasHandle<>(entry, atlas, frame);
    }

    public boolean isCurrent() {
        if (entry == null || atlas == null) {
            return false;
        }
        K key = entry.getKey();
        // Compares by reference, so if the key was re-added under a new entry object, this handle
        // becomes stale even though the keys are equal.
        return atlas.getEntries().get(key) == entry;
    }

    public boolean isBound() {
        return entry != null && atlas != null;
    }

    /**
     * Example: a handle made in frame 7 passes this check until the atlas reports frame 8. An
     * empty handle fails here because its atlas is null.
     */
    public boolean isFrameCurrent() {
        return atlas != null && frame == atlas.getCurrentFrame();
    }

    public boolean isReady() {
        if (entry == null) {
            return false;
        }
        return entry.isReady();
    }

    public boolean isPending() {
        // An empty handle is neither ready nor pending.
        return entry != null && !entry.isReady();
    }

    public boolean isFailed() {
        return entry != null && entry.isFailed();
    }

    @Nullable
    public Texture getTexture() {
        if (entry == null || atlas == null) {
            return null;
        }
        // A texture is returned if either check passes: during the creation frame even if the
        // entry has since been replaced, or in a later frame while the atlas still maps the key to
        // this entry.
        if (!isFrameCurrent() && !isCurrent()) {
            return null;
        }
        // The entry's getWidth() value is used as the page argument. getIndex() reports the same
        // value.
        return atlas.getPageTexture(entry.getWidth());
    }

    @Nullable
    public Texture getTextureUnchecked() {
        // Skips both the frame check and the mapping check, so it can return a page texture for a
        // stale entry.
        if (entry == null || atlas == null) {
            return null;
        }
        return atlas.getPageTexture(entry.getWidth());
    }

    public float getU0() {
        return entry != null ? entry.getU() : 0f;
    }

    public float getV0() {
        return entry != null ? entry.getV() : 0f;
    }

    public float getU1() {
        return entry != null ? entry.getTextureWidth() : 0f;
    }

    public float getV1() {
        return entry != null ? entry.getTextureHeight() : 0f;
    }

    public int getX3() {
        return entry != null ? entry.getSlot().getX() : 0;
    }

    public int getY3() {
        return entry != null ? entry.getSlot().getY() : 0;
    }

    public int getWidth() {
        return entry != null ? entry.getSlot().getWidth() : 0;
    }

    public int getHeight() {
        return entry != null ? entry.getSlot().getHeight() : 0;
    }

    /**
     * Returns -1 when there is no entry; otherwise returns the same value getTexture passes as the
     * page.
     */
    public int getIndex() {
        return entry != null ? entry.getWidth() : -1;
    }

    @Nullable
    public K getKey() {
        return entry != null ? entry.getKey() : null;
    }

    public int getFrame() {
        return frame;
    }

    /**
     * Delegates to the entry but keeps referring to it afterwards; on an empty handle this does
     * nothing.
     */
    public void release() {
        if (entry != null) {
            entry.release();
        }
    }

    @Nullable
    public CacheEntry<K> getEntry() {
        return entry;
    }

    @Override
    public String toString() {
        // A stale handle prints only INVALID. For a current handle, getTexture below always passes
        // its checks.
        if (!isCurrent()) {
            return "RdgAtlasHandle{INVALID}";
        }
        Texture texture = getTexture();
        return "RdgAtlasHandle{" +
                "key=" + getKey() +
                ", ready=" + isReady() +
                ", texture=" + (texture != null ? texture.getName() : "null") +
                ", uv=(" + getU0() + "," + getV0() + ")-(" +
                getU1() + "," + getV1() + ")" +
                ", frame=" + frame +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AtlasHandle)) {
            return false;
        }
        AtlasHandle<?> other = (AtlasHandle<?>) obj;
        // Two empty handles are equal, and an empty handle never equals a bound one. Bound handles
        // with equal keys are equal even when their entries, atlases or frames differ.
        if (entry == null || other.entry == null) {
            return entry == other.entry;
        }
        return Objects.equals(entry.getKey(), other.entry.getKey());
    }

    @Override
    public int hashCode() {
        // Hashes by key alone to stay consistent with equals; empty handles hash to 0.
        return entry != null ? entry.getKey().hashCode() : 0;
    }
}
