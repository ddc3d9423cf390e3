/*
 * Declares the item-physics toggleable module as a singleton. It owns the renderer that draws
 * dropped items, and it carries one integer setting for the spin speed.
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
public class ItemPhysicModule extends ToggleableModule<ItemPhysicModule.ItemPhysicSettings> {
  // The renderer keeps this module and reads rotateSpeed from its current settings on every frame.
  private final ItemPhysicRenderer renderer = new ItemPhysicRenderer(this);

  public ItemPhysicRenderer getRenderer() {
    return renderer;
  }

  public static class ItemPhysicSettings extends ModuleConfig {

    /**
     * The renderer divides this value by 10, so the default of 10 gives a spin factor of 1.
     */
    @SettingInfo(
      key = "rotateSpeed",
      translationKey = "feather.modules.itemphysics.rotateSpeed",
      defaultValue = "10",
      order = @Order(value = 0)
    )
    @Range
    public int rotateSpeed;

  }
}
