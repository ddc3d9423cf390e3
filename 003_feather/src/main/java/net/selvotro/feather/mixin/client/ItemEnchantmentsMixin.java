/*
 * Lets TooltipModule replace the enchantment lines that class_9304 adds to a tooltip. At the start
 * of addToTooltip, the shadowed map is handed to the module's hooks. A non-empty result is pushed
 * to the consumer and the original method is cancelled. A null module or an empty list leaves the
 * original behaviour in place.
 */
package net.selvotro.feather.mixin.client;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ModuleRegistry2;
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
public abstract class ItemEnchantmentsMixin implements class_9299 {
    @Unique
    private static final ValueHolder<TooltipModule> tooltipFeature = ModuleRegistry2.lazy(TooltipModule.class);

    @Shadow
    @Final
    Object2IntOpenHashMap<class_6880<class_1887>> field_49389;

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    private void onAddToTooltip(class_1792.class_9635 context, Consumer<class_2561> consumer, class_1836 tooltipType, class_9473 components, CallbackInfo info) {
        TooltipModule tooltip = tooltipFeature.getValue();
        if (tooltip == null) {
            return;
        }

        List<class_2561> list = tooltip.hooks.getEnchantmentTooltips(field_49389);

        if (list.isEmpty()) {
            return;
        }

        // Cancelling only after the list is known to be non-empty keeps the original lines
        // whenever the hooks have nothing to show.
        info.cancel();

        // Lines reach the consumer in the list's order.
        for (class_2561 component : list) {
            consumer.accept(component);
        }
    }
}
