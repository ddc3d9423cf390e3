/*
 * Builds the cosmetics-menu message that Gson serializes: every cosmetic category plus the given
 * store items, tagged BUILD_COSMETICS_MENU.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import net.selvotro.feather.Cosmetic.CosmeticType;

import org.jetbrains.annotations.NotNull;

public class CosmeticsMenuMessage implements ActionProvider {

    @SerializedName("categories")
    @NotNull
    private final CosmeticType[] categories = CosmeticType.values();

    @SerializedName("cosmetics")
    @NotNull
    private final List<StoreItem> cosmetics;

    public CosmeticsMenuMessage(@NotNull List<StoreItem> cosmetics) {
        // The list is kept as given.
        this.cosmetics = cosmetics;
    }

    @NotNull
    public CosmeticType[] getCategories() {
        return this.categories;
    }

    @NotNull
    public List<StoreItem> getCosmetics() {
        return this.cosmetics;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.BUILD_COSMETICS_MENU;
    }
}
