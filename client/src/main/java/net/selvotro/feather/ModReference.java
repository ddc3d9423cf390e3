/*
 * Holds a module type and slug, serialized under the names mod and slug, and always reports a mod
 * button click as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ModReference implements ActionProvider {

    @SerializedName("mod")
    @NotNull
    private final ModuleType modType;

    @SerializedName("slug")
    @NotNull
    private final String slug;

    public ModReference(@NotNull ModuleType moduleType, @NotNull String slug) {
        this.modType = moduleType;
        this.slug = slug;
    }

    @NotNull
    public ModuleType getModType() {
        return modType;
    }

    @NotNull
    public String getSlug() {
        return slug;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        // The same action whatever type or slug is stored.
        return MessageType.CLICK_MOD_BUTTON;
    }
}
