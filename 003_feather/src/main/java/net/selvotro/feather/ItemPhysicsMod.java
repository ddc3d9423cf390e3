package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDescriptor(
    type = ModuleType.ITEM_PHYSIC,
    info = @ModuleInfo(
        name = "feather.modulename.itemphysic",
        icon = "https://assets.cdn.example/game/mods/itemphysic.svg",
        description = "feather.moduledescription.itemphysic",
        tags = {}
    )
)
public class ItemPhysicsMod extends Module<ItemPhysicsMod.ItemPhysicsSettings> {
    // One handler per module instance, created with the module and given this module as its owner.
    private final DroppedItemRenderer physicsHandler = new DroppedItemRenderer(this);

    public DroppedItemRenderer getPhysicsHandler() {
        return this.physicsHandler;
    }

    public static class ItemPhysicsSettings extends ModuleConfig2 {
        @Setting(
            key = "rotateSpeed",
            name = "feather.modules.itemphysics.rotateSpeed",
            defaultValue = "10",
            display = @Display(order = 0)
        )
        @SliderRange
        public int rotateSpeed;
    }
}
