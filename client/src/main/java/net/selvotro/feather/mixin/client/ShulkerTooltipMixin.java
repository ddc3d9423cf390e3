/*
 * Blocks the tooltip lines of class_9288.method_57409 whenever ShulkerTooltipModule exists and
 * isEnabled3 is true. It does this by cancelling the method at its head, so nothing is passed to
 * the consumer. When the module is absent or disabled, the method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ShulkerTooltipModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_9288;
import net.minecraft.class_9473;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9288.class)
public abstract class ShulkerTooltipMixin {


    @Unique
    private static final ValueHolder<ShulkerTooltipModule> shulkerHolder = ModuleRegistry2.lazy(ShulkerTooltipModule.class);


    @Shadow
    public abstract Iterable<class_1799> method_59714();


    @Inject(method = "method_57409", at = @At("HEAD"), cancellable = true)
    public void onAppendTooltip(
        class_1792.class_9635 tooltipContext,
        Consumer<class_2561> consumer,
        class_1836 tooltipFlag,
        class_9473 dataComponentGetter,
        CallbackInfo info
    ) {
        ShulkerTooltipModule shulkerTooltips = shulkerHolder.getValue();
        // Because the cancel happens at HEAD, none of the original body runs, and the tooltip
        // context, flag and component getter are left unused.
        if (shulkerTooltips != null && shulkerTooltips.isEnabled3()) {
            info.cancel();
            return;
        }
    }

}
