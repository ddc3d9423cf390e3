/*
 * Hooks the item stack overload of setTooltipForNextFrame on class_332 so a TooltipModule can take
 * over tooltip handling. The module receives a callback that forwards to the shadowed method_71273
 * with focused fixed to false, along with the font, the mouse coordinates and the stack. It also
 * receives a supplier that calls class_437.method_25408 with class_310.method_1551() and the stack
 * only when invoked. If the module reports the tooltip as handled, the vanilla method is
 * cancelled; otherwise it runs as usual.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.TooltipModule;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class GuiGraphicsMixin {
    @Unique private static final Provider2<TooltipModule> tooltipRendererSupplier = ComponentRegistry2.lazyProvider(TooltipModule.class);

    /**
     * Reached only through the lambda handed to modifyTooltip, which supplies focused = false.
     */
    @Shadow
    protected abstract void method_71273(class_327 arg, List<class_5684> list, int i, int j, class_8000 arg2, class_2960 arg3, boolean focused);
    @Inject(method = "setTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;II)V", at = @At("HEAD"), cancellable = true)
    public void interceptTooltip(class_327 arg, class_1799 arg2, int i, int j, CallbackInfo ci) {

        TooltipModule tooltipModule = tooltipRendererSupplier.provide();
        if (tooltipModule != null) {
            boolean canceled = tooltipModule.modifyTooltip((arg1, list, i1, j1, arg3, arg4) -> method_71273(arg, list, i1, j1, arg3, arg4, false),
                    arg, i, j, arg2, () -> class_437.method_25408(class_310.method_1551(), arg2));
            // A true result means the module has dealt with the tooltip, so the original body is
            // skipped; a null module leaves vanilla behaviour untouched.
            if (canceled) {
                ci.cancel();
                return;
            }
        }
    }
}
