/*
 * Makes renderTooltip work on a mutable copy of its line list, then lets TooltipModule wrap long
 * lines against the scaled screen width before vanilla lays the tooltip out. Both injections sit
 * at the head of renderTooltip.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.TooltipModule;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public class GuiGraphicsMixin2 {

    @Unique
    private static final ValueHolder<TooltipModule> TOOLTIP_FEATURE = ModuleRegistry2.lazy(TooltipModule.class);

    /**
     * The incoming list is replaced with a fresh ArrayList, so in-place edits such as line
     * wrapping never reach the caller's list and work even if that list cannot be modified.
     */
    @ModifyVariable(method = "renderTooltip", at = @At("HEAD"), index = 2, argsOnly = true)
    public List<class_5684> adjustTooltipLines(List<class_5684> tooltip) {
        return new ArrayList<>(tooltip);
    }

    @Inject(method = "renderTooltip", at = @At("HEAD"))
    public void onRenderTooltip(class_327 font, List<class_5684> components, int x, int y, class_8000 positioner, class_2960 background, CallbackInfo ci) {
        TooltipModule tooltipFeature = TOOLTIP_FEATURE.getValue();

        // If the module is not available, the tooltip renders unchanged.
        if (tooltipFeature == null) {
            return;
        }

        // The width passed to wrapLongLines is
        // class_310.method_1551().method_22683().method_4486().
        int scaledWidth = class_310.method_1551().method_22683().method_4486();

        tooltipFeature.hooks.wrapLongLines(components, scaledWidth);
    }
}
