/*
 * One drawable player-model layer: render draws it with the given state, texture, animatable,
 * matrices, vertex consumers, light and tickDelta, and the player may be null. The other methods
 * report readiness, pose config and model source.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerLayer {
    public void render(AnimatablePlayerState state, TextureKey texture, @NotNull CosmeticAnimatable animatable, @Nullable class_742 player, @NotNull class_4587 matrices, @NotNull class_4597 vertexConsumers, int light, float tickDelta);

    public boolean isReady();

    @Nullable
    public PoseConfig getLayer();

    public ModelSource getState();
}
