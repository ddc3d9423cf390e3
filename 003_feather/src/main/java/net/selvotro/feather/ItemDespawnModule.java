/*
 * Holds the item-despawn module's settings and a public static lastDespawnTick. The module body
 * registers no hooks of its own.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDefinition(
    type = ModuleType.ITEM_DESPAWN,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.itemdespawn",
        iconUrl = "https://assets.modcdn.example/game/mods/itemdespawn.svg",
        descriptionKey = "feather.moduledescription.itemdespawn",
        tags = {}
    )
)
public class ItemDespawnModule extends Module<ItemDespawnModule.ItemDespawnSettings> {

    // Static and public, so the value is shared at class level rather than per instance. It holds
    // Short.MIN_VALUE, -32768, until assigned.
    public static int lastDespawnTick = Short.MIN_VALUE;

    // The alternateSerializer flag on ConfigFlag applies to the whole settings class. Lifetimes
    // are in seconds, while flashRate and minDynamicFlashTicks are in ticks.
    @ConfigFlag(alternateSerializer = true)
    public static class ItemDespawnSettings extends ModuleConfig2 {

        /**
         * 30 * 60 caps the lifetime at 1800 seconds, adjustable in steps of 60. The default of 300
         * is five minutes.
         */
        @Setting(
            key = "itemLifetimeSeconds",
            nameKey = "feather.modules.itemdespawn.itemLifetimeSeconds",
            defaultValue = "300",
            order = @SettingOrder(0)
        )
        @IntRange(
            min = 1,
            max = 30 * 60,
            step = 60
        )
        public int itemLifetime;

        @Setting(
            key = "flashLifetimeMaxSeconds",
            nameKey = "feather.modules.itemdespawn.flashLifetimeMaxSeconds",
            defaultValue = "20",
            order = @SettingOrder(1)
        )
        @IntRange(
            min = 1,
            max = 300,
            step = 5
        )
        public int flashLifetimeMax;

        @Setting(
            key = "flashRateTicks",
            nameKey = "feather.modules.itemdespawn.flashRateTicks",
            defaultValue = "10",
            order = @SettingOrder(2)
        )
        @IntRange(
            min = 1,
            max = 20
        )
        public int flashRate;

        @Setting(
            key = "dynamicFlashRate",
            nameKey = "feather.modules.itemdespawn.dynamicFlashRate",
            defaultValue = "true",
            order = @SettingOrder(3)
        )
        public boolean dynamicFlash;

        /**
         * Tied through dependsOn to the dynamicFlashRate toggle, with the same 1 to 20 tick range
         * as flashRate.
         */
        @Setting(
            key = "minDynamicFlashTicks",
            nameKey = "feather.modules.itemdespawn.minDynamicFlashTicks",
            defaultValue = "5",
            order = @SettingOrder(4),
            dependsOn = @SettingDependency("dynamicFlashRate")
        )
        @IntRange(
            min = 1,
            max = 20
        )
        public int minDynamicFlashTicks;

    }
}
