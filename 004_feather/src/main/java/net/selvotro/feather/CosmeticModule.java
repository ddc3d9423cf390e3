/*
 * Scales a shared transform by the reciprocal of the gravity setting, and declares the settings
 * behind a cosmetics options page. Both update2 and onShutdown reach the same scaling code, which
 * reads gravity from the current config and writes all three axes of transform. CosmeticSettings
 * holds section titles and boolean toggles that the settings UI lists by their SortOrder values,
 * plus the gravity slider. The config always reports itself enabled and never toggleable.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDefinition(type = ModuleType.COSMETIC_OPTIONS, metadata = @ElementMetadata(id = "feather.modulename.cosmetic", author = "https://cdn.example/game/hudselection/cosmetics.svg", version = "", dependencies = {}, anchor = @ElementMetadata.Dependency(id = "Cosmetic", order = @SortOrder(3))))
public class CosmeticModule extends ToggleableModule<CosmeticModule.CosmeticSettings> {

    // Calls onShutdown, so an update leaves transform in the same state as a shutdown does.
    @Override
    public void update2() {
        onShutdown();
    }

    @Override
    public void onShutdown() {
        // Scale inversely to the configured gravity
        float scale = 1F / (float) getContext().gravity;
        // Each axis starts from its base value, not the current scale, so repeated calls never
        // compound. With gravity 2 the factor is 0.5, and a base of 1.0 ends at 0.5 however often
        // this runs.
        transform.scaleX = transform.baseScaleX * scale;
        transform.scaleY = transform.baseScaleY * scale;
        transform.scaleZ = transform.baseScaleZ * scale;
    }

    // Entries appear in SortOrder order. NamedEntry fields are section headings with no stored
    // value, and the @Setting fields below each heading belong to its group.
    public static final class CosmeticSettings extends ModuleConfig {

        @SortOrder(0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.generalsettings");

        /**
         * The key is the name the value is stored under. The label is a translation key, and
         * defaultValue is given as a string even for booleans.
         */
        @Setting(
                key = "disableBackendNotification",
                label = "feather.modules.cosmetic.disableBackendNotification",
                defaultValue = "false",
                order = @SortOrder(1)
        )
        public boolean disableBackendNotification;


        /**
         * Heading for the cloak group, which covers orders 3 to 5 (both cloak toggles and
         * gravity).
         */
        @SortOrder(2)
        public NamedEntry cloakTitle = new NamedEntry("feather.titles.cloaksettings");

        @Setting(
                key = "realisticCloak",
                label = "feather.modules.cosmetic.realisticCloaks",
                defaultValue = "true",
                order = @SortOrder(3)
        )
        public boolean realisticCloak;

        @Setting(
                key = "elytraCloak",
                label = "feather.modules.cosmetic.elytraCloak",
                defaultValue = "true",
                order = @SortOrder(4)
        )
        public boolean elytraCloak;

        /**
         * Within the declared range of 1 to 2, the factor 1/gravity used in onShutdown runs from 1
         * at the default down to 0.5. For example, gravity 1.25 gives 0.8.
         */
        @Setting(
                key = "gravity",
                label = "feather.modules.cosmetic.gravity",
                defaultValue = "1",
                order = @SortOrder(5)
        )
        @Range(min = 1, max = 2, step = 0.001)
        public double gravity;


        /**
         * Heading for the per-slot visibility toggles at orders 11 to 21. No entry uses orders 6
         * to 9.
         */
        @SortOrder(10)
        public NamedEntry cosmeticTitle = new NamedEntry("feather.titles.cosmeticsettings");

        /**
         * Defaults to false, unlike the show toggles after it, which all default to true.
         */
        @Setting(
                key = "onlySelf",
                label = "feather.modules.cosmetic.onlySelf",
                defaultValue = "false",
                order = @SortOrder(11)
        )
        public boolean onlySelf;

        @Setting(
                key = "showWings",
                label = "feather.modules.cosmetic.showWings",
                defaultValue = "true",
                order = @SortOrder(12)
        )
        public boolean showWings;

        @Setting(
                key = "showBack",
                label = "feather.modules.cosmetic.showBack",
                defaultValue = "true",
                order = @SortOrder(13)
        )
        public boolean showBack;

        @Setting(
                key = "showHats",
                label = "feather.modules.cosmetic.showHats",
                defaultValue = "true",
                order = @SortOrder(14)
        )
        public boolean showHats;

        @Setting(
                key = "showFace",
                label = "feather.modules.cosmetic.showFace",
                defaultValue = "true",
                order = @SortOrder(15)
        )
        public boolean showFace;

        @Setting(
                key = "showArm",
                label = "feather.modules.cosmetic.showArm",
                defaultValue = "true",
                order = @SortOrder(16)
        )
        public boolean showArm;

        @Setting(
                key = "showPets",
                label = "feather.modules.cosmetic.showPets",
                defaultValue = "true",
                order = @SortOrder(17)
        )
        public boolean showPets;

        @Setting(
                key = "showBoots",
                label = "feather.modules.cosmetic.showBoots",
                defaultValue = "true",
                order = @SortOrder(18)
        )
        public boolean showBoots;

        @Setting(
                key = "showAuras",
                label = "feather.modules.cosmetic.showAuras",
                defaultValue = "true",
                order = @SortOrder(19)
        )
        public boolean showAuras;

        @Setting(
                key = "showShields",
                label = "feather.modules.cosmetic.showShields",
                defaultValue = "true",
                order = @SortOrder(20)
        )
        public boolean showShields;

        @Setting(
                key = "firstPerson",
                label = "feather.modules.cosmetic.firstPerson",
                defaultValue = "true",
                order = @SortOrder(21)
        )
        public boolean firstPerson;

        /**
         * Both overrides return constants, so the config always reports enabled, and isToggleable
         * always reports that it cannot be switched.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isToggleable() {
            return false;
        }
    }
}
