/*
 * Gives TooltipModule the first chance to handle an item tooltip being set for the next frame. The
 * module receives several inputs: a renderer that forwards to the shadowed method_71273, the font,
 * the mouse position, the stack, and a lazy source of class_437.method_25408 output. The original
 * setter is cancelled whenever the module reports that it handled the tooltip.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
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
public abstract class TooltipNextFrameMixin {

    @Unique
    private static final Provider<TooltipModule> tooltipModule = GuiceServices.getProvider(TooltipModule.class);

    @Shadow protected abstract void method_71273(class_327 font, List<class_5684> components, int mouseX, int mouseY, class_8000 positioner, class_2960 backgroundResourceLocation, boolean sp);

    @Inject(
            method = "setTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;II)V",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onSetTooltipForNextFrame(class_327 font, class_1799 itemStack, int i, int j, CallbackInfo ci) {
        // A null module lets the original run untouched.
        TooltipModule module = tooltipModule.get();
        if (module != null) {
            // The supplier defers the class_437.method_25408 call until the module asks for it. A
            // true result cancels the injected method, so the original tooltip setup is skipped.
            if (module.modifyTooltip((font1, components, x, y, positioner, background) -> {
                this.method_71273(font, components, x, y, positioner, background, false);
            }, font, i, j, itemStack, () -> class_437.method_25408(class_310.method_1551(), itemStack))) {
                ci.cancel();
                return;
            }
        }
    }

}
