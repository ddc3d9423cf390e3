/*
 * Base type for an extra draw pass over a player, given a pose stack, buffer source, light and
 * partial tick.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.jetbrains.annotations.NotNull;

public abstract class AnimatableLayer {
    public abstract void render(PlayerExtension player, @NotNull class_4587 poseStack, @NotNull class_4597 bufferSource, int packedLight, float partialTick);
}
