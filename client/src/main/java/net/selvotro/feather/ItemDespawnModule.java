/*
 * Declares the item despawn module as a singleton, with its theme-binding metadata: module type,
 * translation keys, icon and an empty keyword list. Its nested settings class carries five fields
 * whose keys, defaults, ranges and display order come entirely from annotations. The defaults are
 * strings, such as "300" and "true", that must match each field's type. minDynamicFlashTicks is
 * declared as depending on dynamicFlashRate.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.ITEM_DESPAWN,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.itemdespawn",
                iconUrl = "https://assets.client.example/assets/game/mods/itemdespawn.svg",
                description = "wish.moduledescription.itemdespawn",
                keywords = {}
        )
)
public class ItemDespawnModule extends ModBase<ItemDespawnModule.ItemDespawnSettings> {
    // Sentinel of -32768 (Short.MIN_VALUE), held as an int; it lies below the minimum of 1 on
    // every ranged setting here.
    public static int UNSET_VALUE = Short.MIN_VALUE;

    public static class ItemDespawnSettings extends ModuleConfig {
        /**
         * Lifetime in seconds, default 300 within 1 to 1800, with a step of 60.
         */
        @SettingInfo(
                key = "itemLifetimeSeconds",
                translationKey = "wish.modules.itemdespawn.itemLifetimeSeconds",
                defaultValue = "300",
                order = @Order(
                        value = 0
                )
        )
        @Range(
                min = 1,
                max = 1800,
                step = 60
        )
        public int itemLifetimeSeconds;

        /**
         * Flash window in seconds, default 20 within 1 to 300, with a step of 5.
         */
        @SettingInfo(
                key = "flashLifetimeMaxSeconds",
                translationKey = "wish.modules.itemdespawn.flashLifetimeMaxSeconds",
                defaultValue = "20",
                order = @Order(
                        value = 1
                )
        )
        @Range(
                min = 1,
                max = 300,
                step = 5
        )
        public int flashLifetimeMaxSeconds;

        /**
         * Flash period in ticks, default 10 within 1 to 20; no step is given.
         */
        @SettingInfo(
                key = "flashRateTicks",
                translationKey = "wish.modules.itemdespawn.flashRateTicks",
                defaultValue = "10",
                order = @Order(
                        value = 2
                )
        )
        @Range(
                min = 1,
                max = 20
        )
        public int flashRateTicks;

        /**
         * Boolean toggle whose default is given as the string "true"; the next setting names this
         * key as its dependency.
         */
        @SettingInfo(
                key = "dynamicFlashRate",
                translationKey = "wish.modules.itemdespawn.dynamicFlashRate",
                defaultValue = "true",
                order = @Order(
                        value = 3
                )
        )
        public boolean dynamicFlashRate;

        /**
         * Lower bound in ticks for the dynamic rate, default 5 within 1 to 20, and it is tied to
         * dynamicFlashRate by dependsOn.
         */
        @SettingInfo(
                key = "minDynamicFlashTicks",
                translationKey = "wish.modules.itemdespawn.minDynamicFlashTicks",
                defaultValue = "5",
                order = @Order(
                        value = 4
                ),
                dependsOn = @Dependency(
                        key = "dynamicFlashRate"
                )
        )
        @Range(
                min = 1,
                max = 20
        )
        public int minDynamicFlashTicks;
    }
}
