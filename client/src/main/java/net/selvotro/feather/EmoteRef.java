/*
 * Immutable value holding one emote slug, mapped by Gson to the JSON key "slug".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class EmoteRef {
    @SerializedName("slug")
    @NotNull
    private final String slug;

    public EmoteRef(@NotNull String slug) {
        this.slug = slug;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }
}
