/*
 * Routes the renderer map lookups in the two targeted class_824 methods through RendererCache
 * instead of calling Map.get directly. It also calls RendererCache.forgetRenderers with
 * class_7923.field_41181 once method_14491 finishes, so both hooks act on the same RendererCache
 * state.
 */
package net.selvotro.feather.mixin.client;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.Map;

import net.selvotro.feather.RendererCache;
import net.minecraft.class_3300;
import net.minecraft.class_7923;
import net.minecraft.class_824;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ProfileDisable
@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {

    /**
     * require = 0 lets the mixin load even when neither target method or Map.get call matches, and
     * in that case lookups stay unredirected.
     */
    @Redirect(method = {"method_3550(Lnet/minecraft/class_2586;)Lnet/minecraft/class_827;","method_74349(Lnet/minecraft/class_11954;)Lnet/minecraft/class_827;"}, at = @At(value = "INVOKE", target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;"), require = 0)
    @Nullable
    private Object feather$getRenderer(Map<?, ?> renderers, @Nullable Object type) {
        // The map and key that Map.get would have received are passed on unchanged, and null may
        // come back just as from the original get.
        return RendererCache.getRenderer(renderers, type);
    }

    @Inject(method = "method_14491", at = @At("TAIL"))
    private void feather$onReload(class_3300 resourceManager, CallbackInfo ci) {
        // Injected at TAIL, so the cache is cleared only after the whole reload body has run.
        RendererCache.forgetRenderers(class_7923.field_41181);
    }

}
