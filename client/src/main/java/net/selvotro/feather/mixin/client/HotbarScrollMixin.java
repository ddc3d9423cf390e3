/*
 * When CoreModule's disableHotbarLooping is set, method_61972's result is replaced with a slot
 * that stops at the ends, and the original does not run.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_9928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9928.class)
public class HotbarScrollMixin {

    @Unique
    private static final ValueHolder<CoreModule> hotbarConfig = ModuleRegistry2.lazy(CoreModule.class);

    @Inject(method = "method_61972", at = @At("HEAD"), cancellable = true)
    private static void clampScrollSelection(final double f, final int i, final int j, final CallbackInfoReturnable<Integer> cir) {
        if (!hotbarConfig.getValue().getConfig().disableHotbarLooping) {
            return;
        }
        // Moves one step against the sign of f and clamps to 0..8. For example, i = 8 with f = -1
        // gives 9, clamped to 8; i = 0 with f = 2.5 gives -1, clamped to 0; f = 0 returns i. j is
        // not used.
        int k = i - (int)Math.signum(f);
        if (k < 0) {
            k = 0;
        }
        if (k >= 9) {
            k = 8;
        }
        cir.setReturnValue(k);
    }
}
