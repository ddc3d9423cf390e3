/*
 * Holds a fixed snapshot of one player's render inputs: the player object, light and partial-tick
 * values, cloak animation data, four equipment stacks, visibility, crouching, positions, rotations
 * and optional per-part model transforms. Every field is final and set once by the protected
 * constructor. The only way to change a value is withModelPartStates, which returns a new state.
 * The player may be a class_742 or a PreviewPlayerModel, and the typed getters check which one it
 * is before casting.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class AnimatablePlayerState {
    /**
     * Reports misuse from getClientPlayer and getPreviewPlayer when the held player is not the
     * requested type.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("AnimatablePlayerState");

    /**
     * Either a class_742 or a PreviewPlayerModel in the paths below; isPreviewPlayer,
     * getClientPlayer and getPreviewPlayer test it with instanceof.
     */
    private final PlayerAccessor player;
    private final UUID playerUuid;

    private final int lightCoords;
    private final float partialTicks;

    private final CloakAnimationState realisticCloakData;
    private final class_1799 headEquipment;
    private final class_1799 chestEquipment;
    private final class_1799 legsEquipment;
    private final class_1799 feetEquipment;

    private final boolean visible;
    private final boolean crouching;
    private final Vector3d position;
    private final Vector3d cloakPosition;
    private final float bodyRotation;
    private final float walkDistance;
    private final float bob;
    private final Vector3f elytraRotation;

    /**
     * Null means no per-part transforms were captured; getModelPartTransform and
     * hasModelPartStates treat that as absent rather than failing.
     */
    @Nullable
    private final ModelPartStates modelPartStates;

    protected AnimatablePlayerState(PlayerAccessor player,
            UUID playerUuid,
            int lightCoords,
            float partialTicks,
            CloakAnimationState realisticCloakData,
            class_1799 headEquipment,
            class_1799 chestEquipment,
            class_1799 legsEquipment,
            class_1799 feetEquipment,
            boolean isVisible,
            boolean isCrouching,
            Vector3d position,
            Vector3d cloakPosition,
            float bodyRotation,
            float walkDistance,
            float bob,
            Vector3f elytraRotation,
            @Nullable ModelPartStates modelPartStates) {
        // Arguments are stored as given, with no null checks and no copies, so the vectors held
        // here are the caller's own instances.
        this.player = player;
        this.playerUuid = playerUuid;
        this.lightCoords = lightCoords;
        this.partialTicks = partialTicks;
        this.realisticCloakData = realisticCloakData;
        this.headEquipment = headEquipment;
        this.chestEquipment = chestEquipment;
        this.legsEquipment = legsEquipment;
        this.feetEquipment = feetEquipment;
        this.visible = isVisible;
        this.crouching = isCrouching;
        this.position = position;
        this.cloakPosition = cloakPosition;
        this.bodyRotation = bodyRotation;
        this.walkDistance = walkDistance;
        this.bob = bob;
        this.elytraRotation = elytraRotation;
        this.modelPartStates = modelPartStates;
    }

    public boolean isPreviewPlayer() {
        return this.player instanceof PreviewPlayerModel;
    }

    @Nullable
    public class_742 getClientPlayer() {
        if (this.player instanceof class_742) {
            return (class_742) this.player;
        }

        // Reached for a PreviewPlayerModel or any other accessor; the result is whatever
        // failOrNull returns for this message.
        return LOGGER.failOrNull("The state is not an AbstractClientPlayer");
    }

    @Nullable
    public PreviewPlayerModel getPreviewPlayer() {
        if (this.player instanceof PreviewPlayerModel) {
            return (PreviewPlayerModel) this.player;
        }

        // Reached when the player is a class_742 or any other non-preview accessor.
        return LOGGER.failOrNull("The state is not a PreviewPlayer");
    }

    // Could return PreviewPlayer if isPreviewPlayer() is true
    public PlayerAccessor getPlayer() {
        return this.player;
    }

    public UUID getPlayerUuid() {
        return this.playerUuid;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isCrouching() {
        return this.crouching;
    }

    public boolean hasElytra() {
        // Dereferences chestEquipment, so it must be non-null here; the test is method_31574
        // against class_1802.field_8833.
        return this.chestEquipment.method_31574(class_1802.field_8833);
    }

    public int getLightCoords() {
        return this.lightCoords;
    }

    public float getPartialTicks() {
        return this.partialTicks;
    }

    public CloakAnimationState getRealisticCloakData() {
        return this.realisticCloakData;
    }

    public class_1799 getFeetEquipment() {
        return this.feetEquipment;
    }

    public class_1799 getLegsEquipment() {
        return this.legsEquipment;
    }

    public class_1799 getChestEquipment() {
        return this.chestEquipment;
    }

    public class_1799 getHeadEquipment() {
        return this.headEquipment;
    }

    public Vector3dc getPosition() {
        // Returns the stored vector itself behind the read-only Vector3dc view, not a copy, so
        // later changes made through the Vector3d reference show through.
        return this.position;
    }

    public Vector3dc getCloakPosition() {
        return this.cloakPosition;
    }

    public float getBodyRotation() {
        return this.bodyRotation;
    }

    public float getWalkDistance() {
        return this.walkDistance;
    }

    public float getBob() {
        return this.bob;
    }

    public Vector3fc getElytraRotation() {
        return this.elytraRotation;
    }

    @Nullable
    public ElementTransform getModelPartTransform(ModelAnchor anchor) {
        // Guards the optional states; a non-null ModelPartStates still decides per anchor, and its
        // getPart result passes through unchanged.
        if (this.modelPartStates == null) {
            return null;
        }

        return this.modelPartStates.getPart(anchor);
    }

    @Nullable
    public ModelPartStates getModelPartStates() {
        return this.modelPartStates;
    }

    public boolean hasModelPartStates() {
        return this.modelPartStates != null;
    }

    public AnimatablePlayerState withModelPartStates(@Nullable ModelPartStates modelPartStates) {
        // Compares by reference: passing the same instance, or null when none is set, returns this
        // without allocating; any other value, even an equal one, builds a copy with every other
        // field carried over.
        return this.modelPartStates == modelPartStates ? this
                : new AnimatablePlayerState(this.player, this.playerUuid, this.lightCoords, this.partialTicks,
                this.realisticCloakData, this.headEquipment, this.chestEquipment, this.legsEquipment,
                this.feetEquipment, this.visible, this.crouching, this.position, this.cloakPosition,
                this.bodyRotation, this.walkDistance, this.bob, this.elytraRotation, modelPartStates);
    }
}
