/*
 * Gson-mapped pose settings for a cosmetic, with isVisibleFor deciding whether it shows for a
 * given player.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PoseConfig {
    @SerializedName("states")
    public MovementModes states;

    @SerializedName("armorConstraints")
    public SlotSelection[] armorConstraints; // helmet, chestplate, elytra, leggings, boots

    @SerializedName("transforms")
    @Nullable
    public ArmorPose[] transforms;

    @SerializedName("scaleLayers")
    public boolean  scaleLayers;

    @SerializedName("idleTransition")
    public boolean idleTransition;

    @SerializedName("hideDuringCombat")
    public boolean hideDuringCombat;

    @SerializedName("staticLighting")
    public boolean staticLighting;

    /**
     * Hides the cosmetic when any armor constraint's slot is filled. Player stack indices 3, 2, 1
     * and 0 are checked for helmet, chestplate, leggings and boots, and elytra needs an exact item
     * match in index 2. It also hides while combatTicks is positive if hideDuringCombat is set.
     * Null or empty constraints skip the armor check. For example, constraints [helmet] with a
     * helmet worn return false.
     */
    public static boolean isVisibleFor(@NotNull PoseConfig poseConfig, class_742 player, int combatTicks, Cosmetic.CosmeticType category) {
        boolean matchesConstraints = poseConfig.armorConstraints != null && poseConfig.armorConstraints.length > 0;


        if (matchesConstraints && Arrays.stream(poseConfig.armorConstraints).anyMatch(c ->
                switch (c.slot) {
                    case "helmet" -> !GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, 3));
                    case "chestplate" -> !GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, 2));
                    case "elytra" -> GameAccess.getPlayerStack(player, 2).method_7909() == class_1802.field_8833;
                    case "leggings" -> !GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, 1));
                    case "boots" -> !GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, 0));
                    // An unknown slot throws, but anyMatch stops at the first true result, so an
                    // unknown entry after a matching one is never reached.
                    default -> throw new IllegalStateException("Unknown armor constraint " + c.slot);
                }
            )) {
            return false;
        }

        if (combatTicks > 0 && poseConfig.hideDuringCombat) {
            return false;
        }

        return true;
    }
}
