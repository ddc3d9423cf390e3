/*
 * Immutable pair of slug and display name, read and written by Gson under the JSON keys "slug" and
 * "name".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ModSummary {

    @SerializedName("slug")
    @NotNull
    private final String slug;
    /**
     * The JSON key "name" maps to displayName, and getName returns this field.
     */
    @SerializedName("name")
    @NotNull
    private final String displayName;

    public ModSummary(@NotNull String slug, @NotNull String displayName) {
        this.slug = slug;
        this.displayName = displayName;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    @NotNull
    public String getName() {
        return this.displayName;
    }
}
