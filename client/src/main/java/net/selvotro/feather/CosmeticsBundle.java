/*
 * Gson-mapped holder for the lists under the JSON keys "cosmetics" and "emotes"; the getters
 * return the stored lists themselves.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CosmeticsBundle {

    @SerializedName("cosmetics")
    @NotNull
    private List<Cosmetic> cosmetics;
    @SerializedName("emotes")
    @NotNull
    private List<EmoteRef> emotes;

    @NotNull
    public List<Cosmetic> getCosmetics() {
        return this.cosmetics;
    }

    @NotNull
    public List<EmoteRef> getEmotes() {
        return this.emotes;
    }
}
