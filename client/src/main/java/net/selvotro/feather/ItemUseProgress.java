/*
 * Picks one progress value for a charge-style indicator from the local player's state: block
 * breaking, ranged draw, eating or drinking, item cooldowns and loaded projectiles, each enabled
 * by a config flag. getUseProgress tries these sources in a fixed order, and the weapon priority
 * setting decides where the incoming baseProgress wins. Values lie in 0..1 except FULLY_CHARGED,
 * which the helpers at the end map back to 1.0 for logic or 0.99 for drawing.
 */
package net.selvotro.feather;

import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

public final class ItemUseProgress {
    // Sentinel progress value meaning the held item is fully charged.
    public static final float FULLY_CHARGED = 2.0F;

    private ItemUseProgress() {
    }

    /**
     * Order: HIGH priority returns an unfinished baseProgress first, then come breaking, ranged
     * and consumable, then MEDIUM priority, then cooldowns, loaded field_8399 items and LOW
     * priority, and finally 1.0. For example, MEDIUM with baseProgress 0.4 and nothing in use
     * returns 0.4.
     */
    public static float getUseProgress(class_746 player, AttackStrengthState.AttackIndicatorConfig config, float baseProgress) {
        if (player == null) {
            return baseProgress;
        } else {
            class_1799 mainHand = player.method_6047();
            class_1799 offHand = player.method_6079();

            if (config.weaponPriority == AttackStrengthState.AttackIndicatorConfig.WeaponPriority.HIGH && baseProgress < 1.0F) {
                return baseProgress;
            }

            if (config.blockBreaking) {
                float breakingProgress = getBreakingProgress();
                // Breaking counts only when above zero. The ranged and consumable sources use -1
                // for "not applicable" and do accept zero.
                if (breakingProgress > 0.0f) {
                    return breakingProgress;
                }
            }

            if (config.rangedWeaponDraw) {
                float rangedProgress = getRangedProgress(player);
                if (rangedProgress >= 0.0F) {
                    return rangedProgress;
                }
            }

            if (config.eatingAndDrinking) {
                float consumableProgress = getConsumableProgress(player);
                if (consumableProgress >= 0.0F) {
                    return consumableProgress;
                }
            }

            if (config.weaponPriority == AttackStrengthState.AttackIndicatorConfig.WeaponPriority.MEDIUM && baseProgress < 1.0F) {
                return baseProgress;
            }

            if (config.itemCooldowns) {
                float cooldown = getCooldownProgress(player, mainHand, offHand);
                if (cooldown > 0.0F) {
                    return cooldown;
                }
            }

            if (config.rangedWeaponDraw && isCrossbowLoaded(mainHand, offHand)) {
                return FULLY_CHARGED;
            }

            if (config.weaponPriority == AttackStrengthState.AttackIndicatorConfig.WeaponPriority.LOW) {
                return baseProgress;
            }

            return 1.0F;
        }
    }

    private static float getBreakingProgress() {
        class_636 gameMode = class_310.method_1551().field_1761;
        if (gameMode == null) {
            return 0.0f;
        }
        return ((net.selvotro.feather.mixin.client.BlockBreakingAccessor) gameMode).getBreakingProgress();
    }

    /**
     * Returns -1 unless the item in use is one of the three listed. A draw that reaches 1.0
     * becomes FULLY_CHARGED.
     */
    private static float getRangedProgress(class_746 player) {
        class_1799 stack = player.method_6030();
        class_1792 item = stack.method_7909();

        if (item == class_1802.field_8102) {
            float draw = class_1753.method_7722(1600 * 45 - player.method_6014());
            return draw == 1.0F ? FULLY_CHARGED : draw;
        }

        if (item == class_1802.field_8399) {
            float draw = (float) (stack.method_7935(player) - player.method_6014()) / class_1764.method_7775(stack, player);
            return draw >= 1.0F ? FULLY_CHARGED : draw;
        }

        if (item == class_1802.field_8547) {
            // For example, a method_7935 result of 20 and a method_6014 of 15 give (20 - 15) / 10
            // = 0.5. A method_6014 of 5 gives 1.5, which becomes FULLY_CHARGED.
            float draw = (float) (stack.method_7935(player) - player.method_6014()) / 10.0f;
            return draw >= 1.0F ? FULLY_CHARGED : draw;
        }

        return -1.0F;
    }

    private static float getConsumableProgress(class_746 player) {
        class_1799 stack = player.method_6030();
        class_1792 item = stack.method_7909();
        boolean isConsumable = stack.method_58694(class_9334.field_50075) != null || item == class_1802.field_8574;

        if (isConsumable) {
            float useProgress = (float) player.method_6048() / stack.method_7935(player);
            // Zero progress is shown as full instead of empty.
            return useProgress == 0.0F ? 1.0F : useProgress;
        }

        return -1.0F;
    }

    private static float getCooldownProgress(class_746 player, class_1799 mainHand, class_1799 offHand) {
        // The off hand is checked first; the main hand's cooldown is used only when the off hand
        // has none.
        float cooldown = player.method_7357().method_7905(offHand, 0.0F);
        if (cooldown != 0.0F) {
            return cooldown;
        }
        return player.method_7357().method_7905(mainHand, 0.0F);
    }

    private static boolean isCrossbowLoaded(class_1799 mainHand, class_1799 offHand) {
        class_9278 mainHandProjectiles = mainHand.method_58694(class_9334.field_49649);
        class_9278 offHandProjectiles = offHand.method_58694(class_9334.field_49649);

        // True if either hand holds field_8399 with a non-null field_49649 component whose
        // method_57442 is false.
        return (mainHand.method_7909() == class_1802.field_8399 && mainHandProjectiles != null && !mainHandProjectiles.method_57442())
                || (offHand.method_7909() == class_1802.field_8399 && offHandProjectiles != null && !offHandProjectiles.method_57442());
    }

    /**
     * Exact equality matches because this class returns FULLY_CHARGED as the constant itself
     * rather than computing it.
     */
    public static boolean isFullyCharged(float progress) {
        return progress == FULLY_CHARGED;
    }

    public static float toNormalizedProgress(float progress) {
        return isFullyCharged(progress) ? 1.0F : progress;
    }

    /**
     * Maps the sentinel to 0.99 rather than 1.0 for drawing; other values pass through unchanged.
     */
    public static float toRenderProgress(float progress) {
        return isFullyCharged(progress) ? 0.99F : progress;
    }
}
