/*
 * Changes what the framerate limit getter returns. A configured limit overrides it outright;
 * otherwise the game's own code runs with its built-in 60 replaced by 120.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Provider2;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9919.class)
public class FramerateMixin {

    @Unique
    private static final Provider2<ModuleConfig> framerateConfig = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    @Inject(method = "getFramerateLimit", at = @At("HEAD"), cancellable = true)
    private void onGetFramerateLimit(CallbackInfoReturnable<Integer> cir) {
        // Without a config the getter runs its own body, still with the constant below swapped.
        if (framerateConfig.provide() == null) {
            return;
        }

        int framerateLimit = framerateConfig.provide().getFramerateLimit();
        // -1 means no override; any other value is returned at once and the original body is
        // skipped.
        if (framerateLimit != -1) {
            cir.setReturnValue(framerateLimit);
        }
    }

    /**
     * Only reached when the head hook set no return value; every literal 60 in the getter becomes
     * 120.
     */
    @ModifyConstant(method = "getFramerateLimit()I", constant = @Constant(intValue = 60))
    private int modifyFramerateCap(int original) {
        return 120;
    }

}
