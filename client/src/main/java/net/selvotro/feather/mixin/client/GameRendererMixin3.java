/*
 * Runs server-chosen post-processing chains each time class_757.method_3192 finishes its
 * class_761.method_3254 call. The list of identifiers comes from PostEffectManager, fetched
 * through GuiceServices. For each identifier, the shader manager from field_4015.method_62887 is
 * asked for a chain with class_9960.field_53902. Identifiers with no chain are skipped. Each chain
 * found is applied to the main render target with field_53066. A chain that throws is logged and
 * passed to removeActiveEffect, and the loop then goes on to the next identifier.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.feather.PostEffectManager;
import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_10151;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9920;
import net.minecraft.class_9960;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class GameRendererMixin3 {

    @Unique
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ServerPostEffects");

    @Shadow
    @Final
    private class_310 field_4015;
    @Shadow
    @Final
    private class_9920 field_53066;

    @Inject(
        method = "method_3192",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_761;method_3254()V",
            shift = At.Shift.AFTER
        )
    )
    private void applyPostEffects(CallbackInfo ci) {
        PostEffectManager handler = GuiceServices.getInstance(PostEffectManager.class);
        List<class_2960> effects = handler.getActiveEffects();
        // When no effects are active, the shader manager is never looked up.
        if (effects.isEmpty()) {
            return;
        }

        class_10151 shaderManager = field_4015.method_62887();
        for (class_2960 effect : effects) {
            class_279 postChain = shaderManager.method_62941(
                effect,
                class_9960.field_53902
            );
            // A null chain is skipped without logging and is not removed here, so it is looked up
            // again on the next call.
            if (postChain == null) {
                continue;
            }

            // Catching Exception means one failing chain does not abort the remaining effects or
            // the rest of method_3192.
            try {
                postChain.method_1258(
                    MinecraftHelper.getMainRenderTarget(),
                    field_53066
                );
            } catch (Exception exception) {
                LOGGER.error("Server post effect {} failed, removing it", effect, exception);
                handler.removeActiveEffect(effect);
            }
        }
    }

}
