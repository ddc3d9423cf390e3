/*
 * Lets ShulkerTooltipModule suppress the tooltip lines that addToTooltip on class_9288 would add.
 * When the module is resolved and isEnabled3 is true, the method is cancelled at HEAD, so nothing
 * from it reaches the consumer. Otherwise vanilla behaviour runs. method_59714 is shadowed to give
 * this mixin access to the component's item stacks.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ShulkerTooltipModule;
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
public abstract class TooltipItemMixin {
    @Unique
    private static final ValueHolder<ShulkerTooltipModule> tooltipHolder = ModuleRegistry2.lazy(ShulkerTooltipModule.class);

    @Shadow
    public abstract Iterable<class_1799> method_59714();

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    public void onAddToTooltip(class_1792.class_9635 component_$tooltipContext, Consumer<class_2561> consumer, class_1836 tooltipFlag, class_9473 dataComponentGetter, CallbackInfo ci) {
        ShulkerTooltipModule tooltipModule = tooltipHolder.getValue();
        if (tooltipModule == null || !tooltipModule.isEnabled3()) {
            // A null module means it is not yet resolved, and the tooltip is left as vanilla.
            return;
        }
        // Cancelling at HEAD skips the whole original body, so none of its lines are passed to the
        // consumer.
        ci.cancel();
    }
}
