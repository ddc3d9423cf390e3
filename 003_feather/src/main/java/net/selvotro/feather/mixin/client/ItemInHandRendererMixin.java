/*
 * Injects at the head of the hand-and-item render with permission to cancel it, and fetches the
 * zoom module from a static provider.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ZoomModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class ItemInHandRendererMixin {

    /**
     * Looked up once through ComponentRegistry2.lookup; provide() is then called on every render.
     */
    @Unique
    private static final Provider2<ZoomModule> handItemFeature = ComponentRegistry2.lookup(ZoomModule.class);

    /**
     * cancellable = true lets this hook stop the hand render, but the body as shown only fetches
     * the module and returns without cancelling, so vanilla rendering continues.
     */
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void onRenderHandsWithItems(float deltaTick, class_4587 poseStack,
                                        class_11659 submitNodeCollector,
                                        class_746 player, int light, CallbackInfo ci) {
        ZoomModule h = handItemFeature.provide();
    }
}
