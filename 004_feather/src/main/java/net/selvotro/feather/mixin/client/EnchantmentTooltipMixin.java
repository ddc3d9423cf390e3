/*
 * Lets TooltipModule replace the enchantment lines that class_9304 adds to a tooltip. At the head
 * of addToTooltip, the enchantment map field_49389 is handed to the module's hooks. A non-empty
 * result cancels the original and is fed line by line to the tooltip consumer. A null module or an
 * empty list leaves the original lines in place.
 */
package net.selvotro.feather.mixin.client;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.TooltipModule;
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
public abstract class EnchantmentTooltipMixin implements class_9299 {
    @Shadow
    @Final
    Object2IntOpenHashMap<class_6880<class_1887>> field_49389;

    @Unique
    private static final Provider<TooltipModule> tooltipConfigProvider = GuiceServices.getProvider(TooltipModule.class);

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    private void onAddToTooltip(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type, class_9473 components, CallbackInfo ci) {
        TooltipModule tooltipConfig = tooltipConfigProvider.get();
        // Without a module no replacement list can be built, so the original tooltip code runs as
        // usual.
        if (tooltipConfig == null) {
            return;
        }

        List<class_2561> newEnchantDescs = tooltipConfig.hooks.getEnchantmentTooltips(this.field_49389);
        if (newEnchantDescs.isEmpty()) {
            return;
        }

        // cancel() only marks the callback, so the loop below still runs and the original body is
        // skipped once this handler returns. Lines reach the consumer in list order.
        ci.cancel();
        for (class_2561 newEnchantDesc : newEnchantDescs) {
            textConsumer.accept(newEnchantDesc);
        }
    }
}
