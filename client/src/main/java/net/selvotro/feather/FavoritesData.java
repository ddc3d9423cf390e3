/*
 * Gson-mapped holder of two string lists, "favorites" and "lastUsed". Both lists are kept and
 * returned by reference, and the setters replace them outright, so the caller owns their contents
 * and any null values.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritesData {

    @SerializedName("favorites")
    private List<String> favorites;

    @SerializedName("lastUsed")
    private List<String> lastUsed;

    public FavoritesData(List<String> favorites, List<String> lastUsed) {
        this.favorites = favorites;
        this.lastUsed = lastUsed;
    }

    public List<String> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<String> favorites) {
        this.favorites = favorites;
    }

    public List<String> getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(List<String> lastUsed) {
        this.lastUsed = lastUsed;
    }
}
