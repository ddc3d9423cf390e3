/*
 * Carries the data for a cosmetics menu: the caller supplies the cosmetic list, while the
 * categories are filled in here. Gson writes the fields as "categories" and "cosmetics", and
 * getAction tags the message as BUILD_COSMETICS_MENU.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.selvotro.feather.CosmeticItem.CosmeticType;

import org.jetbrains.annotations.NotNull;

public class BuildCosmeticsMenuMessage implements ActionProvider {

    @SerializedName("categories")
    @NotNull
    private final CosmeticType[] categories;

    @SerializedName("cosmetics")
    @NotNull
    private final List<CosmeticItem> cosmetics;

    public BuildCosmeticsMenuMessage(@NotNull List<CosmeticItem> cosmetics) {
        // values() returns a new array on each call, so each message holds its own array listing
        // every CosmeticType constant.
        this.categories = CosmeticType.values();
        this.cosmetics = cosmetics;
    }

    @NotNull
    public CosmeticType[] getCategories() {
        return categories;
    }

    @NotNull
    public List<CosmeticItem> getCosmetics() {
        return cosmetics;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.BUILD_COSMETICS_MENU;
    }
}
