/*
 * Lists editor kinds, each paired with a fixed slug string; HUD_EDITOR is the only constant.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public enum EditorType {
    HUD_EDITOR("hudEditor");

    @SerializedName("slug")
    private final @NotNull String slug;

    EditorType(@NotNull String slug) {
        this.slug = slug;
    }

    public @NotNull String getSlug() {
        return slug;
    }
}
