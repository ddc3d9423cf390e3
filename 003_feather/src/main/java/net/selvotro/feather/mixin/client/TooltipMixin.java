/*
 * Lets a tooltip module take over addToTooltip. At the method head, when the module is present and
 * its renderer asks to replace the output, the vanilla lines are cancelled. The renderer then
 * appends its own lines to the same consumer, using the values held by the two shadowed holders.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_6880;
import net.minecraft.class_8053;
import net.minecraft.class_8054;
import net.minecraft.class_8056;
import net.minecraft.class_9473;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8053.class)
public class TooltipMixin {
    /**
     * Its comp_349 value goes to appendTooltip as the second argument, ahead of the comp_3179
     * value, and this order must match the renderer's parameters.
     */
    @Shadow
    @Final
    private class_6880<class_8056> comp_3180;

    @Shadow @Final private class_6880<class_8054> comp_3179;

    @Unique
    private static final Provider2<TooltipModule> tooltipHolder
        = ComponentRegistry2.lazyProvider(TooltipModule.class);

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    public void onAddToTooltip(class_1792.class_9635 tooltipContext, Consumer<class_2561> textConsumer, class_1836 tooltipType, class_9473 components, CallbackInfo ci) {
        TooltipModule tooltip = tooltipHolder.provide();
        
        // A null module leaves the vanilla tooltip behaviour in place.
        if (tooltip == null)
            return;
        if (!tooltip.renderer.shouldReplace())
            return;
        // Cancel the vanilla tooltip lines.
        ci.cancel();
        // Let the renderer add the lines instead.
        tooltip.renderer.appendTooltip(
            textConsumer, comp_3180.comp_349(), comp_3179.comp_349());
    }
}
