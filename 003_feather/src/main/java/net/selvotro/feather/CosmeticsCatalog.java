/*
 * Data holder filled by Gson from a payload with cosmetics and emotes arrays; the shown code has
 * no constructor or setters for the lists.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CosmeticsCatalog {

    @SerializedName("cosmetics")
    @NotNull
    private List<CosmeticItem> cosmetics;


    @SerializedName("emotes")
    @NotNull
    private List<SlugResponse> emotes;

    @NotNull
    public List<CosmeticItem> getCosmetics() {
        return this.cosmetics;
    }

    @NotNull
    public List<SlugResponse> getEmotes() {
        return this.emotes;
    }
}
