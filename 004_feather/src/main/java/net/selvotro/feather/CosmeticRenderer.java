/*
 * Renders a cosmetic's GeckoLib model on a player, drawing one frame of its animation atlas at a
 * time. render copies the player's pose onto each anchor bone, then renderAtlasFrame picks the
 * atlas texture and UV region for the current frame, binds it through setModelData and calls
 * defaultRender. actuallyRender and createVerticesOfQuad are the GeckoLib hooks that draw the
 * bones and their vertices. actuallyRender advances the animation through updateAnimation and
 * changes bone scale and position only for the duration of each bone's draw, restoring them
 * afterwards because the baked bones persist between frames. tickOverride and currentTick carry a
 * fixed tick from an updateAnimation call into the next non-re-render pass.
 */
package net.selvotro.feather;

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
import net.minecraft.class_12249;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class CosmeticRenderer extends CosmeticsModelController implements PlayerLayer, GeoRenderer<CosmeticAnimatable> {
    private CosmeticAnimatable animatable; // Animatable currently being rendered
    /**
     * Texture last bound by setModelData; compared by identity to decide whether renderType must
     * be rebuilt.
     */
    private ManagedTexture modelData;
    /**
     * Render type built from modelData's location; stays null until the first setModelData call.
     */
    private class_1921 renderType;
    /**
     * Set by every updateAnimation call and cleared in actuallyRender after its own update, so an
     * outside call to updateAnimation makes the next non-re-render pass replay at currentTick
     * instead of the live tick.
     */
    private boolean tickOverride;
    /**
     * Tick stored by the last updateAnimation call; multiplied by 20 when it is used as the
     * animation tick.
     */
    private double currentTick;

    public CosmeticRenderer(Cosmetic cosmetic) {
        super(new CosmeticGeoModel(cosmetic));
    }

    public void renderAtlasFrame(CosmeticAnimatable set, AnimationAtlas atlas, class_4587 poseStack, class_4597 queue, float yaw, float partialTick, int packedLight) {
        TextureGrid layout = atlas.getLayout();

        // Pick the texture holding the current frame and the frame's UV region inside it
        int currentIndex = atlas.getCurrentFrame();
        // With 16 frames per texture, 4 columns and scales of 0.25, frame 24 lives in texture 24 /
        // 16 = 1, at column 24 % 4 = 0 and row (24 % 16) / 4 = 2, giving uOffset 0 and vOffset
        // 0.5.
        ManagedTexture frame = atlas.getFrame(currentIndex / layout.framesPerTexture);

        float uLength = layout.uScale;
        float vLength = layout.vScale;
        float uOffset = ((currentIndex % layout.columns) * layout.uScale);
        float vOffset = ((currentIndex % layout.framesPerTexture) / layout.columns * layout.vScale);

        // Must run before defaultRender, which reads the renderType field set here.
        this.setModelData(frame);

        // The four trailing values are the frame's UV scale and offset inside the chosen texture.
        this.defaultRender(poseStack, set, queue, this.renderType, queue.method_73477(this.renderType), yaw, partialTick, packedLight, uLength, vLength, uOffset, vOffset);
    }

    @Override
    public void render(AnimatablePlayerState state, TextureKey key, @NotNull CosmeticAnimatable animatable, @Nullable class_742 targetEntity, @NotNull class_4587 matrixStackIn, @NotNull class_4597 packedLightIn, int partialTicks, float bufferIn) {
        AnimationAtlas atlas = this.br.getAnimationAtlas(key.frameIndices);
        // A missing atlas means nothing is drawn this frame; the pose stack is only pushed after
        // this check, so the early return leaves it balanced.
        if (atlas == null) return;
        // Each push and transform here is undone in reverse after drawing; scaling by -1 twice
        // restores the signs before the translate back and the pop.
        ErrorGuard.pushPoseStack(matrixStackIn);
        ErrorGuard.translateDouble(0, 1.5F, 0);
        ErrorGuard.scaleXYZ(-1.0F, -1.0F, 1.0F);
        this.br.getBakedModel(this.br.getModelSlug());
        ErrorGuard.pushMatrix();
        // Check each part
        for (PlayerModelAnchor part : this.br.getParts()) {
            if (part != null) {
                String identifier = part.getBoneIdentifier();
                if (identifier != null) {
                    Optional<GeoBone> boneOpt = this.br.getBone(identifier);
                    if (!boneOpt.isEmpty()) {
                        GeoBone bone = boneOpt.get();
                        // Apply pose
                        BonePoseApplier.applyBonePose(part, bone, state);
                        BonePoseApplier.adjustForHeldItem(part, bone, targetEntity);
                    }
                }
            }
        }

        this.renderAtlasFrame(animatable, atlas, matrixStackIn, packedLightIn, 0.0F, bufferIn, partialTicks);
        ErrorGuard.popMatrix();

        ErrorGuard.scaleXYZ(-1.0F, -1.0F, 1.0F);
        ErrorGuard.translateDouble(0, -1.5010000467300415F, 0);
        ErrorGuard.popPoseStack();
    }

    @Override
    public void actuallyRender(class_4587 poseStack, CosmeticAnimatable animatable, BakedGeoModel drawnModel, class_1921 renderType, class_4597 contextBufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour, float alpha, float aFloat, float bFloat, float fFloat) {
        // Pushed here and popped at the end, so the pose offset and the 0.01 lift below don't
        // carry over to later draws.
        poseStack.method_22903();

        this.animatable = animatable;
        boolean player = this.animatable instanceof class_742;
        class_742 abstractClientPlayerEntity = player ? (class_742) this.animatable : null;
        class_1309 livingEntity = this.animatable instanceof class_1309 ? (class_1309) this.animatable : null;
        // Only for a player in pose field_18078 with a known facing direction: the model is moved
        // against that direction by the value method_18381 gives for pose field_18076, minus 0.1.
        if (player && abstractClientPlayerEntity.method_18376() == class_4050.field_18078 && livingEntity != null) {
            class_2350 direction = livingEntity.method_18401();
            if (direction != null) {
                float v = livingEntity.method_18381(class_4050.field_18076) - 0.1F;
                poseStack.method_46416(-direction.method_10148() * v, 0.0F, -direction.method_10165() * v);
            }
        }
        // Re-render passes reuse the animation already computed for this frame.
        if (!isReRender) {
            if (!this.tickOverride) {
                this.updateAnimation(this.animatable, partialTick, false, 0);
            } else {
                this.updateAnimation(this.animatable, partialTick, true, this.currentTick);
            }
        }

        // Cleared after the update so a stored tick is applied to a single pass only.
        this.tickOverride = false;
        poseStack.method_46416(0, 0.01f, 0);
        boolean isSlimArm = this.animatable instanceof PlayerCloakAccess && ((PlayerCloakAccess) this.animatable).feather$isSlimSkin();
        float size = 1.025f;
        // Bones are changed in place and every change is reverted after renderRecursively in
        // reverse order, which matters because the 1.025 multiply and the 0.2 subtract don't
        // commute. For a slim left arm with scaleX 1.0: 1.0 × 1.025 = 1.025, minus 0.2 = 0.825
        // while drawn, plus 0.2 = 1.025, divided by 1.025 = 1.0.
        for (GeoBone bone : drawnModel.topLevelBones()) {
            if (this.meta != null && this.meta.scaleLayers) {
                bone.setScaleX(bone.getScaleX() * size);
                bone.setScaleY(bone.getScaleY() * size);
                bone.setScaleZ(bone.getScaleZ() * size);
            }
            if (player) {
                // applyBoneOverrides and revertBoneOverrides bracket the draw of each top-level
                // bone in the same way.
                this.applyBoneOverrides(bone, abstractClientPlayerEntity);
            }
            // Narrow and shift the arm anchors for slim skins
            boolean isLeftArm = bone.getName().equals("anchor_leftarm");
            boolean isRightArm = bone.getName().equals("anchor_rightarm");
            float correctShift = 0.4f;
            float amountToShrink = 0.2f;
            if (isSlimArm && (isLeftArm || isRightArm)) {
                bone.setScaleX(bone.getScaleX() - amountToShrink);
                bone.setPosY(bone.getPosY() - correctShift);
            }

            // Render the bone normally
            this.renderRecursively(poseStack, this.animatable, bone, renderType, contextBufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour, alpha, aFloat, bFloat, fFloat);
            if (isSlimArm && (isLeftArm || isRightArm)) {
                // Restore the arm anchor
                bone.setScaleX(bone.getScaleX() + amountToShrink);
                bone.setPosY(bone.getPosY() + correctShift);
            }
            if (this.meta != null) {
                if (this.meta.scaleLayers) {
                    bone.setScaleX(bone.getScaleX() / size);
                    bone.setScaleY(bone.getScaleY() / size);
                    bone.setScaleZ(bone.getScaleZ() / size);
                }
            }
            if (player) {
                this.revertBoneOverrides(bone, abstractClientPlayerEntity);
            }
        }
        poseStack.method_22909();
    }

    @Override
    public void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normalVector, class_4588 vertexConsumer, int packedLight, int packedOverlay, int colour, float texU, float texV, float u1, float v1) {
        // With staticLighting, each vertex is transformed by the pose matrix alone, and
        // normalVector is ignored in favour of the same 0.5, 0.5, 0.5 triple for every vertex.
        if (this.meta != null && this.meta.staticLighting) {
            for (GeoVertex vertex : quad.vertices()) {
                Vector3f position = vertex.position();
                Vector4f vector4f = poseState.transform(new Vector4f(position.x(), position.y(), position.z(), 1.0F));
                VertexBuilder.EmitHelper.emitWith(vertexConsumer, vector4f.x(), vector4f.y(), vector4f.z(), (quadVertex) -> {
                    quadVertex.method_39415(colour);
                    // Model UVs are scaled, then offset: u 0.5 with texU 0.25 and u1 0.5 gives
                    // 0.625.
                    quadVertex.method_22913(vertex.texU() * texU + u1, vertex.texV() * texV + v1);
                    quadVertex.method_22922(packedOverlay);
                    quadVertex.method_60803(packedLight);
                    quadVertex.method_22914(0.5f, 0.5f, 0.5f);
                });
            }
        } else {
            // JOML's normalize works in place, so the caller's vector is normalized as well.
            GeoRenderer.super.createVerticesOfQuad(quad, poseState, normalVector.normalize(), vertexConsumer, packedLight, packedOverlay, colour, texU, texV, u1, v1);
        }
    }

    /**
     * Builds an AnimationState for the animatable and runs the model's animation handling on it;
     * with override, the animation is evaluated at currentTick rather than at the live tick.
     */
    public void updateAnimation(CosmeticAnimatable animatable, float partialTick, boolean override, double currentTick) {
        this.tickOverride = true;
        this.currentTick = currentTick;
        boolean player = animatable instanceof class_742;
        class_742 abstractClientPlayerEntity = null;
        if (player) {
            abstractClientPlayerEntity = (class_742) animatable;
        }

        class_1309 livingEntity = animatable instanceof class_1309 ? (class_1309) animatable : null;
        // Both values are 0 for animatables that aren't living entities, which makes h 0.
        float f = livingEntity == null ? 0.0F : class_3532.method_17821(partialTick, livingEntity.field_6220, livingEntity.field_6283);
        float g = livingEntity == null ? 0.0F : class_3532.method_17821(partialTick, livingEntity.field_6259, livingEntity.field_6241);
        float h = g - f;
        boolean bl = player && abstractClientPlayerEntity.method_5765() && abstractClientPlayerEntity.method_5854() != null;
        // When riding a living entity, the gap between g and the mount's interpolated value is
        // wrapped, clamped to ±85 and used to rebuild f; beyond 50 in magnitude (l² > 2500) a
        // fifth of it is added back. Example: l = 60 gives f = g - 60 + 12, so h = 48.
        if (bl && abstractClientPlayerEntity.method_5854() instanceof class_1309 livingEntity2) {
            float l = class_3532.method_15363(class_3532.method_15393(g - class_3532.method_17821(partialTick, livingEntity2.field_6220, livingEntity2.field_6283)), -85.0F, 85.0F);
            f = g - l;
            if (l * l > 2500.0F) {
                f += l * 0.2F;
            }
            h = g - f;
        }

        float i = 0, o = 0;
        if (player && !bl && abstractClientPlayerEntity.method_5805() && livingEntity != null && livingEntity.method_6109()) {
            i *= 3F;
        }

        float motionScale = getMotionAnimThreshold(animatable);

        // Calculate movement speed (for walking/running detection)
        float movementSpeed = 0.0f;
        if (player) {
            class_243 velocity = abstractClientPlayerEntity.method_18798();
            // The division binds only to the z term: velocity x 0.2 and z 0.1 give 0.2 + 0.05 =
            // 0.25.
            movementSpeed = (float) (Math.abs(velocity.field_1352) + Math.abs(velocity.field_1350) / 2.0);
        }
        AnimationState<CosmeticAnimatable> model = new AnimationState<>(animatable, i, o, partialTick, movementSpeed >= motionScale && o != 0);
        long instanceId = getInstanceId(animatable);

        if (player) {
            // Interpolated between the previous and current value; EntityModelData receives this
            // and h, both negated.
            float xRot = class_3532.method_16439(partialTick, abstractClientPlayerEntity.field_6004, abstractClientPlayerEntity.method_36455());

            model.setData(DataTickets.ENTITY, abstractClientPlayerEntity);
            model.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(bl, livingEntity != null && livingEntity.method_6109(), -h, -xRot));
        }
        // Model-specific data is added after the entity tickets, so handleAnimations sees both.
        this.br.addAdditionalStateData(this, instanceId, model::setData);

        AnimatableManager<CosmeticAnimatable> animatableManager = this.getAnimatableInstanceCache().getManagerForId(instanceId);

        // The cast requires the manager's "controller" entry to be a PausableAnimationController;
        // if the entry is missing, the update ends before any tick is set.
        CosmeticsModelController.PausableAnimationController controller =
                (CosmeticsModelController.PausableAnimationController) animatableManager.getAnimationControllers().get("controller");

        if (controller == null) {
            return;
        }

        if (!override) {
            // The live path uses RenderUtils' current tick.
            model.setData(DataTickets.TICK, this.getTick(null));
            this.br.handleAnimations(this, instanceId, model, partialTick);
        } else {
            // Example: currentTick 1.5 becomes tick 30.
            model.setData(DataTickets.TICK, currentTick * 20);
            // A stopped controller is run once first to start it.
            if (controller.getAnimationState() == AnimationController.State.STOPPED) {
                this.br.handleAnimations(this, instanceId, model, partialTick);
            }
            // Start and update times are zeroed and cached snapshots dropped, then the controller
            // is paused around one handleAnimations call and resumed, so this pass is evaluated at
            // the fixed tick.
            animatableManager.startedAt(0);
            animatableManager.updatedAt(0);
            this.getAnimatableInstanceCache().getManagerForId(instanceId).clearSnapshotCache();
            controller.pause();
            this.br.handleAnimations(this, instanceId, model, partialTick);
            controller.resume();
        }
    }

    public boolean shouldPlayAnimsWhileGamePaused() {
        return true;
    }

    public void setModelData(ManagedTexture managedTexture) {
        // The render type is rebuilt only on the first call or for a different texture instance;
        // passing the same ManagedTexture again keeps the cached one.
        if (this.renderType == null || this.modelData != managedTexture) {
            this.renderType = class_12249.method_75994(managedTexture.getLocation());
        }
        this.modelData = managedTexture;
    }

    public class_1921 getRenderType() {
        return this.renderType;
    }

    public GeoModel<CosmeticAnimatable> getGeoModel() {
        return this.br;
    }


    @Override
    public CosmeticAnimatable getAnimatable() {
        return this.animatable;
    }

    public void fireCompileRenderLayersEvent() {

    }

    /**
     * Drawing goes ahead only when isReady reports true.
     */
    public boolean firePreRenderEvent(class_4587 poseStack, BakedGeoModel model, class_4597 bufferSource, float partialTick, int packedLight) {
        return this.isReady();
    }

    public void firePostRenderEvent(class_4587 poseStack, BakedGeoModel model, class_4597 bufferSource, float partialTick, int packedLight) {

    }

    /**
     * The argument is ignored; every animatable shares the global tick.
     */
    public double getTick(@Nullable Object animatable) {
        return RenderUtils.getCurrentTick();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    public @Nullable PoseConfig getLayer() {
        return this.meta;
    }

    @Override
    public CosmeticGeoModel getState() {
        return this.br;
    }

}
