/*
 * Decides which cosmetics get a held-item renderer, and applies the pose transforms for drawing
 * them in first person (renderArm) and in the hand (renderItem). isVisible and getRenderer both
 * key their caches by cosmetic slug and treat CLOAKS as having no renderer. Both render methods
 * return false before touching any pose stack when the model's submitRequest yields null. Every
 * push onto a pose or matrix stack has a matching pop before the method returns true.
 */
package net.selvotro.feather;

import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticItemRenderer extends PlayerModelAdapter<HudRenderer2, MeshCosmeticsModel> {

    private final ServiceFactory<CosmeticsProvider> providerFactory = ServiceFactory.create(CosmeticsProvider.class);

    @Override
    public boolean isVisible(Cosmetic cosmetic) {
        if (cosmetic == null) {
            return false;
        }

        // The result is cached per slug, so the file check below runs once per slug, and a model
        // file added later is not noticed for a slug already cached.
        if (visibilityByName.containsKey(cosmetic.getSlug())) {
            return visibilityByName.get(cosmetic.getSlug());
        }

        if (cosmetic.getIcon() == Cosmetic.CosmeticType.CLOAKS) {
            visibilityByName.put(cosmetic.getSlug(), false);
            return false;
        }

        // Visible only if "<model>.obj" exists under the directory resolved from the cosmetic's
        // icon type, with the slug used when there is no model name. For example, slug "wings"
        // with no model looks for "wings.obj".
        boolean visible = CosmeticsInitializer.resolvePath(cosmetic.getIcon())
                .resolve((cosmetic.getModel() != null ? cosmetic.getModel() : cosmetic.getSlug()) + ".obj")
                .toFile()
                .exists();
        visibilityByName.put(cosmetic.getSlug(), visible);
        return visible;
    }

    @Nullable
    @Override
    public HudRenderer2 getRenderer(Cosmetic cosmetic) {
        if (cosmetic.getIcon() == Cosmetic.CosmeticType.CLOAKS) {
            return null;
        }

        // computeIfAbsent builds one HudRenderer2 per slug on the first request and returns that
        // same instance on every later call.
        return renderersByName.computeIfAbsent(
                cosmetic.getSlug(),
                $ -> new HudRenderer2(cosmetic)
        );
    }

    @Override
    public boolean renderArm(class_742 player, PlayerLayer renderable, float tickDelta, int light, class_4587 matrixStack, class_4597 vertexConsumers, class_1268 hand, float lastEquipProgress, float equipProgress, boolean mirrored) {
        // Returns false for any layer that is not a HudRenderer2 or is not yet ready, so callers
        // can fall back to their own drawing.
        if (!(renderable instanceof HudRenderer2) || !renderable.isReady()) {
            return false;
        }

        MeshCosmeticsModel model = ((HudRenderer2) renderable).getState();
        // The arm path always submits FrameIndices.EMPTY. A null result means the model has
        // nothing to draw, and nothing is pushed.
        if (model.submitRequest(FrameIndices.EMPTY) == null) {
            return false;
        }

        float pi = 3.1415927F;
        // The swing amount is taken from the player only for the hand field_5808; any other hand
        // uses 0, so the swing terms below have no effect for it.
        float swing = hand == class_1268.field_5808 ? player.method_6055(tickDelta) : 0.0F;
        // side is -1 when mirrored, which flips the sign of the x offsets and of the yaw and roll
        // angles that it multiplies.
        float side = mirrored ? -1.0F : 1.0F;
        float equipOffset = 1.0F - class_3532.method_16439(tickDelta, lastEquipProgress, equipProgress);
        float sqrtSwing = class_3532.method_15355(swing);
        float swingX = -0.3F * class_3532.method_15374(sqrtSwing * 3.1415927F);
        float swingY = 0.4F * class_3532.method_15374(sqrtSwing * 2.0F * 3.1415927F);
        float swingZ = -0.4F * class_3532.method_15374(swing * 3.1415927F);
        float swingProgress = class_3532.method_15374(sqrtSwing * 3.1415927F);
        float swingProgressSqr = class_3532.method_15374(swing * swing * 3.1415927F);
        // thinArms is true only when the string returned by that call chain equals "slim". It
        // changes nudgeX below and adds the x-scale step at the end.
        boolean thinArms = player.method_52814().comp_1629().method_15434().equals("slim");

        ErrorGuard.pushPoseStack(matrixStack);
        ErrorGuard.pushMatrix();

        // The -0.025 sits outside the side multiplier, so it shifts x the same way on both sides.
        ErrorGuard.translateDouble(
                side * (swingX + 0.64000005F) - 0.025,
                (swingY + -0.6F + equipOffset * -0.6F) + 0.91,
                swingZ + -0.71999997F
        );

        ErrorGuard.rotateByAngle(identity(side * 45.0F), 0.0F, 1.0F, 0.0F);
        ErrorGuard.rotateByAngle(identity(side * swingProgress * 70.0F), 0.0F, 1.0F, 0.0F);
        ErrorGuard.rotateByAngle(identity(side * swingProgressSqr * -20.0F), 0.0F, 0.0F, 1.0F);
        ErrorGuard.translate(side * -1.0F, 3.6F, 3.5F);
        ErrorGuard.rotateByAngle(identity(side * 120.0F), 0.0F, 0.0F, 1.0F);
        ErrorGuard.rotateByAngle(identity(200.0F), 1.0F, 0.0F, 0.0F);
        ErrorGuard.rotateByAngle(identity(side * -135.0F), 0.0F, 1.0F, 0.0F);
        ErrorGuard.translate(side * 5.6F, 0.0F, 0.0F);
        ErrorGuard.rotateByAngle(identity(side * 185.0F), 0.0F, 0.0F, 1.0F);

        float nudgeX = 0.475F;
        if (thinArms) {
            nudgeX = 0.5F;
        }
        // Worked values: with thinArms false and mirrored false the offset is (-0.625, -1.025,
        // 0.47). With thinArms true and mirrored true it is (0.665, -1.05, 0.44).
        ErrorGuard.translateDouble(
                side * (-nudgeX - 0.15F - (mirrored ? 0.015F : 0.0F)),
                -nudgeX - 0.6 + 0.05000000074505806,
                nudgeX - (thinArms ? 0.01F : 0.0F) - (mirrored ? 0.05 : 0.005)
        );
        ErrorGuard.scaleXYZ(0.0625F, 0.0625F, 0.0625F);

        // Translating by 5, scaling x by 0.8 and translating back scales x around x = 5 (x = -5
        // when mirrored) rather than around the origin.
        if (thinArms) {
            ErrorGuard.translate(5.0F * (mirrored ? -1.0F : 1.0F), 0.0F, 0.0F);
            ErrorGuard.scaleXYZ(0.8F, 1.0F, 1.0F);
            ErrorGuard.translate(-5.0F * (mirrored ? -1.0F : 1.0F), 0.0F, 0.0F);
        }

        ErrorGuard.popMatrix();
        ErrorGuard.popPoseStack();

        return true;
    }

    private float identity(final float toIdentity) {
        return toIdentity;
    }

    @Override
    public boolean renderItem(
            PlayerLayer renderable,
            PlayerCloakAccess entity,
            class_4587 matrices,
            class_804 itemModelManager,
            @NotNull class_4597 vertexConsumers,
            class_811 renderMode,
            boolean leftHanded,
            int light,
            @Nullable TextureKey textureKey
    ) {
        // The cast requires renderable to be a HudRenderer2; any other type throws
        // ClassCastException. The frame indices come from textureKey when one is given and are
        // FrameIndices.EMPTY otherwise.
        MeshCosmeticsModel model = ((HudRenderer2) renderable).getState();
        if (model.submitRequest(textureKey != null ? textureKey.frameIndices : FrameIndices.EMPTY) == null) {
            return false;
        }

        ErrorGuard.pushPoseStack(matrices);

        boolean leftHand = this.isLeftHand(renderMode);
        // Paired with method_22909 below. The scale and translate calls between them change only
        // this pushed entry of matrices.
        matrices.method_22903();
        itemModelManager.method_23075(leftHanded, matrices.method_23760());
        matrices.method_22905(-1.0f, 1.0f, -1.0f);
        matrices.method_22904(0.0, -0.635, 0.0);

        ErrorGuard.pushMatrix();
        ErrorGuard.translate(0.0F, pixelsToUnits(10.0F), pixelsToUnits(-1.0F));

        // Bone overrides apply only when metadata and its bone list exist and the entity is a
        // class_742. Null entries, and entries whose appliesTo returns false, are skipped. Each
        // remaining entry applies its translate and then its rotations in x, y, z order, and the
        // entries build on one another in list order.
        if (model.metadata != null && model.metadata.bones != null && entity instanceof class_742 clientPlayer) {
            for (BoneOverride boneOverride : model.metadata.bones) {
                if (boneOverride == null) {
                    continue;
                }

                if (!boneOverride.appliesTo(clientPlayer)) {
                    continue;
                }

                if (boneOverride.translate != null) {
                    ErrorGuard.translate(
                            boneOverride.translate.x,
                            boneOverride.translate.y,
                            boneOverride.translate.z
                    );
                }

                if (boneOverride.rotate != null) {
                    ErrorGuard.rotateByAngle(identity(boneOverride.rotate.x), 1.0F, 0.0F, 0.0F);
                    ErrorGuard.rotateByAngle(identity(boneOverride.rotate.y), 0.0F, 1.0F, 0.0F);
                    ErrorGuard.rotateByAngle(identity(boneOverride.rotate.z), 0.0F, 0.0F, 1.0F);
                }
            }
        }

        // The sign of the x rotation follows isLeftHand, so the two render modes it matches get
        // -90 while all others get 90.
        ErrorGuard.rotateByAngle(identity(90.0F * (leftHand ? -1.0f : 1.0f)), 1.0F, 0.0F, 0.0F);
        ErrorGuard.rotateByAngle(identity(0.0F), 0.0F, 1.0F, 0.0F);
        ErrorGuard.rotateByAngle(identity(-90.0F), 0.0F, 0.0F, 1.0F);
        ErrorGuard.translate(-pixelsToUnits(10.0F), -pixelsToUnits(16.0F), 0.0F);
        ErrorGuard.scaleXYZ(0.0625F, 0.0625F, 0.0625F);
        ErrorGuard.popMatrix();

        matrices.method_22909();

        ErrorGuard.popPoseStack();

        return true;
    }

    /**
     * Divides by 16. For example, 10 pixels gives 0.625 units, 16 gives 1.0 and -1 gives -0.0625.
     */
    private static float pixelsToUnits(float f) {
        return f / 32.0F * 2.0F;
    }

    /**
     * Only the two class_811 constants field_4321 and field_4322 count as left-hand here; every
     * other mode is treated as right-hand.
     */
    private boolean isLeftHand(class_811 renderMode) {
        return renderMode == class_811.field_4321 || renderMode == class_811.field_4322;
    }
}
