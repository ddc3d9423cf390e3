/*
 * Draws an animated cosmetic model on a player through the GeoRenderer pipeline. renderPlayer is
 * the entry point: it returns early without an atlas, flips the pose, fits anchored bones to the
 * given model and player, and calls renderTile. renderTile picks the current atlas frame and its
 * UV offsets, then hands off to defaultRender. actuallyRender runs setupAnimation and adjusts
 * bones around each top-level bone draw, restoring them afterwards, while createVerticesOfQuad can
 * switch to a fixed-normal vertex path. The animating and animationTick fields carry a fixed-time
 * request from setupAnimation into the next actuallyRender.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Optional;

import net.selvotro.geckolib.geckolib.cache.object.BakedGeoModel;
import net.selvotro.geckolib.geckolib.cache.object.GeoBone;
import net.selvotro.geckolib.geckolib.cache.object.GeoQuad;
import net.selvotro.geckolib.geckolib.cache.object.GeoVertex;
import net.selvotro.geckolib.geckolib.constant.DataTickets;
import net.selvotro.geckolib.geckolib.core.animation.AnimatableManager;
import net.selvotro.geckolib.geckolib.core.animation.AnimationController;
import net.selvotro.geckolib.geckolib.core.animation.AnimationState;
import net.selvotro.geckolib.geckolib.model.GeoModel;
import net.selvotro.geckolib.geckolib.model.data.EntityModelData;
import net.selvotro.geckolib.geckolib.renderer.GeoRenderer;
import net.selvotro.geckolib.geckolib.util.RenderUtils;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class PlayerGeoRenderer extends AnimatedEntityBase implements PlayerRenderCallback, GeoRenderer<AnimatableItem> {

    private AnimatableItem animatable;
    private FeatherTexture renderState;
    private class_1921 renderType;
    /**
     * Set by every setupAnimation call and cleared at the end of each actuallyRender; while it is
     * set, the next actuallyRender repeats setupAnimation with the stored animationTick instead of
     * live time.
     */
    private boolean animating;
    private double animationTick;

    public PlayerGeoRenderer(CosmeticItem part) {
        super(new CosmeticsModel(part));
    }

    public void renderTile(AnimatableItem item, Atlas atlas, class_4587 poseStack, class_4597 bufferSource, float animProgress, float currentTime, int packedLight) {
        AtlasGrid grid = atlas.getGrid();
        int currentFrame = atlas.getCurrentFrame();
        // Frames are split across textures in blocks of tilesPerTexture: with 4 columns, 8 tiles
        // per texture, uScale 0.25 and vScale 0.5, frame 13 uses texture 1 with uOffset 1 * 0.25 =
        // 0.25 and vOffset (5 / 4 = 1) * 0.5 = 0.5.
        FeatherTexture currentTexture = atlas.getFrame(currentFrame / grid.tilesPerTexture);
        float uOffsetSrc = grid.uScale;
        float vOffsetSrc = grid.vScale;
        float uOffset = currentFrame % grid.columns * grid.uScale;
        float vOffset = currentFrame % grid.tilesPerTexture / grid.columns * grid.vScale;
        // Must run before defaultRender reads this.renderType, since it swaps the render type when
        // the frame's texture changes.
        setRenderState(currentTexture);
        defaultRender(poseStack, item, bufferSource, this.renderType, bufferSource.method_73477(this.renderType), animProgress, currentTime, packedLight, uOffsetSrc, vOffsetSrc, uOffset, vOffset);
    }


    /**
     * Nothing is drawn without an atlas. The model is raised 1.5 and flipped on x and y, and the
     * second scale cancels the flip before popPose.
     */
    @Override
    public void renderPlayer(class_591 model, @NotNull AnimatableItem item, @Nullable class_742 player, @NotNull class_4587 poseStack, @NotNull class_4597 bufferSource, int packedLight, float currentTime) {
        Atlas atlas = this.modelInfo.getAtlas();
        if (atlas == null) {
            return;
        }

        RenderMatrices.pushPose(poseStack);
        RenderMatrices.translateDouble(0.0D, 1.5D, 0.0D);
        RenderMatrices.scale(-1.0F, -1.0F, 1.0F);
        this.modelInfo.getBakedModel(this.modelInfo.getModelSlug());
        RenderMatrices.pushStack();

        // Anchors that are null, have no bone identifier or name a missing bone are skipped; for
        // the rest, the bone is positioned first and then lifted for a held item.
        for (ModelAnchor anchor : this.modelInfo.getAnchors()) {
            if (anchor != null) {
                String parent = anchor.getBoneIdentifier();
                if (parent != null) {
                    Optional<GeoBone> boneOptional = this.modelInfo.getBone(parent);
                    if (!boneOptional.isEmpty()) {
                        GeoBone bone = boneOptional.get();
                        ArmBonePoser.positionBone(anchor, bone, model, player);
                        ArmBonePoser.liftForHeldItem(anchor, bone, player);
                    }
                }
            }
        }

        renderTile(item, atlas, poseStack, bufferSource, 0.0F, currentTime, packedLight);
        RenderMatrices.popStack();

        RenderMatrices.scale(-1.0F, -1.0F, 1.0F);
        RenderMatrices.translateDouble(0.0D, -1.5010000467300415D, 0.0D);
        RenderMatrices.popPose();
    }


    @Override
    public void actuallyRender(class_4587 poseStack, AnimatableItem animatable, BakedGeoModel model, class_1921 renderType, class_4597 bufferSource, class_4588 vertexBuffer,
                               boolean reRender, float partialTick, int packedLight, int packedOverlay, int colour, float red, float green, float blue, float alpha) {
        // method_22903 here is paired with method_22909 at the end, bracketing the offsets applied
        // below within this call.
        poseStack.method_22903();
        this.animatable = animatable;
        boolean isPlayer = this.animatable instanceof class_742;
        class_742 player = isPlayer ? (class_742) this.animatable : null;
        class_1309 living;
        if (this.animatable instanceof class_1309) {
            living = (class_1309) this.animatable;
        } else {
            living = null;
        }

        // Only when the player's pose is class_4050.field_18078 and method_18401 yields a
        // direction does the stack move against that direction's x and z by
        // method_18381(field_18076) minus 0.1.
        if (isPlayer && player.method_18376() == class_4050.field_18078 && living != null) {
            class_2350 direction = living.method_18401();
            if (direction != null) {
                float f = living.method_18381(class_4050.field_18076) - 0.1F;
                float g = -direction.method_10148() * f;
                float h = -direction.method_10165() * f;
                poseStack.method_46416(g, 0.0F, h);
            }
        }

        // A re-render skips animation setup and draws with the bone state left by the first pass.
        if (!reRender) {
            if (!this.animating) {
                setupAnimation(this.animatable, partialTick, false, 0.0D);
            } else {
                setupAnimation(this.animatable, partialTick, true, this.animationTick);

            }
        }

        // Cleared after any setup, so a fixed-time request set by setupAnimation applies to one
        // render only.
        this.animating = false;
        poseStack.method_46416(0, 0.01f, 0);
        boolean isSlim = (this.animatable instanceof PlayerExtension) && ((PlayerExtension) this.animatable).feather$isSlimSkin();

        // With scaleLayers, each top-level bone is scaled by 1.025 for its draw and divided back
        // afterwards, so 1.0 becomes 1.025 and then 1.0 again.
        float scale = 1.025F;
        for (GeoBone bone : (List<GeoBone>) (List) model.topLevelBones()) {
            if (this.metadata != null && this.metadata.scaleLayers) {
                bone.setScaleX(bone.getScaleX() * scale);
                bone.setScaleY(bone.getScaleY() * scale);
                bone.setScaleZ(bone.getScaleZ() * scale);
            }

            if (isPlayer) {
                applyPlayerOffsets(bone, player);

            }

            boolean isLeftArm = bone.getName().equals("anchor_leftarm");
            boolean isRightArm = bone.getName().equals("anchor_rightarm");
            float posY = 0.4F;
            float scaleX = 0.2F;

            // For a slim skin, the arm bones have scale X reduced by 0.2 and posY reduced by 0.4
            // only while they are drawn. This is undone before the 1.025 division, in reverse
            // order of application, so the division sees the same value the multiplication
            // produced.
            if (isSlim && (isLeftArm || isRightArm)) {
                bone.setScaleX(bone.getScaleX() - scaleX);
                bone.setPosY(bone.getPosY() - posY);
            }

            renderRecursively(poseStack, this.animatable, bone, renderType, bufferSource, vertexBuffer, reRender, partialTick, packedLight, packedOverlay, colour, red, green, blue, alpha);

            if (isSlim && (isLeftArm || isRightArm)) {
                bone.setScaleX(bone.getScaleX() + scaleX);
                bone.setPosY(bone.getPosY() + posY);
            }

            if (this.metadata != null && this.metadata.scaleLayers) {
                bone.setScaleX(bone.getScaleX() / scale);
                bone.setScaleY(bone.getScaleY() / scale);
                bone.setScaleZ(bone.getScaleZ() / scale);
            }

            if (isPlayer) {
                removePlayerOffsets(bone, player);
            }
        }

        poseStack.method_22909();
    }

    @Override
    public void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normals, class_4588 buffer, int packedLight, int packedOverlay, int colour, float u1, float v1, float u2, float v2) {
        if (this.metadata != null && this.metadata.staticLighting) {
            // Static lighting emits every vertex directly: the position goes through poseState,
            // then colour, UV, overlay and light, and the constant 0.5, 0.5, 0.5 through
            // method_22914. The normals argument is not used on this path.
            for (GeoVertex vertex : quad.vertices()) {
                Vector3f position = vertex.position();
                Vector4f vector4f = poseState.transform(new Vector4f(position.x(), position.y(), position.z(), 1.0F));
                VertexBuilder.VertexEmitter.emitVertex(buffer, vector4f.x(), vector4f.y(), vector4f.z(), (consumer) -> {
                    consumer.method_39415(colour);
                    // UVs are scaled by u1/v1 and shifted by u2/v2, so texU 0.5 with u1 0.25 and
                    // u2 0.25 maps to 0.375.
                    consumer.method_22913(vertex.texU() * u1 + u2, vertex.texV() * v1 + v2);
                    consumer.method_22922(packedOverlay);
                    consumer.method_60803(packedLight);
                    consumer.method_22914(0.5F, 0.5F, 0.5F);
                });
            }
        } else {
            GeoRenderer.super.createVerticesOfQuad(quad, poseState, normals, buffer, packedLight, packedOverlay, colour, u1, v1, u2, v2);
        }
    }

    public void setupAnimation(AnimatableItem animatable, float partialTick, boolean anim, double animatedTime) {
        this.animating = true;
        this.animationTick = animatedTime;

        boolean isPlayer = animatable instanceof class_742;
        class_742 player = null;
        if (isPlayer) {
            player = (class_742) animatable;
        }

        class_1309 entity;
        if (animatable instanceof class_1309) {
            entity = (class_1309) animatable;
        } else {
            entity = null;
        }

        boolean hasVehicle = isPlayer && player.method_5765() && player.method_5854() != null;
        // Without a living entity, both interpolated values are 0, so headYaw is 0.
        float modelScale = entity == null ? 0.0F : class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        float relativeYaw = entity == null ? 0.0F : class_3532.method_17821(partialTick, entity.field_6259, entity.field_6241);
        float headYaw = relativeYaw - modelScale;
        // When riding a living mount, the difference is wrapped by method_15393 and clamped to
        // ±85, and beyond ±50 a fifth of it is added back. For example, relativeYaw 100 over a
        // mount at 0 clamps to 85, gives modelScale 15 and then 32, and headYaw 68.
        if (hasVehicle && player.method_5854() instanceof class_1309) {
            class_1309 mount = (class_1309) player.method_5854();
            modelScale = class_3532.method_17821(partialTick, mount.field_6220, mount.field_6283);
            headYaw = relativeYaw - modelScale;
            float constrained = class_3532.method_15393(headYaw);
            constrained = class_3532.method_15363(constrained, -85.0F, 85.0F);
            modelScale = relativeYaw - constrained;
            if (constrained * constrained > 2500.0F) {
                modelScale += constrained * 0.2F;
            }

            headYaw = relativeYaw - modelScale;
        }

        float limbSwingAmount = 0.0F;
        float ageInTicks = 0.0F;
        if (isPlayer && !hasVehicle && player.method_5805() && entity != null && entity.method_6109()) {
            ageInTicks *= 3.0F;
        }

        float motionThreshold = getMotionAnimThreshold(animatable);
        float speed = 0.0F;
        if (isPlayer) {
            class_243 deltaMovement = player.method_18798();
            // Java precedence halves only the z part: x 0.2 and z 0.4 give 0.2 + 0.2 = 0.4.
            speed = (float) (Math.abs(deltaMovement.field_1352) + Math.abs(deltaMovement.field_1350) / 2.0D);
        }
        boolean moving = speed >= motionThreshold && limbSwingAmount != 0.0F;
        AnimationState<AnimatableItem> state = new AnimationState(animatable, ageInTicks, limbSwingAmount, partialTick, moving);
        long instanceId = this.getInstanceId(animatable);

        if (isPlayer) {
            float headXRot = class_3532.method_16439(partialTick, player.field_6004, player.method_36455());
            state.setData(DataTickets.ENTITY, player);
            state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(hasVehicle, entity != null && entity.method_6109(), -headYaw, -headXRot));
        }


        // Extra state from the model goes into state before the controller lookup, so
        // handleAnimations sees it in both branches.
        this.modelInfo.addAdditionalStateData(this, instanceId, state::setData);
        AnimatableManager<AnimatableItem> manager = this.getAnimatableInstanceCache().getManagerForId(instanceId);

        PausableAnimationController animationController = (PausableAnimationController) manager.getAnimationControllers().get("controller");
        // Without a controller named controller, nothing is handled this call, even though
        // animating is already set.
        if (animationController == null) return;
        // Live mode stamps the current tick from getTick; fixed mode stamps animatedTime * 20, so
        // 2.0 becomes tick 40.
        if (!anim) {
            state.setData(DataTickets.TICK, this.getTick(null));

            this.modelInfo.handleAnimations(this, instanceId, state, partialTick);
        } else {
            state.setData(DataTickets.TICK, animatedTime * 20);
            // A stopped controller is handled once first. Then the start and update times are
            // reset to 0, the snapshot cache is cleared, and the fixed-tick handleAnimations runs
            // between pause and resume.
            if (animationController.getAnimationState() == AnimationController.State.STOPPED) {
                this.modelInfo.handleAnimations(this, instanceId, state, partialTick);
            }

            manager.startedAt(0);
            manager.updatedAt(0);

            this.getAnimatableInstanceCache().getManagerForId(instanceId).clearSnapshotCache();
            animationController.pause();
            this.modelInfo.handleAnimations(this, instanceId, state, partialTick);
            animationController.resume();
        }

    }

    public boolean shouldPlayAnimsWhileGamePaused() {
        return true;
    }

    public void setRenderState(FeatherTexture textureState) {
        // The render type is rebuilt only when none exists yet or a different texture object
        // arrives, compared by reference; passing the same texture reuses the cached one.
        if (this.renderType == null || this.renderState != textureState) {
            this.renderType = class_1921.method_23578(textureState.getLocation());
        }

        this.renderState = textureState;
    }

    public class_1921 getRenderType() {
        return this.renderType;
    }

    public GeoModel<AnimatableItem> getGeoModel() {
        return this.modelInfo;
    }

    @Override
    public AnimatableItem getAnimatable() {
        return this.animatable;
    }

    public void fireCompileRenderLayersEvent() {

    }

    /**
     * Returns isEnabled as the pre-render result, so the enabled state of the base class decides
     * this hook's answer.
     */
    public boolean firePreRenderEvent(class_4587 poseStack, BakedGeoModel model, class_4597 bufferSource, float partialTick, int packedLight) {
        return this.isEnabled();
    }

    public void firePostRenderEvent(class_4587 poseStack, BakedGeoModel model, class_4597 bufferSource, float partialTick, int packedLight) {

    }

    /**
     * Ignores its argument and always reads the current tick from RenderUtils.
     */
    public double getTick(@Nullable Object animatable) {
        return RenderUtils.getCurrentTick();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * The same metadata gates scaleLayers in actuallyRender and staticLighting in
     * createVerticesOfQuad; it may be null, and both checks treat null as off.
     */
    @Override
    @Nullable
    public HeldItemConfig getModelPart() {
        return this.metadata;
    }

    @Override
    public CosmeticsModel getSettings() {
        return this.modelInfo;
    }

}
