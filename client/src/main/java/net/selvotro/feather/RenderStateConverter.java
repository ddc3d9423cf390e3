/*
 * Turns render data into AnimatablePlayerState values through two static entry points. The entity
 * overload casts the render state to EntityAccess to get the entity and partial tick, then asks
 * three private helpers for velocity and limb values through the player's method_74192() object.
 * The preview overload builds a state from a PreviewPlayerModel with no motion. No fields are
 * kept, so calls do not depend on one another.
 */
package net.selvotro.feather;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3f;

public class RenderStateConverter {

    /**
     * Returns null unless the state's entity is a class_742. Equipment, pose and rotation come
     * from the render state, while velocity and limb motion are read from the player at the same
     * partialTicks.
     */
    @Nullable
    public static AnimatablePlayerState toRenderData(
            class_10055 renderState,
            int lightCoords,
            PlayerModelHolder playerModelWrap
    ) {
        // The cast assumes every render state passed in implements EntityAccess; any other object
        // throws ClassCastException here.
        EntityAccess entityRenderStateAccess = (EntityAccess) renderState;
        // Read once and reused for the state and for every helper call, so all sampled values
        // share one frame fraction.
        float partialTicks = entityRenderStateAccess.feather$getPartialTicks();

        class_1297 entity = entityRenderStateAccess.feather$getEntity();
        // instanceof is false for null too, so a missing entity returns null here before either
        // cast runs.
        if (!(entity instanceof net.minecraft.class_742)) return null;

        // The same object is held under two types: PlayerAccessor supplies the handle and cloak
        // data, class_742 feeds the motion helpers.
        PlayerAccessor animatablePlayer = (PlayerAccessor) entity;
        net.minecraft.class_742 clientPlayer = (net.minecraft.class_742) entity;
        // The slots are passed on unchanged in head, chest, legs, feet order, matching the
        // constructor arguments.
        class_1799 headEquipment = renderState.field_55309;
        class_1799 chestEquipment = renderState.field_53418;
        class_1799 legsEquipment = renderState.field_53419;
        class_1799 feetEquipment = renderState.field_53420;

        // Visibility is passed as the negation of field_53333. The three angles are converted from
        // radians to degrees, so π/2 becomes 90.
        return new AnimatablePlayerState(
                animatablePlayer,
                entity.method_5667(),
                lightCoords,
                partialTicks,

                animatablePlayer.feather$getRealisticCloakData(),

                headEquipment,
                chestEquipment,
                legsEquipment,
                feetEquipment,

                !renderState.field_53333,
                renderState.field_53410,

                new org.joml.Vector3d(
                        renderState.field_53325,
                        renderState.field_53326,
                        renderState.field_53327
                ),
                getPlayerVelocity(clientPlayer, partialTicks),
                renderState.field_53446,
                getLimbSwingAmount(clientPlayer, partialTicks),
                getLimbSwing(clientPlayer, partialTicks),
                new org.joml.Vector3f(
                        (float) Math.toDegrees(renderState.field_53415),
                        (float) Math.toDegrees(renderState.field_53416),
                        (float) Math.toDegrees(renderState.field_53417)
                ),
                ModelPartStates.fromPlayerModel(playerModelWrap)
        );
    }

    private static float getLimbSwing(net.minecraft.class_742 clientPlayer, float partialTicks) {
        // Both limb helpers and the velocity helper call method_74192() again on each call instead
        // of keeping its result.
        return clientPlayer.method_74192().method_74204(partialTicks);
    }

    private static float getLimbSwingAmount(net.minecraft.class_742 clientPlayer, float partialTicks) {
        return clientPlayer.method_74192().method_74206(partialTicks);
    }

    @NotNull
    private static Vector3d getPlayerVelocity(net.minecraft.class_742 clientPlayer, float partialTicks) {
        // Each axis is a separate call with the same partialTicks, giving the x, y and z
        // components in that order.
        return new Vector3d(
                clientPlayer.method_74192().method_74200(partialTicks),
                clientPlayer.method_74192().method_74201(partialTicks),
                clientPlayer.method_74192().method_74202(partialTicks)
        );
    }

    /**
     * Preview overload: all four equipment slots are class_1799.field_8037, and position,
     * velocity, limb values and rotation are zero. modelPartStates may be null.
     */
    public static AnimatablePlayerState toRenderData(
            PreviewPlayerModel player,
            int lightCoords,
            float partialTicks,
            boolean isVisible,
            @Nullable ModelPartStates modelPartStates
    ) {
        // The preview model is itself the animatable handle, and false fills the slot that the
        // entity overload takes from field_53410.
        return new AnimatablePlayerState(
                player,
                player.feather$getUUID(),
                lightCoords,
                partialTicks,
                player.feather$getRealisticCloakData(),
                class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
                isVisible,
                false,
                new org.joml.Vector3d(),
                new org.joml.Vector3d(),
                0,
                0,
                0,
                new Vector3f(),
                modelPartStates
        );
    }

}
