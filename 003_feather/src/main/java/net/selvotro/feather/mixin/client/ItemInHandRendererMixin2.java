/*
 * When the view-model setting is on, calls CloakFeatureRenderer.renderHeldItem with the current
 * pose stack just before each renderPlayerArm call inside renderArmWithItem. Nothing is cancelled,
 * so the vanilla arm draw still follows.
 */
package net.selvotro.feather.mixin.client;

import com.google.common.base.MoreObjects;

import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.CosmeticModule;
import net.selvotro.feather.CloakFeatureRenderer;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class ItemInHandRendererMixin2 {

    @Unique
    private static final Provider2<CosmeticModule> viewModelHandle = ComponentRegistry2.lazyProvider(CosmeticModule.class);
    @Unique
    private static final Provider<CloakFeatureRenderer> viewModelRenderer = GlobalInjector.getProvider(CloakFeatureRenderer.class);

    @Shadow
    private float field_4053;
    @Shadow
    private float field_4043;

    @Inject(method = "renderArmWithItem",
            at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderPlayerArm(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;IFFLnet/minecraft/world/entity/HumanoidArm;)V"
    ))
    private void onRenderArmWithItem(class_742 player, float delta, float pitch, class_1268 interactionHand, float equipProgress, class_1799 itemStack, float swingProgress, class_4587 poseStack, class_11659 bufferSource, int i, CallbackInfo ci) {
        // The config is read on every call, so toggling viewModelEnabled takes effect on the next
        // frame.
        if (!viewModelHandle.provide().getConfig().viewModelEnabled) return;

        CloakFeatureRenderer renderer = viewModelRenderer.get();

        // bl2 is true when method_6068 returns field_6182. The hand passed along falls back to
        // field_5808 when field_6266 is null, and both shadowed floats are forwarded unchanged.
        boolean bl2 = player.method_6068() == class_1306.field_6182;
        renderer.renderHeldItem(player, delta, i, poseStack, null, MoreObjects.firstNonNull(player.field_6266, class_1268.field_5808), field_4053, field_4043, bl2);
    }
}
