/*
 * Lists item counter types, each carrying the slug string it was declared with.
 */
package net.selvotro.feather;

public enum ItemCounterType {
    ITEM_COUNTER("itemCounter");

    private final String slug;

    ItemCounterType(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
