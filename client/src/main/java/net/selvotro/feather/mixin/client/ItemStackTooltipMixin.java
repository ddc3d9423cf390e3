/*
 * At the end of method_7950 on class_1799, passes the stack and the returned line list to
 * TooltipListener.EVENT listeners.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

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

    @Inject(method = "method_7950", at = @At("TAIL"))
    private void onTooltip(class_1792.class_9635 context, @Nullable class_1657 player, class_1836 type, CallbackInfoReturnable<List<class_2561>> cir) {
        var item = (class_1799) (Object) this;

        // Listeners get the very list object the method returns, so any lines they add or change
        // appear in the result.
        net.selvotro.feather.TooltipListener.EVENT.invoker().showTooltip(item, (List) cir.getReturnValue());
    }
}
