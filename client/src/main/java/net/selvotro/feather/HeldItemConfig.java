/*
 * Gson-mapped rendering settings for a held cosmetic item, plus a check on whether to draw it for
 * a player. shouldRender hides the item when any listed armor constraint holds. Otherwise it hides
 * the item only when hideDuringCombat is set and fadeDelay is positive.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeldItemConfig {

    @SerializedName("states")
    public MovementSettings states;

    @SerializedName("armorConstraints")
    public SlotData[] armorConstraints;

    @SerializedName("transforms")
    @Nullable
    public ItemTransform[] transforms;

    @SerializedName("scaleLayers")
    public boolean scaleLayers;

    @SerializedName("idleTransition")
    public boolean idleTransition;

    @SerializedName("hideDuringCombat")
    public boolean hideDuringCombat;

    @SerializedName("staticLighting")
    public boolean staticLighting;

    public static boolean shouldRender(@NotNull HeldItemConfig config, class_742 player, int fadeDelay, CosmeticItem.CosmeticType type){
        if(config.armorConstraints != null && config.armorConstraints.length > 0) {
            // anyMatch stops at the first constraint that holds, so an unknown slot after a
            // matching one is never reached. If an unknown slot is reached, it throws
            // IllegalStateException. Slot indices run from 3 for helmet down to 0 for boots.
            boolean isRenderable = Arrays.stream(config.armorConstraints).anyMatch(constraint -> switch (constraint.slot) {
                case "helmet" -> !GameAccessUtil.isEmpty(GameAccessUtil.getArmorStack(player, 3));
                case "chestplate" -> !GameAccessUtil.isEmpty(GameAccessUtil.getArmorStack(player, 2));
                // "elytra" holds when the chest stack's item is class_1802.field_8833.
                case "elytra" ->
                        GameAccessUtil.getArmorStack(player, 2).method_7909() == class_1802.field_8833;
                case "leggings" -> !GameAccessUtil.isEmpty(GameAccessUtil.getArmorStack(player, 1));
                case "boots" -> !GameAccessUtil.isEmpty(GameAccessUtil.getArmorStack(player, 0));
                default -> throw new IllegalStateException("Unknown armor constraint " + constraint.slot);
            });
            if (isRenderable) {
                return false;
            }
        }

        // Example: with no constraint matched, fadeDelay 5 and hideDuringCombat true give false,
        // while fadeDelay 0 gives true.
        return fadeDelay <= 0 || !config.hideDuringCombat;
    }

}
