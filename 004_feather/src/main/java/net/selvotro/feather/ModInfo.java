/*
 * Describes one mod entry for JSON serialization and orders entries for display. Entries in the
 * NEW category come ahead of the rest, and entries are then sorted by a separate sort key.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModInfo implements Comparable<ModInfo> {

  @SerializedName("name")
  @NotNull private final String name;

  @SerializedName("slug")
  @NotNull private final ModuleType slug;

  @SerializedName("icon")
  @NotNull private final String icon;

  @SerializedName("description")
  @NotNull private final String description;

  @SerializedName("renderMod")
  private final Boolean renderMod;

  @SerializedName("categories")
  @NotNull private final Category[] categories;

  @SerializedName("alias")
  @NotNull private final String[] aliases;

  @SerializedName("customMenus")
  @NotNull private final CustomMenu[] customMenus;

  @SerializedName("form")
  @NotNull
  private final List<SettingDefinition> forms;

  /**
   * Both fields are transient, so Gson leaves them out of the JSON.
   */
  private final transient boolean newCategory;
  private final transient String sortKey;

  public ModInfo(
      final @NotNull String name,
      final @NotNull String sortKey,
      final @NotNull ModuleType slug,
      final @NotNull String icon,
      final @NotNull String description,
      final Boolean renderMod,
      final @NotNull Category[] categories,
      final @NotNull String[] aliases,
      final @NotNull CustomMenu[] customMenus,
      final @NotNull List<SettingDefinition> forms) {
    this.name = name;
    this.slug = slug;
    this.icon = icon;
    this.description = description;
    this.renderMod = renderMod;
    this.categories = categories;
    this.aliases = aliases;
    this.customMenus = customMenus;
    this.forms = forms;
    // Fixed at construction, so later changes to the categories array do not affect isNew or the
    // ordering.
    this.newCategory = Arrays.stream(categories).anyMatch(it -> it == Category.NEW);
    this.sortKey = sortKey;
  }

  public @NotNull String getName() {
    return this.name;
  }

  public @NotNull ModuleType getSlug() {
    return this.slug;
  }

  public @NotNull String getIcon() {
    return this.icon;
  }

  public @NotNull String getDescription() {
    return this.description;
  }

  public boolean isRenderMod() {
    return this.renderMod;
  }

  public boolean isNew() {
    return this.newCategory;
  }

  /**
   * The getters return the stored arrays and list themselves, so changes made by callers are
   * visible in this object.
   */
  public @NotNull String[] getAliases() {
    return this.aliases;
  }

  public @NotNull String getSortKey() {
    return this.sortKey;
  }

  public @NotNull Category[] getCategories() {
    return this.categories;
  }

  public @NotNull List<SettingDefinition> getForms() {
    return this.forms;
  }

  public CustomMenu[] getCustomMenus() {
    return this.customMenus;
  }

  @Override
  public int compareTo(final @NotNull ModInfo other) {
    // New entries come first, and then sortKey is compared as a string: a new entry with key z
    // sorts before an older one with key a, and two older entries a and b stay in a, b order.
    if (this.newCategory && !other.newCategory) return -1;
    if (!this.newCategory && other.newCategory) return 1;
    return this.sortKey.compareTo(other.getSortKey());
  }

  public enum Category {
    /**
     * The SerializedName values are the JSON spellings, such as PvP for PVP.
     */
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
