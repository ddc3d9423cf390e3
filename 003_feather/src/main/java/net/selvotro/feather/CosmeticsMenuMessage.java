/*
 * Payload for building the cosmetics menu. Gson writes the supplied shop items under "cosmetics"
 * next to the full category list under "categories", and the message always reports the
 * BUILD_COSMETICS_MENU packet type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CosmeticsMenuMessage implements CallTypeHolder {
    /**
     * Filled when the object is built with every CosmeticType value in declaration order, so
     * callers cannot narrow the category list.
     */
    @SerializedName("categories") @NotNull
    private final CosmeticItem.CosmeticType[] categories = CosmeticItem.CosmeticType.values();
    @SerializedName("cosmetics") @NotNull
    private final List<ShopItem> cosmetics;

    public CosmeticsMenuMessage(@NotNull List<ShopItem> cosmetics) {
        this.cosmetics = cosmetics;
    }

    @NotNull
    public CosmeticItem.CosmeticType[] getCategories() {
        return categories;
    }

    @NotNull
    public List<ShopItem> getCosmetics() {
        return cosmetics;
    }

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.BUILD_COSMETICS_MENU;
    }
}
