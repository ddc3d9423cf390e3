/*
 * Describes one module as read from or written to JSON: name, slug as moduleType, icon,
 * description, optional renderMod flag, categories, aliases, custom menus and form options. Two
 * transient values are set only in the constructor: isNew, derived from the categories, and
 * translationKey. Modules sort with new ones first, then by translation key.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import wish.client.asset.WishAssetManager;

public class Module implements Comparable {

    @SerializedName("name")
    @NotNull
    private final String name;

    @SerializedName("slug")
    @NotNull
    private final ModuleType moduleType;

    @SerializedName("icon")
    @NotNull
    private final String icon;

    @SerializedName("description")
    @NotNull
    private final String description;

    @SerializedName("renderMod")
    private final Boolean renderMod;

    @SerializedName("categories")
    @NotNull
    private final Module.Category[] categories;

    @SerializedName("alias")
    @NotNull
    private final String[] aliases;

    @SerializedName(value = "customMenus")
    @NotNull
    private final CustomMenu[] customMenus;

    @SerializedName("form")
    @NotNull
    private final List<ConfigOption3> forms;

    /**
     * Transient fields are left out of JSON output; these two come only from the constructor.
     */
    private final transient boolean isNew;

    private final transient String translationKey;

    public Module(@NotNull String name, @NotNull String translationKey, @NotNull ModuleType moduleType, @NotNull String icon, @NotNull String description, Boolean renderMod,
                  @NotNull Module.Category[] categories, @NotNull String[] alias, @NotNull CustomMenu[] customMenus, @NotNull List<ConfigOption3> forms) {
        this.name = name;
        this.moduleType = moduleType;
        this.icon = icon;
        this.description = description;
        this.renderMod = renderMod;
        this.categories = categories;
        this.aliases = alias;
        this.customMenus = customMenus;
        this.forms = forms;

        // Computed once; for example, categories [HUD, NEW] give true, and an empty array gives
        // false.
        this.isNew = Arrays.stream(categories).anyMatch(category -> category == Category.NEW);
        this.translationKey = translationKey;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public ModuleType getModuleType() {
        return this.moduleType;
    }

    @NotNull
    public String getIcon() {
        // Returns the asset manager's icon for moduleType; the serialized icon field is not used
        // here.
        return WishAssetManager.getModIcon(this.moduleType);
    }

    @NotNull
    public String getDescription() {
        return this.description;
    }

    /**
     * With renderMod null, isRenderMod is false while shouldRender is true; true gives true for
     * both, and false gives false for both.
     */
    public boolean isRenderMod() { return Boolean.TRUE.equals(this.renderMod); }

    public boolean shouldRender() { return this.renderMod == null || this.renderMod; }

    public boolean isNew() {
        return this.isNew;
    }

    @NotNull
    public String[] getAliases() {
        return this.aliases;
    }

    @NotNull
    public String getTranslationKey() {
        return this.translationKey;
    }

    @NotNull
    public Category[] getCategories() {
        return this.categories;
    }

    @NotNull
    public List<ConfigOption3> getForms() {
        return this.forms;
    }

    public CustomMenu[] getCustomMenus() {
        return this.customMenus;
    }

    public int compareModules(@NotNull Module o) {
        // A new module sorts before an old one. When both or neither are new, the translation keys
        // decide in String order.
        if (this.isNew && !o.isNew) return -1;
        if (!this.isNew && o.isNew) return 1;
        return this.translationKey.compareTo(o.getTranslationKey());
    }

    @Override
    public int compareTo(@NotNull Object o1) {
        // Comparable is raw, so a non-Module argument throws ClassCastException.
        return this.compareModules((Module) o1);
    }

    /**
     * Each constant is read and written under its SerializedName text, for example PVP as "PvP".
     */
    public enum Category {

        @SerializedName("New")
        NEW,

        @SerializedName("HUD")
        HUD,

        @SerializedName("Hypixel")
        HYPIXEL,

        @SerializedName("PvP")
        PVP

    }

}
