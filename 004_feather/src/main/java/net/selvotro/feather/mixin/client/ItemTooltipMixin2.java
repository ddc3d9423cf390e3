/*
 * After class_1799's method_7950 finishes, hands the stack and the list it is returning to the
 * FeatherServices.LISTENERS invoker through showTooltip.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.FeatherServices;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class ItemTooltipMixin2 {

    @Inject(
            method = "method_7950",
            at = @At("TAIL")
    )
    private void appendTooltipLines(
            class_1792.class_9635 tooltipContext,
            @Nullable class_1657 player,
            class_1836 tooltipFlag,
            CallbackInfoReturnable<List<class_2561>> callback
    ) {
        // The double cast turns the mixin instance back into the stack it is applied to, and the
        // raw List cast drops the element type of the returned list so it can be passed on.
        class_1799 instance = (class_1799) (Object) this;
        var custom = FeatherServices.LISTENERS.invoker();
        custom.showTooltip(instance, (List) callback.getReturnValue());
    }
}
