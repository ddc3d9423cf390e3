/*
 * Holds one store entry that Gson fills from JSON: a name, slug, icon, cosmetic category, unlock
 * state and new flag, plus optional purchase options and form options. Getters expose every field
 * except the new flag.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StoreItem {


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
    private final Cosmetic.CosmeticType category;

    @SerializedName("unlocked")
    private final boolean unlocked;

    @SerializedName("purchase")
    @Nullable
    private final List<Cosmetic.CosmeticPurchaseOption> purchase;

    /**
     * The JSON key is "new", a Java keyword, so the field is named isNew; unlike the other fields
     * it has no getter.
     */
    @SerializedName("new")
    private final boolean isNew;

    /**
     * The JSON key "form" maps to forms; purchase and forms are nullable, so results of getForms
     * and getPurchase must be checked for null before use.
     */
    @SerializedName("form")
    @Nullable
    private final List<ConfigOption3> forms;


    public StoreItem(@NotNull String name, @NotNull String slug, @NotNull String icon, @NotNull Cosmetic.CosmeticType type, boolean unlocked, @Nullable List<Cosmetic.CosmeticPurchaseOption> purchase, boolean isNew, @Nullable List<ConfigOption3> forms) {
        this.name = name;
        this.slug = slug;
        this.icon = icon;
        this.category = type;
        this.unlocked = unlocked;
        this.purchase = purchase;
        this.isNew = isNew;
        this.forms = forms;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    @NotNull
    public String getIcon() {
        return this.icon;
    }

    @NotNull
    public Cosmetic.CosmeticType getCategory() {
        return this.category;
    }

    @Nullable
    public List<ConfigOption3> getForms() {
        return this.forms;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    @Nullable
    public List<Cosmetic.CosmeticPurchaseOption> getPurchase() {
        return purchase;
    }

}
