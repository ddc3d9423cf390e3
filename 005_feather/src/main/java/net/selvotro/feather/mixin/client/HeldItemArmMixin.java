/*
 * Draws an arm through ArmRenderHelper inside class_759.renderArmWithItem, just before its
 * renderPlayerArm call, whenever HeldItemSettings is enabled. The handler does not cancel, so the
 * vanilla renderPlayerArm call still runs afterwards. It passes two shadowed floats from class_759
 * together with the player, the pose stack, the light value and the resolved hand.
 */
package net.selvotro.feather.mixin.client;

import com.google.common.base.MoreObjects;

import net.selvotro.feather.ArmRenderHelper;
import net.selvotro.feather.HeldItemSettings;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class HeldItemArmMixin {

    @Unique
    private static final LazyInstance<HeldItemSettings> armFeature = LazyInstance.of(HeldItemSettings.class);

    @Shadow
    private float field_4053;

    @Shadow
    private float field_4043;

    @Inject(
            method = "renderArmWithItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderPlayerArm(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IFFLnet/minecraft/world/entity/HumanoidArm;)V")
    )
    private void onRenderArmWithItem(class_742 abstractClientPlayer, float f, float g, class_1268 interactionHand, float h, class_1799 itemStack, float i, class_4587 poseStack, class_4597 multiBufferSource, int j, CallbackInfo ci) {
        // The settings are read on every call, so toggling the setting takes effect on the next
        // render.
        if (!armFeature.get().getSettings().enabled) return;

        boolean leftHanded = abstractClientPlayer.method_6068() == class_1306.field_6182;
        // Uses field_6266 when it is set and falls back to class_1268.field_5808 when it is null.
        class_1268 hand = MoreObjects.firstNonNull(abstractClientPlayer.field_6266, class_1268.field_5808);
        // The cast assumes the buffer passed in is a class_4597.class_4598; any other
        // implementation makes it throw ClassCastException.
        ArmRenderHelper.INSTANCE.renderArm(abstractClientPlayer, f, j, poseStack, (class_4597.class_4598) multiBufferSource, hand, this.field_4053, this.field_4043, leftHanded);
    }
}
