/*
 * Computes crosshair display and attack conditions from CrosshairSettings and the state read
 * through the minecraft field. shouldBlockInput requires the dot setting and a false isUseBlocked.
 * canAttack chains three checks with short-circuit &&: no blocking screen, the hit-result check,
 * then the restricted-mode check. Nothing is cached, so every call re-reads the current player,
 * hit result, level and screen.
 */
package net.selvotro.feather;

import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_6880;

public class InteractionChecker {
  private static final class_6880<class_1291> blockedEffect;
  private final class_310 minecraft;
  private final CrosshairModule.CrosshairSettings config;
  
  public InteractionChecker(final class_310 minecraft, final CrosshairModule.CrosshairSettings config) {
    super();
    this.minecraft = minecraft;
    this.config = config;
  }
  
  public boolean shouldBlockInput() {
    return this.config.dot && !this.isUseBlocked();
  }
  
  public boolean canAttack() {
    return this.isNoBlockingScreen() && this.passesHitCheck() && this.isAttackTargetValid();
  }
  
  public boolean isNoBlockingScreen() {
    final class_437 currentScreen = MinecraftHelper.getCurrentScreen();
    if (currentScreen == null) {
      return true;
    }
    // With no screen open the answer is always true; otherwise the screen's own method_73150
    // result decides.
    return currentScreen.method_73150();
  }
  
  private boolean passesHitCheck() {
    // Passes when disableWhenWithoutTarget is off, when the tool override applies and an item is
    // usable, or when a target exists; with the first setting on and the override off, a
    // field_1333 hit result fails.
    return !this.config.disableWhenWithoutTarget || (this.config.overrideDisableWithTool && this.hasUsableItem()) || !this.isMissingTarget();
  }
  
  private boolean isUseBlocked() {
    // While method_6115 is true for the player, the dot is never suppressed.
    if (this.minecraft.field_1724 != null && this.minecraft.field_1724.method_6115()) {
      return false;
    }
    switch (this.getMainHandUseAction()) {
      case field_8953:
      case field_8947: {
        return false;
      }
      default: {
        if (this.hasUsableItem()) {
          // The missing-target test runs first and blocks the dot under either setting, before the
          // tool and falling checks are reached.
          if ((this.config.disableDotWhenNoCritMob || this.config.disableDotWhenUnsuitableTool) && this.isMissingTarget()) {
            return true;
          }
          if (this.config.disableDotWhenUnsuitableTool && !this.isEffectiveTool()) {
            return true;
          }
          // Also requires field_1692 to be non-null, so with it null this setting never blocks.
          if (this.config.disableDotWhenNoCritMob && this.minecraft.field_1692 != null && !this.isFallingAndAirborne()) {
            return true;
          }
        }
        return false;
      }
    }
  }
  
  private boolean isMissingTarget() {
    final class_239 hitResult = this.minecraft.field_1765;
    // A null hit result counts the same as a field_1333 one.
    return hitResult == null || hitResult.method_17783() == class_239.class_240.field_1333;
  }
  
  private class_1839 getMainHandUseAction() {
    // Returns field_8952 both when there is no player and when the main-hand stack's method_7960
    // is true.
    return (this.minecraft.field_1724 == null || this.minecraft.field_1724.method_6047().method_7960()) ? class_1839.field_8952 : this.minecraft.field_1724.method_6047().method_7976();
  }
  
  private boolean isEffectiveTool() {
    if (this.minecraft.field_1724 == null) {
      return false;
    }
    final class_1799 mainHand = this.minecraft.field_1724.method_6047();
    final class_239 hitResult = this.minecraft.field_1765;
    // With no hit result, or with one that is not a field_1332 hit, any tool counts as effective;
    // only block hits compare method_7924 against 1.0f.
    if (hitResult == null) {
      return true;
    }
    final class_1937 level = this.minecraft.field_1687;
    if (level == null) {
      return false;
    }
    if (hitResult.method_17783() != class_239.class_240.field_1332) {
      return true;
    }
    final class_2338 blockPosition = ((class_3965)hitResult).method_17777();
    final class_2680 state = level.method_8320(blockPosition);
    return mainHand.method_7924(state) > 1.0f;
  }
  
  private boolean isFallingAndAirborne() {
    final class_1657 player = this.minecraft.field_1724;
    // Every condition must hold: field_6017 above 0.0, the four method checks false, the
    // blockedEffect absent and method_5854 null.
    return player != null && player.field_6017 > 0.0 && !player.method_24828() && !player.method_6101() && !player.method_5799() && !player.method_6059(blockedEffect) && player.method_5854() == null;
  }
  
  private boolean hasUsableItem() {
    if (this.minecraft.field_1724 == null) {
      return false;
    }
    final class_1799 mainHand = this.minecraft.field_1724.method_6047();
    // The ternary reduces to: non-empty, and then a use action other than field_8952, or
    // method_7838 true, or method_7936 above 0.
    return !mainHand.method_7960() && ((this.getMainHandUseAction() != class_1839.field_8952 || mainHand.method_7909().method_7838(mainHand)) ? true : (mainHand.method_7936() > 0));
  }
  
  private boolean isAttackTargetValid() {
    final class_239 hitResult = this.minecraft.field_1765;
    // Restricted-mode filtering applies only when the setting is on and field_1761 is null or its
    // method_2920 equals field_9219; in every other case this check passes.
    if (!this.config.disableWhenRestricted || (this.minecraft.field_1761 != null && this.minecraft.field_1761.method_2920() != class_1934.field_9219)) {
      return true;
    }
    if (hitResult == null) {
      return false;
    }
    switch (hitResult.method_17783()) {
      case field_1331: {
        // An entity hit passes only if that entity is a class_3908.
        return ((class_3966)hitResult).method_17782() instanceof class_3908;
      }
      case field_1332: {
        final class_1937 level = this.minecraft.field_1687;
        if (level == null) {
          return false;
        }
        final class_2338 blockPosition = ((class_3965)hitResult).method_17777();
        // A block hit passes when the block state's method_26196 returns non-null for that
        // position.
        return level.method_8320(blockPosition).method_26196(level, blockPosition) != null;
      }
      default: {
        return false;
      }
    }
  }
  
  static {
    blockedEffect = class_1294.field_5919;
  }
}
