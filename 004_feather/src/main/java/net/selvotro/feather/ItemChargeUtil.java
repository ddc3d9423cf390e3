package net.selvotro.feather;

import net.selvotro.feather.AttackIndicatorModule.Settings;
import net.selvotro.feather.AttackIndicatorModule.Settings.WeaponPriority;
import net.selvotro.feather.mixin.client.BlockBreakingAccessor;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class ItemChargeUtil {

  /**
   * Flag value for a fully charged item or a loaded crossbow, above the normal {@code [0, 1]}
   * progress range.
   */
  public static final float FULL_CHARGE = 2f;

  private ItemChargeUtil() {
  }

  /**
   * <p>Gets the charge, use or cooldown progress for the player's items, following the priority
   * settings of the attack indicator.
   *
   * <p>Progress values lie in {@code [0, 1]}; {@link #FULL_CHARGE} is returned for a fully charged
   * item or a loaded crossbow.
   */
  public static float getChargeProgress(class_746 player, Settings settings,
      float partialTicks) {
    // With no player, partialTicks is passed through unchanged.
    if (player == null) {
      return partialTicks;
    }

    var mainHandStack = player.method_6047();
    var offHandStack = player.method_6079();

    // HIGH quality returns partialTicks below 1 before any item state is read. MEDIUM does this
    // only after block breaking, charge and food use. LOW does it only as the final fallback.
    if (settings.weaponPriority == WeaponPriority.HIGH && partialTicks < 1f) {
      return partialTicks;
    }

    // The order of checks sets the priority: block breaking, item charge, food use, cooldown, then
    // a loaded crossbow. The first source with a value wins.
    if (settings.blockBreaking) {
      float breakingProgress = getBlockBreakProgress();
      // Zero breaking progress counts as not mining, so the next source is tried.
      if (breakingProgress > 0) {
        return breakingProgress;
      }
    }

    if (settings.rangedWeaponDraw) {
      float itemChargeProgress = getItemChargeProgress(player);
      // The charge and food helpers return -1 when nothing applies, so 0 still counts as a value
      // here.
      if (itemChargeProgress >= 0f) {
        return itemChargeProgress;
      }
    }

    if (settings.eatingAndDrinking) {
      float foodUseProgress = getFoodUseProgress(player);
      if (foodUseProgress >= 0f) {
        return foodUseProgress;
      }
    }

    if (settings.weaponPriority == WeaponPriority.MEDIUM && partialTicks < 1f) {
      return partialTicks;
    }

    if (settings.itemCooldowns) {
      float cooldownProgress = getCooldownProgress(player, mainHandStack, offHandStack);
      // A cooldown of exactly 0 falls through, unlike charge progress.
      if (cooldownProgress > 0f) {
        return cooldownProgress;
      }
    }

    // loaded crossbows count as fully charged
    if (settings.rangedWeaponDraw) {
      if (isCrossbowCharged(mainHandStack, offHandStack)) {
        return FULL_CHARGE;
      }
    }

    if (settings.weaponPriority == WeaponPriority.LOW) {
      return partialTicks;
    }

    // Reached when no source applies and quality is not LOW.
    return 1f;
  }

  private static float getBlockBreakProgress() {
    // mining
    class_636 controller = class_310.method_1551().field_1761;
    // Without a controller this returns 0, which makes the caller skip block breaking.
    if (controller == null) {
      return 0f;
    }

    return ((BlockBreakingAccessor) controller).getBreakingProgress();
  }

  private static float getItemChargeProgress(class_746 player) {
    var activeStack = player.method_6030();
    var activeItem = activeStack.method_7909();

    // bows
    if (activeItem == class_1802.field_8102) {
      float tickProgress = class_1753.method_7722(72000 - player.method_6014()); // [0, 1]
      // Only an exact 1 is reported as FULL_CHARGE.
      return tickProgress == 1f ? FULL_CHARGE : tickProgress;
    }

    // crossbows
    if (activeItem == class_1802.field_8399) {
      // Difference over the class_1764.method_7775 value. For example, 12 over 24 gives 0.5, and 1
      // or more becomes FULL_CHARGE.
      float tickProgress = (float) (activeStack.method_7935(player) - player.method_6014())
          / class_1764.method_7775(activeStack, player);

      return tickProgress >= 1f ? FULL_CHARGE : tickProgress;
    }

    // tridents
    if (activeItem == class_1802.field_8547) {
      // Same difference over a fixed 10, so 5 gives 0.5 and 10 or more gives FULL_CHARGE.
      float tickProgress =
          (activeStack.method_7935(player) - player.method_6014()) / 10f; // [0, 1]
      return tickProgress >= 1f ? FULL_CHARGE : tickProgress;
    }

    // -1 means no bow, crossbow or trident is in use; callers test for >= 0.
    return -1f;
  }

  private static float getFoodUseProgress(class_746 player) {
    // eating and drinking
    var activeStack = player.method_6030();
    var activeItem = activeStack.method_7909();

    if (activeStack.method_58694(class_9334.field_50075) != null
        || activeItem == class_1802.field_8574) {
      float progress = (float) player.method_6048() / activeStack.method_7935(player);
      // A ratio of exactly 0 shows as complete: 0 / 32 gives 1, not an empty indicator.
      return progress == 0f ? 1f : progress;
    }

    return -1f;
  }

  private static float getCooldownProgress(class_746 player, class_1799 mainHandStack,
      class_1799 offHandStack) {
    // cooldowns
    float cooldownProgress = player.method_7357().method_7905(offHandStack, 0f);
    if (cooldownProgress != 0f) {
      return cooldownProgress;
    }

    return player.method_7357().method_7905(mainHandStack, 0f);
  }

  private static boolean isCrossbowCharged(class_1799 mainHandStack, class_1799 offHandStack) {
    var chargedProj1 = mainHandStack.method_58694(class_9334.field_49649);
    var chargedProj2 = offHandStack.method_58694(class_9334.field_49649);

    // True when either hand holds field_8399 with a non-null field_49649 component whose
    // method_57442 is false.
    return (mainHandStack.method_7909() == class_1802.field_8399 && chargedProj1 != null
        && !chargedProj1.method_57442())
        || (offHandStack.method_7909() == class_1802.field_8399 && chargedProj2 != null
        && !chargedProj2.method_57442());
  }

  /**
   * Determines whether the given charge progress value is the full charge flag.
   */
  public static boolean isFullCharge(float chargeProgress) {
    // Exact float comparison holds because the helpers above return the constant itself.
    return chargeProgress == FULL_CHARGE;
  }

  /**
   * Returns full ("completed") progress for the full charge flag, otherwise the given progress.
   */
  public static float clampFullCharge(float chargeProgress) {
    return isFullCharge(chargeProgress) ? 1f : chargeProgress;
  }

  /**
   * Maps the full charge flag to just below full progress, otherwise returns the given progress.
   */
  public static float clampToAlmostFull(float chargeProgress) {
    return isFullCharge(chargeProgress) ? .99f : chargeProgress;
  }
}
