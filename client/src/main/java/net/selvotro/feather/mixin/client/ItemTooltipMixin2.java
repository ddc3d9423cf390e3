/*
 * Only observes: it sets nothing through cir and never cancels, so method_51454 builds its result
 * unchanged. The shared TooltipRenderCallback.CachedStack is what links the stack to the tooltip
 * callback.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.TooltipRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_481.class)
public class ItemTooltipMixin2 {

    /**
     * Hands the item stack to the tooltip callback before its tooltip lines are built.
     */
    @Inject(method = "method_51454", at = @At("HEAD"))
    private void cacheTooltipStack(class_1799 itemStack, CallbackInfoReturnable<List<class_2561>> cir) {
        TooltipRenderCallback.CachedStack.setCachedStack(itemStack);
    }
}
