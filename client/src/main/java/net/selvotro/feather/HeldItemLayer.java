/*
 * Draws a shield in the preview player's hand. It fetches a transform for a fresh item stack and
 * moves the pose stack to the hand through the model. It then applies fixed rotations and an
 * offset and passes everything to CosmeticsRenderManager.renderShield. The pose is pushed before
 * this work and popped after, so later layers get the stack back as it was.
 */
package net.selvotro.feather;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3881;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.jetbrains.annotations.NotNull;

public class HeldItemLayer extends AnimatableLayer {
    public HeldItemLayer() {
    }

    @Override
    public void render(PlayerExtension player, @NotNull class_4587 poseStack, @NotNull class_4597 bufferSource, int packedLight, float partialTick) {
        // The unchecked cast means this layer works only for PreviewPlayer instances. Any other
        // PlayerExtension throws ClassCastException.
        PreviewPlayer previewPlayer = (PreviewPlayer) player;
        class_1799 stack = new class_1799(class_1802.field_8255);
        class_804 transform = ((ItemTransformProvider) class_310.method_1551().method_1480()).feather$getTransform(
            stack,
            class_811.field_4320,
            null,
            null,
            0
        );
        // Must be matched by the pop at the end of the method, or the caller's pose stack stays
        // one level deeper.
        poseStack.method_22903();

        // Failures while moving to the hand go to Assert.fail instead of being rethrown from this
        // block.
        try {
            ((class_3881) previewPlayer.model).method_2803(null, class_1306.field_6183, poseStack);
        } catch (Throwable ex) {
            Assert.fail("Caught an exception when translating to hand: {}", ex);
        }

        // Order matters. First comes -90 degrees about field_40714, then 180 degrees about
        // field_40716. The translate of 0.0625, 0.125, -0.625 is then applied in the rotated
        // frame.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        poseStack.method_46416(0.0625F, 0.125F, -0.625F);
        CosmeticsRenderManager.INSTANCE.renderShield(
            previewPlayer,
            poseStack,
            transform,
            bufferSource,
            class_811.field_4320,
            false,
            15728880
        );
        poseStack.method_22909();
    }
}
