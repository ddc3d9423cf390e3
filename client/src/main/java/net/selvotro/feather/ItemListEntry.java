/*
 * One selectable item sent to the UI, serialized as slug and name. The slug is an item id or, for
 * a potion variant, an item id and a potion id joined by '$'.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class ItemListEntry {
    @SerializedName("slug")
    private final String slug;
    @SerializedName("name")
    private final String name;

    public ItemListEntry(String slug, String name) {
        this.slug = slug;
        this.name = name;
    }

    public String getSlug() {
        return this.slug;
    }

    public String getName() {
        return this.name;
    }
}
