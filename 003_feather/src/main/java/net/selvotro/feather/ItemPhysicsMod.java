/*
 * Declares the item physics module and its settings. The module owns one DroppedItemRenderer,
 * built with a reference back to the module and exposed through a getter. The nested settings
 * class holds a single integer rotation speed that defaults to 10.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.ITEM_PHYSIC,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.itemphysic",
        iconUrl = "https://assets.cdn.example/game/mods/itemphysic.svg",
        description = "feather.moduledescription.itemphysic",
        keywords = {}
    )
)
public class ItemPhysicsMod extends ModBase<ItemPhysicsMod.ItemPhysicsSettings> {
    // Created when the module is constructed and held for the module's lifetime, so the getter
    // always returns this same handler.
    private final DroppedItemRenderer physicsHandler = new DroppedItemRenderer(this);

    public DroppedItemRenderer getPhysicsHandler() {
        return this.physicsHandler;
    }

    public static class ItemPhysicsSettings extends ModuleConfig {
        /**
         * Stored under the key "rotateSpeed" and shown first in the settings order; the default is
         * given as the string "10" and applied to this int field.
         */
        @SettingInfo(
            key = "rotateSpeed",
            translationKey = "feather.modules.itemphysics.rotateSpeed",
            defaultValue = "10",
            order = @Order(value = 0)
        )
        @SliderRange
        public int rotateSpeed;
    }
}
