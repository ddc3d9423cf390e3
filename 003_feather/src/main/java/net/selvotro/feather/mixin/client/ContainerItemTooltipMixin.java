/*
 * Stores each stack passed to class_481's getTooltipFromContainerItem in
 * TooltipRenderCallback.CachedStack, and leaves the returned tooltip list untouched.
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
public class ContainerItemTooltipMixin {
    /**
     * HEAD placement stores the stack before any of the method body runs.
     */
    @Inject(method = "getTooltipFromContainerItem", at = @At("HEAD"))
    private void onGetTooltipFromContainerItem(class_1799 stack, CallbackInfoReturnable<List<class_2561>> callbackInfo) {
        TooltipRenderCallback.CachedStack.setCachedStack(stack);
    }
}
