/*
 * Declares the item-despawn module as a singleton toggleable module, together with its settings
 * group. The group's five settings have keys, translation keys, defaults and sort orders 0 to 4.
 * Lifetimes are in seconds and flash rates are in ticks. Each integer setting is limited by an
 * IntRange, and the minimum dynamic flash interval is declared dependent on the dynamicFlashRate
 * key.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDefinition(
    type = ModuleType.ITEM_DESPAWN,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.itemdespawn",
        iconUrl = "https://assets.cdn.example/game/mods/itemdespawn.svg",
        descriptionKey = "feather.moduledescription.itemdespawn",
        tags = {}
    )
)
public class ItemDespawnModule extends ToggleableModule<ItemDespawnModule.ItemDespawnSettings> {

    public static int sentinelValue = Short.MIN_VALUE;

    @SettingsGroup(collapsible = true)
    public static class ItemDespawnSettings extends ModuleConfig {

        /**
         * Default 300 s, limited to 1..1800 with a slider step of 60.
         */
        @Setting(
            key = "itemLifetimeSeconds",
            nameKey = "feather.modules.itemdespawn.itemLifetimeSeconds",
            defaultValue = "300",
            order = @Order(value = 0)
        )
        @IntRange(
            min = 1,
            max = 1800,
            step = 60
        )
        public int itemLifetimeSeconds;

        /**
         * Default 20 s, limited to 1..300 with a step of 5.
         */
        @Setting(
            key = "flashLifetimeMaxSeconds",
            nameKey = "feather.modules.itemdespawn.flashLifetimeMaxSeconds",
            defaultValue = "20",
            order = @Order(value = 1)
        )
        @IntRange(
            min = 1,
            max = 300,
            step = 5
        )
        public int flashLifetimeMaxSeconds;

        /**
         * Default 10 ticks, limited to 1..20, with no step given.
         */
        @Setting(
            key = "flashRateTicks",
            nameKey = "feather.modules.itemdespawn.flashRateTicks",
            defaultValue = "10",
            order = @Order(value = 2)
        )
        @IntRange(
            min = 1,
            max = 20
        )
        public int flashRateTicks;

        @Setting(
            key = "dynamicFlashRate",
            nameKey = "feather.modules.itemdespawn.dynamicFlashRate",
            defaultValue = "true",
            order = @Order(value = 3)
        )
        public boolean dynamicFlashRate;

        /**
         * Default 5 ticks, 1..20; declared with a dependency on the dynamicFlashRate setting.
         */
        @Setting(
            key = "minDynamicFlashTicks",
            nameKey = "feather.modules.itemdespawn.minDynamicFlashTicks",
            defaultValue = "5",
            dependsOn = @Dependency(
                key = "dynamicFlashRate"
            ),
            order = @Order(value = 4)
        )
        @IntRange(
            min = 1,
            max = 20
        )
        public int minDynamicFlashTicks;

    }

}
