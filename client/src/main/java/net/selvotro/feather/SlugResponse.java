/*
 * Gson-mapped reply that holds one slug string, read from the JSON field "slug" and returned
 * unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SlugResponse {

    @SerializedName("slug")
    @NotNull
    private final String slug;

    public SlugResponse(@NotNull String slug) {
        this.slug = slug;
    }

    @NotNull
    public String getSlug() {
        return slug;
    }

}
