/*
 * Immutable cache key made of an element id and a pixel size, with its hash computed once in the
 * constructor; a resized element yields an unequal key.
 */
package net.selvotro.feather;

import java.util.Objects;

public final class CacheKey {

    private final String elementId;
    private final int width;
    private final int height;
    
    private final int cachedHash;

    public static CacheKey forElement(HudElement element, int width, int height) {
        // The id joins the element's title with its identity hash, so two elements sharing a title
        // get different ids unless their identity hashes also match.
        String elementId = element.getTitle() + "@" + System.identityHashCode(element);
        return new CacheKey(elementId, width, height);
    }

    public CacheKey(String elementId, int width, int height) {
        this.elementId = Objects.requireNonNull(elementId, "elementId cannot be null");
        this.width = width;
        this.height = height;
        this.cachedHash = computeHash();
    }

    /**
     * Multiplies by 31 over id, width and height, the same fields equals compares.
     */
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
        CacheKey that = (CacheKey) o;
        return width == that.width &&
                height == that.height &&
                elementId.equals(that.elementId);
    }

    @Override
    public int hashCode() {
        return cachedHash;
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
