/*
 * Plays a cosmetic emote animation and carries it onto the player model through the model's
 * anchors. One instance is cached per emote slug and shared by all players. Per-player state (bone
 * snapshots, the animation controller and any return transition) lives in an AnimatableManager
 * looked up by the player's instance id. Each frame, playLooped seeds snapshots from the player
 * model for anchored bones the emote leaves alone, advances the animation, and pushes animated
 * bones back onto the player model. When a one-shot emote finishes, playReturnTransition blends
 * the animated bones back to the player-driven pose over five ticks and then reports the emote as
 * done.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.core.animatable.instance.AnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.Animation;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.keyframe.BoneAnimation;
import net.selvotro.geckolib.geckolib.core.object.DataTicket;
import net.selvotro.geckolib.geckolib.core.state.BoneSnapshot;
import net.minecraft.class_3532;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class EmotePlayback extends CosmeticGeoRenderer {
    /**
     * Playbacks cached per emote slug.
     */
    private static final Map<String, EmotePlayback> playbacksBySlug = new HashMap();
    /**
     * Data key on a player's manager; once it is set, later play calls for that manager go to
     * playReturnTransition instead of advancing the emote.
     */
    private static final DataTicket<WishReturnTransition> RETURN_TRANSITION_TICKET = new DataTicket("dawn_emote_return", WishReturnTransition.class);
    /**
     * Null when the model has no animation or none is named for this slug; playLooped and
     * applyIdlePose then do nothing.
     */
    @Nullable
    private final Animation idleAnimation2;
    private final boolean hasCubes;
    /**
     * Filled once in the constructor. Only these bones take their pose from the animation; every
     * other anchored bone follows the player model.
     */
    private final Set<String> animatedBoneNames = new HashSet();
    @Nullable
    private EmoteBounds matrixCache;

    /**
     * Keyed by slug only, so two emote objects with the same slug share the first one's playback.
     */
    public static EmotePlayback forEmote(EmoteCategoryRef emote) {
        return playbacksBySlug.computeIfAbsent(emote.getSlug(), (slug) -> new EmotePlayback(emote));
    }

    public EmotePlayback(EmoteCategoryRef emote) {
        super(emote);
        // False without a loaded model, because the && stops before the bone scan; otherwise true
        // when at least one registered bone has cubes.
        this.hasCubes = this.isGeoLoaded() && this.getCosmeticModel().getAnimationProcessor().getRegisteredBones().stream().anyMatch((bone) -> !((GeoBone)bone).getCubes().isEmpty());
        // The animation name is built from the slug; for example, slug wave gives
        // animation.wave.idle.
        this.idleAnimation2 = this.hasAnimation() ? this.getCosmeticModel().getAnimation(this, "animation." + emote.getSlug() + ".idle") : null;
        if (this.idleAnimation2 != null) {
            // Only bones with keyframes in the idle animation are driven by the emote
            for (BoneAnimation boneAnimation : this.idleAnimation2.boneAnimations()) {
                // A bone counts as animated when its rotation, position or scale channel has at
                // least one x keyframe.
                if (!boneAnimation.rotationKeyFrames().xKeyframes().isEmpty() || !boneAnimation.positionKeyFrames().xKeyframes().isEmpty() || !boneAnimation.scaleKeyFrames().xKeyframes().isEmpty()) {
                    this.animatedBoneNames.add(boneAnimation.boneName());
                }
            }
        }
    }

    public boolean hasCubes() {
        return this.hasCubes;
    }

    /**
     * Returns the cache type that has removeManager; removeInstance casts the current cache to
     * this type.
     */
    public AnimatableInstanceCache animatableCacheOverride() {
        return new EmotePlayback.EmoteInstanceCache(this);
    }

    /**
     * Drops this player's manager together with its snapshots, controller state and any return
     * transition.
     */
    public void removeInstance(ScenePreviewAnimatable player) {
        ((EmotePlayback.EmoteInstanceCache)this.getAnimatableInstanceCache()).removeManager(this.getInstanceId(player));
    }

    /**
     * One-shot play: when the animation finishes, the return transition starts instead of a
     * restart.
     */
    public boolean play(PlayerAccessor player, PlayerModelHolder playerModel, float partialTicks) {
        return this.playLooped(player, playerModel, partialTicks, false);
    }

    /**
     * Returns true while the emote still poses the player this frame. Returns false when no model
     * or idle animation is loaded, or when the return transition has ended, which tells the caller
     * the emote is over.
     */
    public boolean playLooped(PlayerAccessor player, PlayerModelHolder playerModel, float partialTicks, boolean loop) {
        if (this.isGeoLoaded() && this.idleAnimation2 != null) {
            this.getCosmeticModel().getBakedModel(this.getCosmeticModel().getModelSlug());
            AnimatableManager<?> manager = this.getAnimatableInstanceCache().getManagerForId(this.getInstanceId(player));
            // A transition already in progress takes priority over the loop flag, so a returning
            // player never restarts the animation.
            if (manager.getData(RETURN_TRANSITION_TICKET) != null) {
                return this.playReturnTransition(player, playerModel, manager);
            }

            // Runs before the animation advances and writes fresh snapshots from the player model
            // for the anchored bones the emote leaves alone.
            applyPose(this.getCosmeticModel(), playerModel, manager.getBoneSnapshotCollection(), this.animatedBoneNames);
            // Only looped playback builds the bounds here; for one-shot playback, transform builds
            // them.
            if (loop && this.matrixCache == null) {
                this.matrixCache = new EmoteBounds(this, this.idleAnimation2, playerModel, this.metadata != null && this.metadata.scaleLayers);
            }

            this.setupAnimationState(player, partialTicks, false, 0.0);
            // Expects a controller registered under the name controller. A looped emote is reset
            // to its start instead of ending.
            if (((AnimationController)manager.getAnimationControllers().get("controller")).hasAnimationFinished()) {
                if (!loop) {
                    return this.playReturnTransition(player, playerModel, manager);
                }

                ((AnimationController)manager.getAnimationControllers().get("controller")).forceAnimationReset();
            }

            // Copies the animated bone poses onto the player model after the animation has updated
            // them.
            this.applyBoneAnchors(playerModel);
            return true;
        } else {
            return false;
        }
    }

    /**
     * On its first call it stores the current tick and copies of the current snapshots on the
     * manager, so later frames blend from the same pose. Example: with a start at tick 100, tick
     * 102.5 gives progress 0.5, and each animated bone sits halfway between the captured pose and
     * the player-driven pose. From tick 105 on it returns false. Progress is clamped at zero if
     * the tick is below the start.
     */
    private boolean playReturnTransition(PlayerAccessor player, PlayerModelHolder playerModel, AnimatableManager<?> manager) {
        double tick = this.getTick(player);
        EmotePlayback.WishReturnTransition transition = manager.getData(RETURN_TRANSITION_TICKET);
        if (transition == null) {
            // A separate map of copied snapshots keeps the start pose fixed while the manager's
            // map is overwritten below.
            Map<String, BoneSnapshot> pose = new HashMap();
            manager.getBoneSnapshotCollection().forEach((name, snapshot) -> {
                pose.put(name, BoneSnapshot.copy(snapshot));
            });
            transition = new EmotePlayback.WishReturnTransition(tick, pose);
            manager.setData(RETURN_TRANSITION_TICKET, transition);
        }

        // Blend back from the captured pose over 5 ticks
        float progress = (float)Math.max(0.0, (tick - transition.getStartedAt()) / 5.0);
        if (progress >= 1.0F) {
            return false;
        } else {
            Map<String, BoneSnapshot> snapshots = manager.getBoneSnapshotCollection();
            // An empty animated set makes every anchored bone take the player model state, which
            // is the target the blend moves toward.
            applyPose(this.getCosmeticModel(), playerModel, snapshots, Collections.emptySet());
            Iterator anchors = Arrays.asList(this.getCosmeticModel().getAnchors()).iterator();

            while(true) {
                while(anchors.hasNext()) {
                    ModelAnchor anchor = (ModelAnchor)anchors.next();
                    // Non-animated bones already hold the player state from applyPose, so only
                    // animated bones need blending.
                    if (anchor != null && this.animatedBoneNames.contains(anchor.getBoneIdentifier())) {
                        CoreGeoBone bone = (CoreGeoBone)this.getCosmeticModel().getBone(anchor.getBoneIdentifier()).get();
                        BoneSnapshot from = transition.getPose().get(bone.getName());
                        // At progress 0 each value equals the captured pose; at 1 it equals the
                        // player-driven value just set by applyPose.
                        bone.updateRotation(lerp(progress, from.getRotX(), bone.getRotX()), lerp(progress, from.getRotY(), bone.getRotY()), lerp(progress, from.getRotZ(), bone.getRotZ()));
                        bone.updatePosition(class_3532.method_16439(progress, from.getOffsetX(), bone.getPosX()), class_3532.method_16439(progress, from.getOffsetY(), bone.getPosY()), class_3532.method_16439(progress, from.getOffsetZ(), bone.getPosZ()));
                        bone.updateScale(class_3532.method_16439(progress, from.getScaleX(), bone.getScaleX()), class_3532.method_16439(progress, from.getScaleY(), bone.getScaleY()), class_3532.method_16439(progress, from.getScaleZ(), bone.getScaleZ()));
                        // Stores the blended pose back, so the manager's snapshots hold it.
                        snapshots.put(bone.getName(), bone.saveSnapshot());
                    }
                }

                this.applyBoneAnchors(playerModel);
                return true;
            }
        }
    }

    private static float lerp(float progress, float from, float to) {
        return class_3532.method_61345(progress, from, to);
    }

    /**
     * Applies the stored snapshots with partial tick 0 without advancing the animation, then syncs
     * the player model, which gives a still pose.
     */
    public void applyIdlePose(PlayerAccessor player, PlayerModelHolder playerModel) {
        if (this.isGeoLoaded() && this.idleAnimation2 != null) {
            this.applyAnimations(player, 0.0F);
            this.applyBoneAnchors(playerModel);
        }
    }

    /**
     * The bounds are cached on the shared playback, so the first player model passed decides them
     * for all later calls.
     */
    public Matrix4f transform(PlayerPreview data, PlayerModelHolder playerModel, Matrix4f matrix) {
        if (this.matrixCache == null) {
            this.matrixCache = new EmoteBounds(this, this.idleAnimation2, playerModel, this.metadata != null && this.metadata.scaleLayers);
        }

        return this.matrixCache.fitMatrix(data, matrix);
    }

    /**
     * Only anchors whose bone the emote animates are pushed onto the player model; the rest stay
     * as applyPose left them.
     */
    private void applyBoneAnchors(PlayerModelHolder playerModel) {
        Iterator anchors = Arrays.asList(this.getCosmeticModel().getAnchors()).iterator();

        while(true) {
            while(anchors.hasNext()) {
                ModelAnchor anchor = (ModelAnchor)anchors.next();
                if (anchor != null && this.animatedBoneNames.contains(anchor.getBoneIdentifier())) {
                    CoreGeoBone bone = (CoreGeoBone)this.getCosmeticModel().getBone(anchor.getBoneIdentifier()).get();
                    PlayerBoneSync.applyPlayerModel(anchor, bone, playerModel);
                }
            }

            return;
        }
    }

    @Override
    public void applyAnimations(ScenePreviewAnimatable player, float partialTick) {
        // Bones with no stored snapshot are reset to their initial snapshot, so every registered
        // bone is set on each call.
        Map<String, BoneSnapshot> snapshots = this.getAnimatableInstanceCache().getManagerForId(this.getInstanceId(player)).getBoneSnapshotCollection();

        CoreGeoBone bone;
        for(Iterator bones = this.getCosmeticModel().getAnimationProcessor().getRegisteredBones().iterator(); bones.hasNext(); applySnapshot(bone, snapshots.getOrDefault(bone.getName(), bone.getInitialSnapshot()))) {
            bone = (CoreGeoBone)bones.next();
        }

    }

    private static void applySnapshot(CoreGeoBone bone, BoneSnapshot snapshot) {
        bone.updateRotation(snapshot.getRotX(), snapshot.getRotY(), snapshot.getRotZ());
        bone.updatePosition(snapshot.getOffsetX(), snapshot.getOffsetY(), snapshot.getOffsetZ());
        bone.updateScale(snapshot.getScaleX(), snapshot.getScaleY(), snapshot.getScaleZ());
    }

    /**
     * For each anchor, an animated bone that has a snapshot takes that snapshot. Any other bone
     * copies the state of its player model part, and that state is saved as its snapshot, so
     * afterwards every unanimated anchored bone has a snapshot.
     */
    public static void applyPose(GeoCosmeticsModel model, PlayerModelHolder playerModel, Map<String, BoneSnapshot> snapshots, Set<String> animatedBones) {
        // Part states are read once before the loop, so every bone in this call sees the same
        // player model state.
        ModelPartStates modelParts = ModelPartStates.fromPlayerModel(playerModel);
        Iterator anchors = Arrays.asList(model.getAnchors()).iterator();

        while(anchors.hasNext()) {
            ModelAnchor anchor = (ModelAnchor)anchors.next();
            if (anchor != null) {
                CoreGeoBone bone = (CoreGeoBone)model.getBone(anchor.getBoneIdentifier()).get();
                BoneSnapshot snapshot = snapshots.get(bone.getName());
                if (snapshot != null && animatedBones.contains(bone.getName())) {
                    applySnapshot(bone, snapshot);
                } else {
                    PlayerBoneSync.applyModelPartState(anchor, bone, modelParts.getPart(anchor));
                    class_630 part = anchor.getModelPart().apply(playerModel.getPlayerModel());
                    // Scale is copied from the part's field_37938, field_37939 and field_37940
                    // before the snapshot is saved.
                    bone.updateScale(part.field_37938, part.field_37939, part.field_37940);
                    snapshots.put(bone.getName(), bone.saveSnapshot());
                }
            }
        }

    }

    /**
     * Adds removeManager so that one player's manager can be dropped, by instance id, from the
     * managers map.
     */
    static class EmoteInstanceCache extends SingletonAnimatableInstanceCache {
        public EmoteInstanceCache(EmotePlayback playback) {
            super(playback);
        }

        void removeManager(long id) {
            this.managers.remove(id);
        }
    }

    /**
     * Per-manager record of when the return transition began and the pose it blends from; equality
     * and hashing use both values.
     */
    static final class WishReturnTransition {
        private final double startedAt;
        private final Map<String, BoneSnapshot> pose;

        public WishReturnTransition(double dawnStartedAt, Map<String, BoneSnapshot> dawnPose) {
            this.startedAt = dawnStartedAt;
            this.pose = dawnPose;
        }

        public double getStartedAt() {
            return this.startedAt;
        }

        public Map<String, BoneSnapshot> getPose() {
            return this.pose;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof EmotePlayback.WishReturnTransition)) {
                return false;
            } else {
                EmotePlayback.WishReturnTransition other = (EmotePlayback.WishReturnTransition)o;
                if (Double.compare(this.getStartedAt(), other.getStartedAt()) != 0) {
                    return false;
                } else {
                    Object this$dawnPose = this.getPose();
                    Object other$dawnPose = other.getPose();
                    if (this$dawnPose == null) {
                        if (other$dawnPose != null) {
                            return false;
                        }
                    } else if (!this$dawnPose.equals(other$dawnPose)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            long $dawnStartedAt = Double.doubleToLongBits(this.getStartedAt());
            // Folds the 64-bit double bits into an int by xoring the high half onto the low half.
            result = result * 59 + (int)($dawnStartedAt >>> 32 ^ $dawnStartedAt);
            Object $dawnPose = this.getPose();
            result = result * 59 + ($dawnPose == null ? 43 : $dawnPose.hashCode());
            return result;
        }

        public String toString() {
            return "EmotePlayback.WishReturnTransition(dawnStartedAt=" + this.getStartedAt() + ", dawnPose=" + this.getPose() + ")";
        }
    }
}
