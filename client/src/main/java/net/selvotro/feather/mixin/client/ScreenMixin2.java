/*
 * Turns three points in class_437 into events. The end of method_48640 fires
 * REPOSITION_SCREEN_EVENT. The start of method_25419 fires ScreenCloseListener.EVENT with a flag
 * for inventory screens. The start of the static method_25408 stores the item stack in
 * TooltipRenderCallback.CachedStack.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ScreenCloseListener;
import net.selvotro.feather.ScreenEvents2;
import net.selvotro.feather.TooltipRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_481;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_437.class)
public abstract class ScreenMixin2 {

    @Shadow public int field_22790;

    @Shadow public int field_22789;

    @Inject(
            method = "method_48640",
            at = @At("TAIL")
    )
    private void feather$onReposition(CallbackInfo ci) {
        // Injected at TAIL, so listeners see the screen only after method_48640 has done its own
        // work.
        ScreenEvents2.REPOSITION_SCREEN_EVENT.invoker().repositionScreen((class_437) (Object) this);
    }

    /**
     * Injected at HEAD, so listeners run before any of method_25419's own closing steps.
     */
    @Inject(method = "method_25419", at = @At("HEAD"))
    public void feather$onClose(CallbackInfo ci) {
        class_437 screen = (class_437) (Object) this;
        // True only for instances of class_481 or class_490, including their subclasses. Every
        // other screen is reported with false.
        boolean isInventory = screen instanceof class_481 || screen instanceof class_490;
        ScreenCloseListener.EVENT.invoker().closeScreen((class_437) (Object) this, isInventory);
    }

    @Inject(method = "method_25408", at = @At(value = "HEAD"))
    private static void feather$cacheTooltipStack(class_310 client, class_1799 stack, CallbackInfoReturnable<List<class_2561>> cir) {
        // The stack is stored at HEAD, so it is in place before the rest of method_25408 runs.
        TooltipRenderCallback.CachedStack.setCachedStack(stack);
    }

}
