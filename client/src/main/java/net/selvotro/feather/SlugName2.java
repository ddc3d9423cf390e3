/*
 * Holds a slug and a name, mapped by Gson to the JSON keys slug and name; both are final, set once
 * in the constructor and only read through getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SlugName2 {

    @SerializedName("slug")
    @NotNull
    private final String slug;

    @SerializedName("name")
    @NotNull
    private final String name;

    public SlugName2(@NotNull String slug, @NotNull String name) {
        this.slug = slug;
        this.name = name;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    @NotNull
    public String getName() {
        return this.name;
    }
}
