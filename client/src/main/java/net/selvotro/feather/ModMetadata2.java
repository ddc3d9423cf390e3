/*
 * Immutable description of one mod. Its named fields map to JSON keys through @SerializedName. Two
 * transient values are set only by the constructor: isNew, derived from the categories, and
 * sortName, passed in by the caller. compareTo lists mods in the NEW category first, then orders
 * them by sortName.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ModMetadata2 implements Comparable<ModMetadata2> {
  
  @SerializedName("name")
  @NotNull
  private final String name;
  
  @SerializedName("slug")
  @NotNull
  private final ModuleType slug;
  
  @SerializedName("icon")
  @NotNull
  private final String icon;
  
  @SerializedName("description")
  @NotNull
  private final String description;
  
  /**
   * May be null; isRenderMod treats null the same as false.
   */
  @SerializedName("renderMod")
  private final Boolean renderMod;
  
  @SerializedName("categories")
  @NotNull
  private final ModCategory[] categories;
  
  @SerializedName("alias")
  @NotNull
  private final String[] alias;
  
  @SerializedName("customMenus")
  @NotNull
  private final Cosmetic[] customMenus;
  
  @SerializedName("form")
  @NotNull
  private final List<ConfigOption3> form;
  
  /**
   * Marked transient, so Gson skips these fields by default when it reads or writes JSON.
   */
  private final transient boolean isNew;
  private final transient String sortName;
  
  public ModMetadata2(
      @NotNull String name,
      @NotNull String sortName,
      @NotNull ModuleType slug,
      @NotNull String icon,
      @NotNull String description,
      Boolean renderMod,
      @NotNull ModCategory[] categories,
      @NotNull String[] alias,
      @NotNull Cosmetic[] customMenus,
      @NotNull List<ConfigOption3> form) {
    this.name = name;
    this.slug = slug;
    this.icon = icon;
    this.description = description;
    this.renderMod = renderMod;
    this.categories = categories;
    this.alias = alias;
    this.customMenus = customMenus;
    this.form = form;
    // True if any category is NEW. For example, [HUD, NEW] gives true, and an empty array gives
    // false.
    this.isNew = Arrays.stream(categories).anyMatch(category -> category == ModCategory.NEW);
    this.sortName = sortName;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public ModuleType getSlug() {
    return slug;
  }

  @NotNull
  public String getIcon() {
    return icon;
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  public boolean isRenderMod() {
    return Boolean.TRUE.equals(renderMod);
  }

  public boolean isNew() {
    return isNew;
  }

  @NotNull
  public String[] getAliases() {
    return alias;
  }

  @NotNull
  public String getSortName() {
    return sortName;
  }

  @NotNull
  public ModCategory[] getCategories() {
    return categories;
  }

  @NotNull
  public List<ConfigOption3> getForm() {
    return form;
  }

  public Cosmetic[] getCustomMenus() {
    return customMenus;
  }

  /**
   * Newness decides first. A new mod "Zoom" sorts before an older mod "Armor" and returns -1. When
   * both have the same newness, sortName is compared with case-sensitive String order, so "Zebra"
   * sorts before "apple".
   */
  @Override
  public int compareTo(@NotNull ModMetadata2 metadata) {
    if (isNew && !metadata.isNew) return -1;
    if (!isNew && metadata.isNew) return 1;
    return sortName.compareTo(metadata.getSortName());
  }
  
  public enum ModCategory {
    @SerializedName("New")
    NEW,
    @SerializedName("HUD")
    HUD,
    @SerializedName("Hypixel")
    HYPIXEL,
    @SerializedName("PvP") PVP
  }
}
