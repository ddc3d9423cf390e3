/*
 * Lets TooltipModule supply the tooltip lines for the map in field_49389. When the module is
 * present and its hooks return a non-empty list, those lines are passed to the consumer and
 * method_57409 is cancelled. Otherwise the original method runs.
 */
package net.selvotro.feather.mixin.client;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_6880;
import net.minecraft.class_9299;
import net.minecraft.class_9304;
import net.minecraft.class_9473;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9304.class)
public abstract class ItemEnchantmentTooltipMixin implements class_9299 {

    /**
     * Shadowed map that is handed to the hooks as it is; this class only reads it.
     */
    @Shadow @Final Object2IntOpenHashMap<class_6880<class_1887>> field_49389;

    @Unique
    private static final ValueHolder<TooltipModule> tooltipHolder = ModuleRegistry2.lazy(TooltipModule.class);

    @Inject(
            method = "method_57409",
            at = @At("HEAD"), cancellable = true
    )
    private void replaceTooltip(class_1792.class_9635 tooltipContext, Consumer<class_2561> consumer, class_1836 tooltipFlag, class_9473 dataComponentGetter, CallbackInfo ci) {
        TooltipModule tooltips = tooltipHolder.getValue();
        // A missing module and an empty list both fall back to the original method, so the hooks
        // can decline on any call by returning nothing.
        if (tooltips == null) {
            return;
        }

        List<class_2561> replaced = tooltips.hooks.getEnchantmentTooltips(this.field_49389);
        if (replaced.isEmpty()) {
            return;
        }

        // Replacement lines are emitted in list order, and nothing from the original method is
        // mixed in.
        ci.cancel();
        for (class_2561 component : replaced) {
            consumer.accept(component);
        }
    }
}
