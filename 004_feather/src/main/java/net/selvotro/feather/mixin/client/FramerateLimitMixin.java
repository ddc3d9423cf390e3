/*
 * Makes getFramerateLimit on class_9919 return the CoreModule's FPS limit when one is set.
 * Otherwise the method runs normally, with its literal 60 raised to 120.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9919.class)
public class FramerateLimitMixin {

    @Unique
    private static final LazyInstance<CoreModule> framerateHolder = LazyInstance.of(CoreModule.class);

    /**
     * Cancels at the head when CoreModule is available and getFpsLimit is not -1; for example, a
     * limit of 144 makes the method return 144 without running its body. The value -1 means no
     * override, so the original code runs.
     */
    @Inject(
            method = "getFramerateLimit",
            at = @At(value = "HEAD"),
            cancellable = true
    )
    private void onGetFramerateLimit(final CallbackInfoReturnable<Integer> cir) {
        if (framerateHolder.get() == null) return;
        int toggleData = framerateHolder.get().getFpsLimit();
        if (toggleData == -1) return;
        cir.setReturnValue(toggleData);
    }

    /**
     * Only takes effect when the head injection left the return value unset, because otherwise the
     * body never runs.
     */
    @ModifyConstant(
            method = "getFramerateLimit()I",
            constant = @Constant(intValue = 60)
    )
    private int modifyFramerateConstant(int constant) {
        return 120;
    }
}
