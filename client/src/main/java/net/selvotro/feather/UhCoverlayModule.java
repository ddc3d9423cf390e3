/*
 * Gives scale factors for certain items based on the module's settings. The constructor maps
 * eleven item constants to suppliers that read config fields. scaleFor checks armour first, then
 * looks in that map, and returns null for any other item. The nested Settings class declares every
 * scale as a double with default 1, range 1 to 4, and a fixed display order.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1792;
import net.minecraft.class_1802;

import org.jetbrains.annotations.Nullable;

/**
 * Binds the module to the UHC_OVERLAY type and supplies its translation keys, icon and PVP
 * category.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.UHC_OVERLAY,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.uhcoverlay",
                iconUrl = "https://assets.modclient.example/assets/game/mods/uhcoverlay.svg",
                description = "wish.moduledescription.uhcoverlay",
                sides = Module.Category.PVP
        )
)
public class UhCoverlayModule extends ModBase<UhCoverlayModule.Settings> {

  /**
   * Holds suppliers rather than numbers, so each lookup reads the config value current at that
   * moment and changed settings apply without rebuilding the map.
   */
  private final Map<class_1792, Supplier<Double>> itemScales = new HashMap<>();
  /**
   * Built in a field initializer, which runs before the constructor body, so the helper gets the
   * module while itemScales is still empty.
   */
  private final ItemScaleHelper renderer = new ItemScaleHelper(this);

  @Inject
  UhCoverlayModule() {
    // Each lambda reads this.config only when it is called, so the config does not have to exist
    // while the constructor runs.
    this.itemScales.put(class_1802.field_8463, () -> this.config.goldenAppleScale);
    this.itemScales.put(class_1802.field_8367, () -> this.config.godAppleScale);
    this.itemScales.put(class_1802.field_8775, () -> this.config.goldOreScale);
    this.itemScales.put(class_1802.field_8695, () -> this.config.goldIngotScale);
    this.itemScales.put(class_1802.field_8397, () -> this.config.goldenNuggetScale);
    this.itemScales.put(class_1802.field_8398, () -> this.config.skullScale);
    this.itemScales.put(class_1802.field_8287, () -> this.config.xpBottleScale);
    this.itemScales.put(class_1802.field_8786, () -> this.config.cobwebScale);
    this.itemScales.put(class_1802.field_8634, () -> this.config.enderpearlScale);
    this.itemScales.put(class_1802.field_8288, () -> this.config.totemScale);
    this.itemScales.put(class_1802.field_49814, () -> this.config.maceScale);
  }

  /**
   * The armour check comes first, so any armour item gets armorScale even if it also has a map
   * entry. Items that are neither armour nor mapped get null.
   */
  public @Nullable Double scaleFor(class_1792 item) {
    if (EquippableItems.isArmorItem(item)) {
      return this.config.armorScale;
    } else {
      Supplier<Double> override = this.itemScales.get(item);
      return override == null ? null : override.get();
    }
  }

  public ItemScaleHelper getRenderer() {
    return this.renderer;
  }

  public static class Settings extends ModuleConfig {
    /**
     * Order 0 puts this scale descriptor ahead of every numeric setting below.
     */
    @Order(value = 0)
    public ModDescriptor scale = new ModDescriptor("wish.commonterm.scale");
    /**
     * Each setting's key matches its field name. The default "1" sits at the bottom of the allowed
     * range of 1 to 4.
     */
    @SettingInfo(
            key = "goldenAppleScale",
            translationKey = "wish.modules.uhcoverlay.goldenAppleScale",
            defaultValue = "1",
            order = @Order(value = 1)
    )
    @Range(min = 1.0, max = 4.0)
    public double goldenAppleScale;
    @SettingInfo(
            key = "godAppleScale",
            translationKey = "wish.modules.uhcoverlay.godAppleScale",
            defaultValue = "1",
            order = @Order(value = 2)
    )
    @Range(min = 1.0, max = 4.0)
    public double godAppleScale;
    @SettingInfo(
            key = "goldOreScale",
            translationKey = "wish.modules.uhcoverlay.goldOreScale",
            defaultValue = "1",
            order = @Order(value = 3)
    )
    @Range(min = 1.0, max = 4.0)
    public double goldOreScale;
    @SettingInfo(
            key = "goldIngotScale",
            translationKey = "wish.modules.uhcoverlay.goldIngotScale",
            defaultValue = "1",
            order = @Order(value = 4)
    )
    @Range(min = 1.0, max = 4.0)
    public double goldIngotScale;
    @SettingInfo(
            key = "goldenNuggetScale",
            translationKey = "wish.modules.uhcoverlay.goldenNuggetScale",
            defaultValue = "1",
            order = @Order(value = 5)
    )
    @Range(min = 1.0, max = 4.0)
    public double goldenNuggetScale;
    @SettingInfo(
            key = "skullScale",
            translationKey = "wish.modules.uhcoverlay.skullScale",
            defaultValue = "1",
            order = @Order(value = 6)
    )
    @Range(min = 1.0, max = 4.0)
    public double skullScale;
    /**
     * Used by scaleFor for every armour item, through the armour check, not through the item map.
     */
    @SettingInfo(
            key = "armorScale",
            translationKey = "wish.modules.uhcoverlay.armorScale",
            defaultValue = "1",
            order = @Order(value = 7)
    )
    @Range(min = 1.0, max = 4.0)
    public double armorScale;
    @SettingInfo(
            key = "xpBottleScale",
            translationKey = "wish.modules.uhcoverlay.xpBottleScale",
            defaultValue = "1",
            order = @Order(value = 8)
    )
    @Range(min = 1.0, max = 4.0)
    public double xpBottleScale;
    /**
     * Order numbers, not field or map order, set the display position. Enderpearl is shown at 9,
     * before cobweb at 10.
     */
    @SettingInfo(
            key = "enderpearlScale",
            translationKey = "wish.modules.uhcoverlay.enderpearlScale",
            defaultValue = "1",
            order = @Order(value = 9)
    )
    @Range(min = 1.0, max = 4.0)
    public double enderpearlScale;
    @SettingInfo(
            key = "cobwebScale",
            translationKey = "wish.modules.uhcoverlay.cobwebScale",
            defaultValue = "1",
            order = @Order(value = 10)
    )
    @Range(min = 1.0, max = 4.0)
    public double cobwebScale;
    @SettingInfo(
            key = "totemScale",
            translationKey = "wish.modules.uhcoverlay.totemScale",
            defaultValue = "1",
            order = @Order(value = 11)
    )
    @Range(min = 1.0, max = 4.0)
    public double totemScale;
    /**
     * Order 12 makes this the last setting displayed.
     */
    @SettingInfo(
            key = "maceScale",
            translationKey = "wish.modules.uhcoverlay.maceScale",
            defaultValue = "1",
            order = @Order(value = 12)
    )
    @Range(min = 1.0, max = 4.0)
    public double maceScale;

    public Settings() {
    }
  }
}
