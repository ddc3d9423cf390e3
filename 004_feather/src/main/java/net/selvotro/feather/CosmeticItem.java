/*
 * Holds one cosmetic entry as read from or written to JSON. Gson's @SerializedName annotations tie
 * each field to a key such as "purchase" or "form". All fields are final and set only by the
 * constructor. Each getter returns the stored reference unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticItem {

    @SerializedName("name")
    @NotNull
    private final String name;

    @SerializedName("slug")
    @NotNull
    private final String slug;

    @SerializedName("icon")
    @NotNull
    private final String icon;

    @SerializedName("category")
    @NotNull
    private final CosmeticInfo.CosmeticType category;

    @SerializedName("unlocked")
    private final boolean unlocked;

    /**
     * Maps the JSON key "purchase". It may be null, so callers of getPurchaseOptions must check
     * for null before iterating.
     */
    @SerializedName("purchase")
    @Nullable
    private final List<CosmeticInfo.PurchaseInfo> purchaseOptions;

    @SerializedName("new")
    private final boolean isNew;

    /**
     * Maps the JSON key "form". It may be null, and getForms passes that null through.
     */
    @SerializedName("form")
    @Nullable
    private final List<SettingDefinition> forms;

    public CosmeticItem(@NotNull String name, @NotNull String slug, @NotNull String icon,
                        @NotNull CosmeticInfo.CosmeticType category, boolean unlocked,
                        @Nullable List<CosmeticInfo.PurchaseInfo> purchaseOptions, boolean isNew,
                        @Nullable List<SettingDefinition> forms) {
        this.name = name;
        this.slug = slug;
        this.icon = icon;
        this.category = category;
        this.unlocked = unlocked;
        this.purchaseOptions = purchaseOptions;
        this.isNew = isNew;
        this.forms = forms;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getSlug() {
        return slug;
    }

    @NotNull
    public String getIcon() {
        return icon;
    }

    @NotNull
    public CosmeticInfo.CosmeticType getCategory() {
        return category;
    }

    @Nullable
    public List<SettingDefinition> getForms() {
        return forms;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    @Nullable
    public List<CosmeticInfo.PurchaseInfo> getPurchaseOptions() {
        // Returns the stored list itself, not a copy, so changes made through it are seen by every
        // holder of this item.
        return purchaseOptions;
    }
}
