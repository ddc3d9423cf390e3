/*
 * Looks up a per-item display scale from the settings. The constructor fills scaleSuppliers with
 * eleven class_1802 items, each bound to a lambda that reads one field of config, and builds an
 * ItemScaleRenderer that is handed this module. getScale first asks ArmorItemUtil whether the item
 * counts as target armor and returns armorScale if so. Otherwise it uses the map and returns null
 * for items outside it. The suppliers read config when they are called rather than when they are
 * registered, so a changed setting shows up on the next lookup without rebuilding the map.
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

@Singleton
@ThemeBinding(primaryType = ModuleType.UHC_OVERLAY, secondaryType = @ModuleInfo2(translationKey = "feather.modulename.uhcoverlay", iconUrl = "https://static.example/game/mods/uhcoverlay.svg", description = "feather.moduledescription.uhcoverlay", sides = Module.Category.PVP))
public class UhcOverlayModule extends ModBase<UhcOverlayModule.UhcOverlaySettings> {

    /**
     * Keyed by class_1792 instance; each value is a supplier, not a stored number, so the map
     * itself never needs updating after construction.
     */
    private final Map<class_1792, Supplier<Double>> scaleSuppliers = new HashMap<>();
    private final ItemScaleRenderer eventHandler;

    @Inject
    UhcOverlayModule() {
        // Created before the map below is filled, and given a reference to this module.
        this.eventHandler = new ItemScaleRenderer(this);
        // Each lambda reads this.config only when its get runs, never here in the constructor.
        this.scaleSuppliers.put(class_1802.field_8463, () -> this.config.goldenAppleScale);
        this.scaleSuppliers.put(class_1802.field_8367, () -> this.config.godAppleScale);
        this.scaleSuppliers.put(class_1802.field_8775, () -> this.config.goldOreScale);
        this.scaleSuppliers.put(class_1802.field_8695, () -> this.config.goldIngotScale);
        this.scaleSuppliers.put(class_1802.field_8397, () -> this.config.goldenNuggetScale);
        this.scaleSuppliers.put(class_1802.field_8398, () -> this.config.skullScale);
        this.scaleSuppliers.put(class_1802.field_8287, () -> this.config.xpBottleScale);
        this.scaleSuppliers.put(class_1802.field_8786, () -> this.config.cobwebScale);
        this.scaleSuppliers.put(class_1802.field_8634, () -> this.config.enderpearlScale);
        this.scaleSuppliers.put(class_1802.field_8288, () -> this.config.totemScale);
        this.scaleSuppliers.put(class_1802.field_49814, () -> this.config.maceScale);
    }

    public @Nullable Double getScale(class_1792 item) {
        if (ArmorItemUtil.isTargetArmorItem(item)) {
            // The armor check comes before the map lookup, so an item that ArmorItemUtil accepts
            // gets armorScale even if the map also has an entry for it.
            return this.config.armorScale;
        }

        var scaleSupplier = this.scaleSuppliers.get(item);

        // A null result means the item has no scale setting at all, as distinct from a scale of 1;
        // every setting that is found defaults to 1 and is limited to 1..4.
        return scaleSupplier == null ? null : scaleSupplier.get();
    }

    public ItemScaleRenderer getEventHandler() {
        return this.eventHandler;
    }


    /**
     * Holds twelve scale settings, one for each map entry plus armorScale, each defaulting to 1
     * and limited to 1..4, and ordered 1 to 12 after the title at 0.
     */
    public static class UhcOverlaySettings extends ModuleConfig {

        @Order(value = 0)
        public ModInfo scaleTitle = new ModInfo("feather.commonterm.scale");

        @SettingInfo(key = "goldenAppleScale", translationKey = "feather.modules.uhcoverlay.goldenAppleScale", defaultValue = "1", order = @Order(value = 1))
        @Range(min = 1, max = 4)
        public double goldenAppleScale;

        @SettingInfo(key = "godAppleScale", translationKey = "feather.modules.uhcoverlay.godAppleScale", defaultValue = "1", order = @Order(value = 2))
        @Range(min = 1, max = 4)
        public double godAppleScale;

        @SettingInfo(key = "goldOreScale", translationKey = "feather.modules.uhcoverlay.goldOreScale", defaultValue = "1", order = @Order(value = 3))
        @Range(min = 1, max = 4)
        public double goldOreScale;

        @SettingInfo(key = "goldIngotScale", translationKey = "feather.modules.uhcoverlay.goldIngotScale", defaultValue = "1", order = @Order(value = 4))
        @Range(min = 1, max = 4)
        public double goldIngotScale;

        @SettingInfo(key = "goldenNuggetScale", translationKey = "feather.modules.uhcoverlay.goldenNuggetScale", defaultValue = "1", order = @Order(value = 5))
        @Range(min = 1, max = 4)
        public double goldenNuggetScale;

        @SettingInfo(key = "skullScale", translationKey = "feather.modules.uhcoverlay.skullScale", defaultValue = "1", order = @Order(value = 6))
        @Range(min = 1, max = 4)
        public double skullScale;

        @SettingInfo(key = "armorScale", translationKey = "feather.modules.uhcoverlay.armorScale", defaultValue = "1", order = @Order(value = 7))
        @Range(min = 1, max = 4)
        public double armorScale;

        @SettingInfo(key = "xpBottleScale", translationKey = "feather.modules.uhcoverlay.xpBottleScale", defaultValue = "1", order = @Order(value = 8))
        @Range(min = 1, max = 4)
        public double xpBottleScale;

        @SettingInfo(key = "enderpearlScale", translationKey = "feather.modules.uhcoverlay.enderpearlScale", defaultValue = "1", order = @Order(value = 9))
        @Range(min = 1, max = 4)
        public double enderpearlScale;

        @SettingInfo(key = "cobwebScale", translationKey = "feather.modules.uhcoverlay.cobwebScale", defaultValue = "1", order = @Order(value = 10))
        @Range(min = 1, max = 4)
        public double cobwebScale;

        @SettingInfo(key = "totemScale", translationKey = "feather.modules.uhcoverlay.totemScale", defaultValue = "1", order = @Order(value = 11))
        @Range(min = 1, max = 4)
        public double totemScale;

        @SettingInfo(key = "maceScale", translationKey = "feather.modules.uhcoverlay.maceScale", defaultValue = "1", order = @Order(value = 12))
        @Range(min = 1, max = 4)
        public double maceScale;

    }
}
