/*
 * Lists overlay elements, each carrying a string slug; only ITEM_COUNTER is defined.
 */
package net.selvotro.feather;

public enum OverlayElement {
    ITEM_COUNTER("itemCounter"),
    ;

    private final String slug;

    OverlayElement(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
