/*
 * An immutable pair of a slug and a display name, each mapped by Gson to the JSON field of the
 * same name.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class SlugName {
    @SerializedName("slug")
    private final String slug;

    @SerializedName("name")
    private final String name;

    public SlugName(String slug, String name) {
        this.slug = slug;
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }
}
