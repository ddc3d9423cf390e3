package net.selvotro.feather;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Creates AnimatablePlayerState from Minecraft rendering state.
 */
public class RenderStateFactory {

    /**
     * Creates an AnimatablePlayerState from a live game render state.
     *
     * @param state      the Minecraft player entity render state
     * @param matrix4f   the current transformation matrix
     * @param lightCoords the lighting coordinates
     * @param layers     the model layers to render
     * @return the animatable render state, or null if the entity is not a player
     */
    @Nullable
    public static AnimatablePlayerState createRenderState(
        class_10055 state,
        Matrix4f matrix4f,
        int lightCoords,
        ModelHolder layers
    ) {
        // This cast assumes every state passed here implements RenderStateAccess. Otherwise it
        // throws ClassCastException.
        RenderStateAccess renderState = (RenderStateAccess) state;
        float partialTicks = renderState.feather$getPartialTicks();

        class_1297 entity = renderState.feather$getEntity();
        // Any other entity returns null. The class_742 cast below relies on this check.
        if (!(entity instanceof class_742)) {
            return null;
        }

        // This also assumes the entity implements PlayerCloakAccess.
        PlayerCloakAccess cloakAccess = (PlayerCloakAccess) entity;
        class_742 player = (class_742) entity;

        return new AnimatablePlayerState(
            cloakAccess,
            entity.method_5667(),
            matrix4f, lightCoords, partialTicks,
            cloakAccess.feather$getRealisticCloakData(),
            state.field_55309,
            state.field_53418,
            state.field_53419,
            state.field_53420,
            !state.field_53333,
            state.field_53410,
            new Vector3d(state.field_53325, state.field_53326, state.field_53327),
            getCapeOffset(player, partialTicks),
            state.field_53446,
            getCapeLean(player, partialTicks),
            getCapeBob(player, partialTicks),
            new Vector3f(
                (float) Math.toDegrees(state.field_53415),
                (float) Math.toDegrees(state.field_53416),
                (float) Math.toDegrees(state.field_53417)
            ),
            BodyPartSet.fromModelHolder(layers)
        );
    }

    /**
     * The cape helpers evaluate at partialTicks, matching the value passed into the state.
     */
    private static float getCapeBob(class_742 player, float partialTicks) {
        return player.method_74192().method_74204(partialTicks);
    }

    private static float getCapeLean(class_742 player, float partialTicks) {
        return player.method_74192().method_74206(partialTicks);
    }

    @NotNull
    private static Vector3d getCapeOffset(class_742 player, float partialTicks) {
        return new Vector3d(
            player.method_74192().method_74200(partialTicks),
            player.method_74192().method_74201(partialTicks),
            player.method_74192().method_74202(partialTicks)
        );
    }

    /**
     * Creates an AnimatablePlayerState for a PreviewPlayer.
     *
     * @param previewPlayer the preview player instance
     * @param matrix4f      the current transformation matrix
     * @param lightCoords   the lighting coordinates
     * @param partialTicks  the partial tick time
     * @param captureJoint  whether to capture joint data for animations
     * @param layers        the model layers to capture, may be null
     * @return the animatable render state
     */
    public static AnimatablePlayerState createRenderState(
        PreviewPlayer previewPlayer,
        Matrix4f matrix4f,
        int lightCoords,
        float partialTicks,
        boolean captureJoint,
        @Nullable BodyPartSet layers
    ) {
        // Preview states get empty item stacks, zero offsets, zero cape values and fresh vectors
        // on each call. layers may be null.
        return new AnimatablePlayerState(
            previewPlayer,
            previewPlayer.feather$getUUID(),
            matrix4f, lightCoords, partialTicks,
            previewPlayer.feather$getRealisticCloakData(),
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            captureJoint,
            false,
            new Vector3d(),
            new Vector3d(),
            0.0f,
            0.0f,
            0.0f,
            new Vector3f(),
            layers
        );
    }
}
