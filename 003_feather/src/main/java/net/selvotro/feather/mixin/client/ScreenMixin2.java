/*
 * Sends screen events to listeners: a reposition event after a screen lays out its elements, a
 * close event at the start of onClose, and the item stack whose tooltip is being built.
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

    /**
     * Runs at TAIL, so listeners see the elements already repositioned.
     */
    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void onRepositionElements(CallbackInfo ci) {
        ScreenEvents2.repositionScreenEvent.getInstance().repositionScreen((class_437) (Object) this);
    }

    @Inject(method = "onClose", at = @At("HEAD"))
    public void onScreenClose(CallbackInfo ci) {
        class_437 self = (class_437) (Object) this;
        // isPrompt is true only for instances of class_481 or class_490.
        boolean isPrompt = self instanceof class_481 || self instanceof class_490;
        ScreenCloseListener.CLOSE_LISTENERS.getInstance().closeScreen((class_437) (Object) this, isPrompt);
    }

    /**
     * The stack is written to one static holder before the tooltip list is built, so each call
     * overwrites the last and readers see the most recent stack.
     */
    @Inject(method = "getTooltipFromItem", at = @At("HEAD"))
    private static void onGetTooltipFromItem(class_310 minecraftClient, class_1799 stack, CallbackInfoReturnable<List<class_2561>> returnable) {
        TooltipRenderCallback.holder.setStack(stack);
    }
}
