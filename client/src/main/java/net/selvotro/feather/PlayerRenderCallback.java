/*
 * Contract for something drawn with a player model. renderPlayer draws it for a possibly null
 * player using the given matrices, vertex consumers, light and tick. The other methods expose
 * whether it is enabled, its held-item config and its cosmetic settings.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerRenderCallback {

    void renderPlayer(class_591 playerModel, @NotNull AnimatableItem animatable,
                      @Nullable class_742 player, @NotNull class_4587 matrices,
                      @NotNull class_4597 vertexConsumers, int light, float tick);

    boolean isEnabled();

    @Nullable
    HeldItemConfig getModelPart();

    CosmeticProvider getSettings();
}
