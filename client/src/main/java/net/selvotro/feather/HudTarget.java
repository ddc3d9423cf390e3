/*
 * Enum with a single HUD_EDITOR target; its slug "hudEditor" is returned unchanged by getSlug.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public enum HudTarget {

    HUD_EDITOR("hudEditor");

    @SerializedName("slug") @NotNull private final String slug;

    HudTarget(@NotNull final String slug){
        this.slug = slug;
    }

    @NotNull
    public String getSlug(){
        return slug;
    }

}
