/*
 * Gson-filled holder for a catalog response with a cosmetics list and a list of emote category
 * references; both fields are marked NotNull but are assigned only by deserialization.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CosmeticsCatalog {

    @SerializedName("cosmetics")
    @NotNull
    private List<Cosmetic> cosmetics;

    @SerializedName("emotes")
    @NotNull
    private List<EmoteCategoryRef> emotes;

    @NotNull
    public List<Cosmetic> getCosmetics() {
        return this.cosmetics;
    }

    @NotNull
    public List<EmoteCategoryRef> getEmotes() {
        return this.emotes;
    }
}
