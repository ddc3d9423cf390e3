package net.selvotro.feather;

import java.util.UUID;

import lombok.Generated;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class AnimatablePlayerState {
    private static final NamedPreconditions LOG = Assertions.assertThat("AnimatablePlayerState");
    private final PlayerCloakAccess state;
    private final UUID uuid;
    private final Matrix4f modelView;
    private final int light;
    private final float partialTicks;
    private final ColorPalette pose;
    private final class_1799 mainHand;
    private final class_1799 offHand;
    private final class_1799 head;
    private final class_1799 chest;
    private final boolean visible;
    private final boolean flying;
    private final Vector3d position;
    private final Vector3d velocity;
    private final float yaw;
    private final float pitch;
    private final float bodyYaw;
    private final Vector3f scale;
    @Nullable
    private final BodyPartSet animationHandler;

    protected AnimatablePlayerState(PlayerCloakAccess state, UUID uuid, Matrix4f modelView, int light, float partialTicks, ColorPalette pose, class_1799 mainHand, class_1799 offHand, class_1799 head, class_1799 chest, boolean visible, boolean flying, Vector3d position, Vector3d velocity, float yaw, float pitch, float bodyYaw, Vector3f scale, @Nullable BodyPartSet animationHandler) {
        this.state = state;
        this.uuid = uuid;
        this.modelView = modelView;
        this.light = light;
        this.partialTicks = partialTicks;
        this.pose = pose;
        this.mainHand = mainHand;
        this.offHand = offHand;
        this.head = head;
        this.chest = chest;
        this.visible = visible;
        this.flying = flying;
        this.position = position;
        this.velocity = velocity;
        this.yaw = yaw;
        this.pitch = pitch;
        this.bodyYaw = bodyYaw;
        this.scale = scale;
        this.animationHandler = animationHandler;
    }

    public boolean isPreviewPlayer() {
        return this.state instanceof PreviewPlayer;
    }

    @Nullable
    public class_742 getPlayer() {
        if (this.state instanceof class_742) {
            return (class_742) this.state;
        } else {
            return (class_742) LOG.logNull("The state is not an AbstractClientPlayer");
        }
    }

    @Nullable
    public PreviewPlayer getPreviewPlayer() {
        if (this.state instanceof PreviewPlayer) {
            return (PreviewPlayer) this.state;
        } else {
            return (PreviewPlayer) LOG.logNull("The state is not a PreviewPlayer");
        }
    }

    public PlayerCloakAccess getState() {
        return this.state;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isFlying() {
        return this.flying;
    }

    public boolean isHoldingFirework() {
        return this.offHand.method_31574(class_1802.field_8833);
    }

    public Matrix4fc getModelView() {
        return this.modelView;
    }

    public int getLight() {
        return this.light;
    }

    public float getPartialTicks() {
        return this.partialTicks;
    }

    public ColorPalette getPose() {
        return this.pose;
    }

    public class_1799 getChest() {
        return this.chest;
    }

    public class_1799 getHead() {
        return this.head;
    }

    public class_1799 getOffHand() {
        return this.offHand;
    }

    public class_1799 getMainHand() {
        return this.mainHand;
    }

    public Vector3dc getPosition() {
        return this.position;
    }

    public Vector3dc getVelocity() {
        return this.velocity;
    }

    public float getYaw() {
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getBodyYaw() {
        return this.bodyYaw;
    }

    public Vector3fc getScale() {
        return this.scale;
    }

    @Nullable
    public ModelTransform getAnimation(PlayerPart part) {
        return this.animationHandler == null ? null : this.animationHandler.getTransform(part);
    }

    @Nullable
    public BodyPartSet getAnimationHandler() {
        return this.animationHandler;
    }

    public boolean hasAnimationHandler() {
        return this.animationHandler != null;
    }

    @Generated
    public AnimatablePlayerState withModelView(Matrix4f modelView) {
        return this.modelView == modelView ? this : new AnimatablePlayerState(this.state, this.uuid, modelView, this.light, this.partialTicks, this.pose, this.mainHand, this.offHand, this.head, this.chest, this.visible, this.flying, this.position, this.velocity, this.yaw, this.pitch, this.bodyYaw, this.scale, this.animationHandler);
    }

    @Generated
    public AnimatablePlayerState withAnimationHandler(@Nullable BodyPartSet animationHandler) {
        return this.animationHandler == animationHandler ? this : new AnimatablePlayerState(this.state, this.uuid, this.modelView, this.light, this.partialTicks, this.pose, this.mainHand, this.offHand, this.head, this.chest, this.visible, this.flying, this.position, this.velocity, this.yaw, this.pitch, this.bodyYaw, this.scale, animationHandler);
    }
}
