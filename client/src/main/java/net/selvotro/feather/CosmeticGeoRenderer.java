/*
 * Draws an animated cosmetic model for a class_742 or other ScenePreviewAnimatable, built on the
 * GeckoLib renderer contract. renderPlayerCosmetic copies player state onto the model's anchor
 * bones, then goes through renderWithRootBone, which sets a root-bone filter for the length of one
 * defaultRender call. actuallyRender forwards to renderModel, which runs setupAnimationState
 * unless re-rendering, then draws each top-level bone the filter allows, with temporary scale and
 * position tweaks undone after each bone. The fields currentAnimatable, rootBoneFilter,
 * hasCustomAnimationTime and animationTime carry state between these calls, so one instance
 * renders one model at a time.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.util.Optional;

import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.constant.DataTickets;
import net.selvotro.geckolib.geckolib.core.animatable.GeoAnimatable;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.AnimationState;
import net.selvotro.geckolib.geckolib.model.GeoModel;
import net.selvotro.geckolib.geckolib.model.data.EntityModelData;
import net.selvotro.geckolib.geckolib.renderer.GeoRenderer;
import net.selvotro.geckolib.geckolib.renderer.IGeoRenderState;
import net.selvotro.geckolib.geckolib.util.RenderUtils;
import net.minecraft.class_1309;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gets modelProvider and metadata from CosmeticsModelController, and serves as both the emote
 * renderer and the GeckoLib renderer for one FeatureInfo.
 */
public class CosmeticGeoRenderer
        extends CosmeticsModelController
        implements EmoteRenderer, GeoRenderer<ScenePreviewAnimatable> {

    /**
     * Set by renderModel to the animatable being drawn; getAnimatable reads it back.
     */
    private ScenePreviewAnimatable currentAnimatable;

    /**
     * Both are cleared in renderModel after animations are applied, so a custom time set for one
     * render does not carry into the next.
     */
    private boolean hasCustomAnimationTime;
    private double animationTime;

    /**
     * Non-null only while renderWithRootBone is inside defaultRender; renderModel then draws just
     * the top-level bone with this name.
     */
    private @Nullable String rootBoneFilter;

    /**
     * Each renderer builds its own GeoCosmeticsModel from the cosmetic.
     */
    public CosmeticGeoRenderer(FeatureInfo cosmetic) {
        super(new GeoCosmeticsModel(cosmetic));
    }

    /**
     * Runs with a null root-bone filter, so every top-level bone is drawn.
     */
    @Override
    public void renderPlayerCosmetic(
            IWorldMatrixStack stack,
            AnimatablePlayerState playerState,
            FrameSelection animationAtlasSettings,
            @NotNull ScenePreviewAnimatable animatableCosmetic,
            @Nullable class_742 player,
            ISceneCollector collector,
            IGeoRenderState renderState,
            int packedLight,
            float partialTicks
    ) {
        // The scope pops the base offset and all later transforms when the block exits, even on an
        // exception.
        try (IMatrixScope scope = stack.pushScope()) {
            FirstPersonArmTransforms.applyBaseOffset(stack);
            // The returned model is not used here; the call comes before any bone lookup.
            this.modelProvider.getBakedModel(this.modelProvider.getModelSlug());

            // Null anchors, anchors without a bone identifier, and identifiers with no matching
            // bone are skipped, so one bad anchor does not stop the others.
            for (ModelAnchor anchor : modelProvider.getAnchors()) {
                if (anchor == null) {
                    continue;
                }
                String boneIdentifier = anchor.getBoneIdentifier();
                if (boneIdentifier == null) {
                    continue;
                }
                Optional<GeoBone> boneOptional = this.modelProvider.getBone(boneIdentifier);
                if (boneOptional.isEmpty()) {
                    continue;
                }
                GeoBone bone = boneOptional.get();

                // Player state goes on first, then the chest-armor offset from player, which may
                // be null here.
                PlayerBoneSync.applyPlayerState(anchor, bone, playerState);

                PlayerBoneSync.applyChestArmorOffset(anchor, bone, player);
            }

            this.renderWithRootBone(stack, collector, renderState, animatableCosmetic, animationAtlasSettings, packedLight, partialTicks, null);
        }
    }

    /**
     * renderState must be a GeoCosmeticRenderState, or the cast throws ClassCastException before
     * anything is drawn.
     */
    public void renderWithRootBone(
            IWorldMatrixStack stack,
            ISceneCollector collector,
            IGeoRenderState renderState,
            @NotNull ScenePreviewAnimatable animatableCosmetic,
            FrameSelection animationAtlasSettings,
            int packedLight,
            float partialTicks,
            @Nullable String rootBoneFilter
    ) {
        GeoCosmeticRenderState cosmeticState = (GeoCosmeticRenderState) renderState;
        this.modelProvider.getBakedModel(this.modelProvider.getModelSlug());

        // Stored in a field because renderModel, reached through defaultRender, cannot take it as
        // a parameter.
        this.rootBoneFilter = rootBoneFilter;
        try {
            this.defaultRender(stack, collector, renderState, animatableCosmetic, 0.0F, partialTicks, packedLight,
                    cosmeticState.getTextureU(),
                    cosmeticState.getTextureV(),
                    cosmeticState.getTextureUOffset(),
                    cosmeticState.getTextureVOffset());
        } finally {
            // Cleared in finally so that a failed render does not leave a filter that would hide
            // bones in later renders.
            this.rootBoneFilter = null;
        }
    }

    /**
     * Every pushMatrix here is matched by the popMatrix at the end, so translations made here stay
     * inside this model.
     */
    public void renderModel(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState, ScenePreviewAnimatable animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color, float texU, float texV, float texUOffset, float texVOffset) {
        stack.pushMatrix();
        currentAnimatable = animatable;

        boolean isPlayer = currentAnimatable instanceof class_742;
        class_742 player = isPlayer ? (class_742) currentAnimatable : null;
        class_1309 livingEntity = currentAnimatable instanceof class_1309 ? (class_1309) currentAnimatable : null;

        // When method_18376 returns field_18078, the stack moves by the negated method_10148 and
        // method_10165 of method_18401, each scaled by the method_18381 value for field_18076
        // minus 0.1.
        if (isPlayer) {
            if (player.method_18376() == class_4050.field_18078 && livingEntity != null) {
                class_2350 bedDirection = livingEntity.method_18401();
                if (bedDirection != null) {
                    float eyePosOffset = livingEntity.method_18381(class_4050.field_18076) - 0.1F;
                    stack.translate(-bedDirection.method_10148() * eyePosOffset, 0.0F, -bedDirection.method_10165() * eyePosOffset);
                }
            }
        }

        // A re-render reuses the pose already computed, so animations are not applied a second
        // time.
        if (!isReRender) {
            applyAnimations(currentAnimatable, partialTick);
        }

        // Reset after use so the next render starts on game time unless a caller sets a custom
        // time again.
        hasCustomAnimationTime = false;
        animationTime = 0;

        stack.translate(0.0F, 0.01F, 0.0F);

        // True only for animatables that implement PlayerAccessor and report a slim skin.
        boolean isSlim = currentAnimatable instanceof PlayerAccessor && ((PlayerAccessor) currentAnimatable).feather$isSlimSkin();

        // Applied as a multiply before drawing and a divide after, so a scale of 1.0 goes to 1.025
        // and back to 1.0, up to float rounding.
        float scaleFactor = 1.025f;

        for (GeoBone group : model.topLevelBones()) {
            // With a filter set, any bone whose name differs is skipped, as is a bone with no name
            // match at all.
            if (this.rootBoneFilter != null && !this.rootBoneFilter.equals(group.getName())) {
                continue;
            }

            // A filtered root bone is drawn with zero Y position and zero rotation, which
            // overwrites whatever values it held before.
            if (this.rootBoneFilter != null) {
                group.setPosY(0.0F);
                group.updateRotation(0.0F, 0.0F, 0.0F);
            }

            if (this.metadata != null && this.metadata.scaleLayers) {
                group.setScaleX(group.getScaleX() * scaleFactor);
                group.setScaleY(group.getScaleY() * scaleFactor);
                group.setScaleZ(group.getScaleZ() * scaleFactor);
            }

            if (isPlayer) {
                applyTransforms(group, player);
            }

            // Name checks are exact and case-sensitive; only these two bone names get the
            // slim-skin adjustment.
            boolean isLeftAnchor = group.getName().equals("anchor_leftarm");
            boolean isRightAnchor = group.getName().equals("anchor_rightarm");
            float offsetY = 0.4f;
            float scaleOffsetX = 0.2f;

            // Slim skins have narrower arms, so shrink and lower the arm anchors while rendering
            if (isSlim && (isLeftAnchor || isRightAnchor)) {
                group.setScaleX(group.getScaleX() - scaleOffsetX);
                group.setPosY(group.getPosY() - offsetY);
            }

            renderRecursively(stack, collector, renderState, currentAnimatable, group, isReRender, partialTick, packedLight, packedOverlay, color, texU, texV, texUOffset, texVOffset);

            // Undoes the slim tweak by adding back the same amounts: scaleX 1.0 becomes 0.8 during
            // the draw and 1.0 after, and posY goes down by 0.4 and back up.
            if (isSlim && (isLeftAnchor || isRightAnchor)) {
                group.setScaleX(group.getScaleX() + scaleOffsetX);
                group.setPosY(group.getPosY() + offsetY);
            }

            // Undone in the reverse order from how it was applied, so the bone ends up with the
            // values it had before this pass.
            if (this.metadata != null && this.metadata.scaleLayers) {
                group.setScaleX(group.getScaleX() / scaleFactor);
                group.setScaleY(group.getScaleY() / scaleFactor);
                group.setScaleZ(group.getScaleZ() / scaleFactor);
            }

            if (isPlayer) {
                removeTransforms(group, player);
            }
        }

        stack.popMatrix();
    }

    /**
     * Reads the custom-time fields before renderModel clears them.
     */
    public void applyAnimations(ScenePreviewAnimatable animatable, float partialTick) {
        this.setupAnimationState(animatable, partialTick, this.hasCustomAnimationTime, this.animationTime);
    }

    /**
     * Builds the AnimationState from entity data, then advances the "controller" animation at game
     * time, or at a fixed time in seconds when customAnimationTime is true.
     */
    public void setupAnimationState(ScenePreviewAnimatable animatable, float partialTick, boolean customAnimationTime, double animationTime) {
        // Sets the flag to true whatever customAnimationTime says; the parameter alone picks the
        // path further down.
        this.hasCustomAnimationTime = true;
        this.animationTime = animationTime;

        boolean isPlayer = animatable instanceof class_742;
        class_742 player = null;
        if (isPlayer) {
            player = (class_742) animatable;
        }

        class_1309 livingEntity = animatable instanceof class_1309 ? (class_1309) animatable : null;

        // Sitting needs both method_5765 and a non-null method_5854 on the class_742.
        boolean shouldSit = isPlayer && player.method_5765() && player.method_5854() != null;
        float lerpBodyRot = livingEntity == null ? 0.0F : class_3532.method_17821(partialTick, livingEntity.field_6220, livingEntity.field_6283);
        float lerpHeadRot = livingEntity == null ? 0.0F : class_3532.method_17821(partialTick, livingEntity.field_6259, livingEntity.field_6241);
        float netHeadYaw = lerpHeadRot - lerpBodyRot;

        // When method_5854 is a class_1309, body rotation comes from it. If the clamped yaw is 85,
        // then 85*85=7225 > 2500, so body rotation becomes head minus 85 plus 17 and the net yaw
        // is 68. If it is 40, then 1600 ≤ 2500 and the net yaw stays 40.
        if (shouldSit && player.method_5854() instanceof class_1309) {
            class_1309 vehicle = (class_1309) player.method_5854();
            lerpBodyRot = class_3532.method_17821(partialTick, vehicle.field_6220, vehicle.field_6283);
            netHeadYaw = lerpHeadRot - lerpBodyRot;
            // The method_15393 result on netHeadYaw is clamped to [-85, 85].
            float clampedHeadYaw = MathUtils.clampFloat(class_3532.method_15393(netHeadYaw), -85.0F, 85.0F);
            lerpBodyRot = lerpHeadRot - clampedHeadYaw;
            if (clampedHeadYaw * clampedHeadYaw > 2500.0F) {
                lerpBodyRot += clampedHeadYaw * 0.2F;
            }
            netHeadYaw = lerpHeadRot - lerpBodyRot;
        }

        float limbSwingAmount = 0.0F;
        float limbSwing = 0.0f;

        if (isPlayer && !shouldSit && player.method_5805()) {
            if (livingEntity != null && livingEntity.method_6109()) {
                limbSwing = limbSwing * 3.0F;
            }
        }

        float motionThreshold = getMotionAnimThreshold(animatable);
        float avgVelocity = 0.0f;
        if (isPlayer) {
            class_243 velocity = player.method_18798();
            // Mean of the absolute field_1352 and field_1350 values; for example 0.3 and -0.1 give
            // 0.2.
            avgVelocity = (float) ((Math.abs(velocity.field_1352) + Math.abs(velocity.field_1350)) / 2.0);
        }
        AnimationState<ScenePreviewAnimatable> animationState =
                new AnimationState<>(animatable, limbSwing, limbSwingAmount, partialTick,
                        avgVelocity >= motionThreshold && limbSwingAmount != 0);

        // The id picks the AnimatableManager and is passed to the model, so both act on the same
        // animation instance.
        long instanceId = this.getInstanceId(animatable);

        if (isPlayer) {
            float headPitch = (class_3532.method_16439(partialTick, player.field_6004, player.method_36455()));
            animationState.setData(DataTickets.ENTITY, player);
            animationState.setData(DataTickets.ENTITY_MODEL_DATA,
                    new EntityModelData(shouldSit, livingEntity != null && livingEntity.method_6109(), -netHeadYaw, -headPitch));
        }

        // Lets the model add its own data tickets before any animation is evaluated.
        this.modelProvider.addAdditionalStateData(this, instanceId, animationState::setData);

        AnimatableManager<GeoAnimatable> manager = this.getAnimatableInstanceCache().getManagerForId(instanceId);
        // Only a controller registered as "controller" is driven; the cast requires it to be a
        // PausableAnimationController.
        PausableAnimationController controller = (PausableAnimationController) manager.getAnimationControllers().get("controller");

        // With no such controller, no animation is handled for this id.
        if (controller == null) {
            return;
        }

        // Game-time path: TICK comes from RenderUtils.getCurrentTick through getTick.
        if (!customAnimationTime) {
            animationState.setData(DataTickets.TICK, this.getTick(null));
            this.modelProvider.handleAnimations(this, instanceId, animationState, partialTick);
            return;
        }

        // Fixed animation time: evaluate the animation at the given second instead of the game tick
        animationState.setData(DataTickets.TICK, animationTime * 20);

        // TICK is twenty times the time in seconds, so 1.5 seconds gives tick 30. A stopped
        // controller is handled once first, before the reset below.
        if (controller.getAnimationState() == AnimationController.State.STOPPED) {
            this.modelProvider.handleAnimations(this, instanceId, animationState, partialTick);
        }

        // Zeroing start and update times and clearing snapshots makes the pose come only from the
        // fixed tick, not from earlier progress.
        manager.startedAt(0);
        manager.updatedAt(0);
        this.getAnimatableInstanceCache().getManagerForId(instanceId).clearSnapshotCache();
        // The evaluation runs between pause and resume, and the controller is resumed straight
        // after.
        controller.pause();
        this.modelProvider.handleAnimations(this, instanceId, animationState, partialTick);
        controller.resume();
    }

    /**
     * Animations keep running while the game is paused.
     */
    @Override
    public boolean shouldPlayAnimsWhileGamePaused() {
        return true;
    }

    @Override
    public GeoModel<ScenePreviewAnimatable> getGeoModel() {
        return this.modelProvider;
    }

    public ScenePreviewAnimatable getCurrentAnimatable() {
        return this.currentAnimatable;
    }

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    /**
     * Returning false when the model is not loaded tells the caller not to render.
     */
    @Override
    public boolean firePreRenderEvent(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState, BakedGeoModel model, float partialTick, int packedLight) {
        return this.isGeoLoaded();
    }

    @Override
    public void firePostRenderEvent(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState renderState, BakedGeoModel model, float partialTick, int packedLight) {
    }

    /**
     * The argument is ignored; every animatable shares the same current tick.
     */
    @Override
    public double getTick(@Nullable Object object) {
        return RenderUtils.getCurrentTick();
    }

    @Override
    public boolean isGeoLoaded() {
        return super.isGeoLoaded();
    }

    @Override
    public @Nullable CosmeticRenderMetadata getRenderConfig() {
        return this.metadata;
    }

    public GeoCosmeticsModel getCosmeticModel() {
        return this.modelProvider;
    }

    /**
     * A GeoAnimatable that is not a ScenePreviewAnimatable makes this cast throw.
     */
    public void actuallyRender(IWorldMatrixStack stack, ISceneCollector collector, IGeoRenderState state, GeoAnimatable animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int color, float texU, float texV, float texUOffset, float texVOffset) {
        this.renderModel(stack, collector, state, (ScenePreviewAnimatable) animatable, model, isReRender, partialTick, packedLight, packedOverlay, color, texU, texV, texUOffset, texVOffset);
    }

    @Override
    public GeoAnimatable getAnimatable() {
        return this.getCurrentAnimatable();
    }

    @Override
    public ModelAsset getModel() {
        return this.getCosmeticModel();
    }

}
