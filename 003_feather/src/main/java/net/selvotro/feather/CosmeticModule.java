/*
 * Holds the cosmetic display options and scales the static cloth values in ClothPiece by the
 * gravity setting. applyGravity takes 1 / gravity and multiplies each base value by it, storing
 * the results in ClothPiece's static verticalDrag, lateralDrag and bounce fields. Because those
 * fields are static, the change applies class-wide rather than per instance. registerListeners
 * registers nothing and only runs applyGravity once. The settings report themselves enabled and
 * not configurable regardless of stored values.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ModuleDescriptor(
  type = ModuleType.COSMETIC_OPTIONS,
  info = @ModuleInfo2(
    name = "feather.modulename.cosmetic",
    iconUrl = "https://assets.modcdn.example/game/hudselection/cosmetics.svg",
    description = "",
    categories = {},
    entry = @ModuleInfo2.ModuleInfoEntry(
      name = "Cosmetic",
      order = @Order(value = 3)
      )
  )
)
public class CosmeticModule extends Module<CosmeticModule.CosmeticSettings> {

  @Override
  public void registerListeners() {
    // Runs at registration so the cloth values match the stored gravity from the start.
    applyGravity();
  }

  @Override
  public void applyGravity() {
    // Inverse factor: gravity 1 keeps the base values, 1.25 gives 0.8, and 2, the @Range maximum,
    // halves them.
    float gravity = 1 / (float) getSettings().gravity;
    // Each value is rebuilt from its base constant, not from its current value, so repeated calls
    // never compound the scaling.
    ClothPiece.verticalDrag = ClothPiece.baseVerticalDrag * gravity;
    ClothPiece.lateralDrag = ClothPiece.baseLateralDrag * gravity;
    ClothPiece.bounce = ClothPiece.baseBounce * gravity;
  }

  // Final settings class; applyGravity reads its gravity field through getSettings().
  public static final class CosmeticSettings extends ModuleConfig2 {

    @Order(value = 0)
    public ModInfo title = new ModInfo("feather.titles.generalsettings");

    @Option(
      key = "disableBackendNotification",
      label = "feather.modules.cosmetic.disableBackendNotification",
      defaultValue = "false",
      order = @Order(value = 1)
    )
    public boolean disableBackendNotification;

    @Order(value = 10)
    public ModInfo title2 = new ModInfo("feather.titles.cloaksettings");

    @Option(
      key = "realisticCloak",
      label = "feather.modules.cosmetic.realisticCloaks",
      defaultValue = "true",
      order = @Order(value = 11))
    public boolean realisticCloak;

    @Option(
        key = "elytraCloak",
        label = "feather.modules.cosmetic.elytraCloak",
        defaultValue = "true",
        order = @Order(value = 12))
    public boolean elytraCloak;

    /**
     * Divisor in applyGravity. The range keeps it between 1 and 2 in steps of 0.001.
     */
    @Option(
        key = "gravity",
        label = "feather.modules.cosmetic.gravity",
        defaultValue = "1",
        order = @Order(value = 13))
    @Range(
        min = 1,
        max = 2,
        step = 0.001)
    public double gravity;

    @Order(value = 10)
    public ModInfo title3 = new ModInfo("feather.titles.cosmeticsettings");

    @Option(
      key = "onlySelf",
      label = "feather.modules.cosmetic.onlySelf",
      defaultValue = "false",
      order = @Order(value = 11))
    public boolean onlySelf;

    @Option(
        key = "showWings",
        label = "feather.modules.cosmetic.showWings",
        defaultValue = "true",
        order = @Order(value = 12))
    public boolean showWings;

    @Option(
        key = "showBack",
        label = "feather.modules.cosmetic.showBack",
        defaultValue = "true",
        order = @Order(value = 13))
    public boolean showBack;

    @Option(
        key = "showHats",
        label = "feather.modules.cosmetic.showHats",
        defaultValue = "true",
        order = @Order(value = 14))
    public boolean showHats;

    @Option(
        key = "showFace",
        label = "feather.modules.cosmetic.showFace",
        defaultValue = "true",
        order = @Order(value = 15))
    public boolean showFace;

    @Option(
        key = "showArm",
        label = "feather.modules.cosmetic.showArm",
        defaultValue = "true",
        order = @Order(value = 16))
    public boolean showArm;

    @Option(
        key = "showPets",
        label = "feather.modules.cosmetic.showPets",
        defaultValue = "true",
        order = @Order(value = 17))
    public boolean showPets;

    @Option(
        key = "showBoots",
        label = "feather.modules.cosmetic.showBoots",
        defaultValue = "true",
        order = @Order(value = 18))
    public boolean showBoots;

    @Option(
        key = "showAuras",
        label = "feather.modules.cosmetic.showAuras",
        defaultValue = "true",
        order = @Order(value = 19))
    public boolean showAuras;

    @Option(
        key = "showShields",
        label = "feather.modules.cosmetic.showShields",
        defaultValue = "true",
        order = @Order(value = 20))
    public boolean showShields;

    @Option(
        key = "firstPerson",
        label = "feather.modules.cosmetic.firstPerson",
        defaultValue = "true",
        order = @Order(value = 21))
    public boolean firstPerson;
    /**
     * Fixed overrides: the module counts as enabled whatever toggle is stored, and isConfigurable
     * returns false.
     */
    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public boolean isConfigurable() {
      return false;
    }
  }
}
