/*
 * Identifies one cached render of an element at a specific pixel size, so the same element at two
 * sizes maps to two separate entries; the key is immutable and its hash is computed once.
 */
package net.selvotro.feather;

import java.util.Objects;

/**
 * 缓存键，用于标识渲染缓存的唯一性。
 * 每个元素在不同的尺寸下需要独立的缓存条目。
 */
public final class CacheKey {
    private final String elementId;
    private final int width;
    private final int height;
    private final int hash;

    public CacheKey(String elementId, int width, int height) {
        this.elementId = Objects.requireNonNull(elementId, "elementId cannot be null");
        this.width = width;
        this.height = height;
        // Computed once here because all three fields are final; for an id hash h, width 100 and
        // height 20 the result is 961h + 3120, and overflow wraps silently.
        this.hash = computeHash();
    }

    /**
     * 从LayoutElement创建缓存键
     */
    public static CacheKey forElement(AbstractLayoutElement element, int width, int height) {
        // 使用元素的标题和身份哈希作为ID
        String id = element.getTitle() + "@" + System.identityHashCode(element);
        return new CacheKey(id, width, height);
    }

    private int computeHash() {
        int result = elementId.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheKey)) return false;
        CacheKey cacheKey = (CacheKey) o;
        return width == cacheKey.width &&
               height == cacheKey.height &&
               elementId.equals(cacheKey.elementId);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return String.format("CacheKey[%s,%dx%d]", elementId, width, height);
    }

    public String getElementId() {
        return elementId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
