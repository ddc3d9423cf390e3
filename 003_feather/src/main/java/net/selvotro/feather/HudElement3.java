/*
 * A one-constant enum that pairs ITEM_COUNTER with a slug string, returned by getSlug.
 */
package net.selvotro.feather;

public enum HudElement3 {
    ITEM_COUNTER("itemCounter"),
    ;

    private final String slug;

    HudElement3(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
