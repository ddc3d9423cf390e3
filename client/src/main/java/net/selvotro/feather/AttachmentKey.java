package net.selvotro.feather;

/**
 * Names one attachment of the render graph: the logical name it is resolved under, its format and
 * where its image lives. The mode takes no part in equals or hashCode.
 */
public final class AttachmentKey {
    public final String cacheName;
    public final GlInternalFormat mode;
    public final CacheScope storage;

    public AttachmentKey(String cacheName, GlInternalFormat mode, CacheScope storage) {
        this.cacheName = cacheName;
        this.mode = mode;
        this.storage = storage;
    }

    @Override
    public int hashCode() {
        return 31 * this.cacheName.hashCode() + this.storage.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AttachmentKey)) {
            return false;
        }
        AttachmentKey o = (AttachmentKey) other;
        return this.cacheName.equals(o.cacheName) && this.storage == o.storage;
    }

    @Override
    public String toString() {
        return "AttachmentKey[" + this.cacheName + ", " + this.mode + ", " + this.storage + "]";
    }

    public enum CacheScope {
        EXTERNAL,
        TRANSIENT;
    }
}
