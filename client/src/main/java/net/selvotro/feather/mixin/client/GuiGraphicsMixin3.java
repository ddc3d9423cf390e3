/*
 * Lets TooltipModule take over the class_332 overload of method_51446 that takes a class_1799. The
 * module gets a callback that draws lines through the shadowed method_71273 and a supplier for the
 * stack's default lines. When modifyTooltip returns true the original drawing is skipped;
 * otherwise it runs as usual.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ModuleRegistry2;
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
public abstract class GuiGraphicsMixin3 {

    @Unique
    private static final ValueHolder<TooltipModule> tooltipsHolder = ModuleRegistry2.lazy(TooltipModule.class);

    @Shadow
    protected abstract void method_71273(class_327 font,
                                         List<class_5684> list,
                                         int width,
                                         int height,
                                         class_8000 positioner,
                                         class_2960 resourceLocation,
                                         boolean bl);

    @Inject(method = "method_51446(Lnet/minecraft/class_327;Lnet/minecraft/class_1799;II)V", at = @At("HEAD"), cancellable = true)
    public void interceptTooltip(class_327 font, class_1799 itemStack, int i, int j, CallbackInfo ci) {
        TooltipModule tooltips = tooltipsHolder.getValue();
        // With no module, the original tooltip path runs unchanged.
        if(tooltips == null) return;

        // The supplier builds the line list only when the module calls it, so a module that never
        // asks for the default lines never computes them.
        if(tooltips.modifyTooltip((tooltipFont, lines, x, y, positioner, resourceLocation) -> renderTooltipLines(font,
                tooltipFont, lines, x, y, positioner, resourceLocation), font, i, j, itemStack, () -> getTooltipLines(itemStack))) {
            ci.cancel();
            return;
        }
    }

    private static List getTooltipLines(class_1799 itemStack) {
        // Lines come from class_437.method_25408, given the class_310.method_1551() instance and
        // the stack.
        return class_437.method_25408(class_310.method_1551(), itemStack);
    }

    private void renderTooltipLines(class_327 font, class_327 tooltipFont, List list, int x, int y, class_8000 positioner, class_2960 resourceLocation) {
        // The last argument to method_71273 is always false here.
        this.method_71273(font, list, x, y, positioner, resourceLocation, false);
    }

}
