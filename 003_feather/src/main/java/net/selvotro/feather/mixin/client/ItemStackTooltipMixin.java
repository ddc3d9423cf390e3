/*
 * Runs at the end of the item stack's tooltip-building method and sends the stack and the finished
 * line list to TooltipCallback.tooltipEvent listeners.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.TooltipCallback;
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
public abstract class ItemStackTooltipMixin {

    /**
     * At TAIL the return value is already set, so getReturnValue gives the list the method built.
     */
    @Inject(
            method = "method_7950",
            at = @At(
                    value = "TAIL"
            )
    )
    private void appendTooltip(
            class_1792.class_9635 context,
            @Nullable class_1657 player,
            class_1836 cir,
            CallbackInfoReturnable<List<class_2561>> cir2
    ) {
        // Casting through Object is how a mixin instance is viewed as the target class it is
        // applied to.
        class_1799 stack = (class_1799) (Object) this;
        TooltipCallback.tooltipEvent.invoker().showTooltip(stack, cir2.getReturnValue());
    }

}
