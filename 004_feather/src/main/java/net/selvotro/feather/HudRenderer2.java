/*
 * Adapts a CosmeticModelData built from a CosmeticInfo to the PlayerLayer interface. Readiness
 * follows the state's loaded flag, and the pose config comes from the state's metadata.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HudRenderer2 implements PlayerLayer {
    private final CosmeticModelData state;

    public HudRenderer2(CosmeticInfo info) {
        this.state = new CosmeticModelData(info);
    }

    @Override
    public CosmeticModelData getState() {
        return this.state;
    }

    @Override
    public void render(AnimatablePlayerState playerState, TextureKey textureKey, @NotNull CosmeticAnimatable model, @Nullable class_742 player, @NotNull class_4587 matrices, @NotNull class_4597 vertexConsumers, int light, float tickDelta) {
    }

    @Override
    public boolean isReady() {
        return this.state.isLoaded();
    }

    @Override
    @Nullable
    public PoseConfig getLayer() {
        // Returned as it is from the state and marked nullable, so callers must handle a missing
        // pose config.
        return this.state.metadata;
    }
}
