/*
 * Mutable pair of string lists that Gson maps as "favorites" and "lastUsed". The constructor and
 * setters store the given lists as they are, and the getters return the same references, so edits
 * through them change this object.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileHistory {

    @SerializedName("favorites")
    private List<String> favorites;
    @SerializedName("lastUsed")
    private List<String> lastUsed;

    public ProfileHistory(
        final List<String> favorites,
        final List<String> lastUsed
    ) {
        this.favorites = favorites;
        this.lastUsed = lastUsed;
    }

    public List<String> getFavorites() {
        return favorites;
    }

    public void setFavorites(final List<String> favorites) {
        this.favorites = favorites;
    }

    public List<String> getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(final List<String> lastUsed) {
        this.lastUsed = lastUsed;
    }
}
