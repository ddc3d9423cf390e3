package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fields are filled by Gson. A missing boolean stays false and a missing array stays null.
 */
public class CosmeticRenderMetadata {
    @SerializedName("states")
    public SpeedSettings states;
    @SerializedName("armorConstraints")
    public SlotData[] armorConstraints;
    @SerializedName("transforms")
    @Nullable
    public HeldItemTransform[] transforms;
    @SerializedName("scaleLayers")
    public boolean scaleLayers;
    @SerializedName("idleTransition")
    public boolean idleTransition;
    @SerializedName("hideDuringCombat")
    public boolean hideDuringCombat;
    @SerializedName("staticLighting")
    public boolean staticLighting;

    /**
     * Given all constraints within `metadata` and the player `player`, return if
     * the renderer can render this cosmetic.
     *
     * @param disabledTicks ticks the player has been disabled from using this module
     */
    public static boolean shouldRender(@NotNull CosmeticRenderMetadata metadata, class_742 player, int disabledTicks, Cosmetic.CosmeticType type) {
        // A null or empty constraint array skips the armor check entirely.
        boolean hasConstraints = metadata.armorConstraints != null && metadata.armorConstraints.length > 0;

        // Loop through `armorConstraints` if not null and see if any constraints are
        // not met.
        if (hasConstraints) {
            // anyMatch stops at the first constraint that blocks rendering, so later constraints,
            // even unknown ones, are not evaluated.
            boolean disableRendering = Arrays.stream(metadata.armorConstraints).anyMatch(constraint -> {
                return switch (constraint.slot) {
                    // Inventory indices run from 3 for the helmet down to 0 for boots. A piece in
                    // that slot blocks rendering.
                    case "helmet" -> !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 3));
                    case "chestplate" -> !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 2));
                    case "leggings" -> !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 1));
                    case "boots" -> !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, 0));
                    // Unlike the others, this blocks rendering only when inventory slot 2 holds
                    // class_1802.field_8833.
                    case "elytra" -> MinecraftAccess.getInventoryStack(player, 2).method_7909() == class_1802.field_8833;
                    // An unknown slot name throws, so bad metadata fails the whole render check
                    // instead of being ignored.
                    default -> throw new IllegalStateException("Unknown armor constraint " + constraint.slot);
                };
            });

            // If we should not render, early return.
            if (disableRendering) {
                return false;
            }
        }

        // The rendering constraints have passed so now check `hideDuringCombat`. If
        // `hideDuringCombat == true` and `disabledTicks > 0`, just return false,
        // otherwise `true`
        return !(disabledTicks > 0 && metadata.hideDuringCombat);
    }
}
