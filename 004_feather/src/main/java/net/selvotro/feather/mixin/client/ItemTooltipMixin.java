/*
 * Can replace the lines addToTooltip on class_8053 writes with lines built by TooltipModule's
 * hooks. At the start of the call the module is looked up; when it is absent nothing changes, and
 * when trim tooltips are enabled the original is cancelled and addTrimTooltip writes to the same
 * consumer.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.TooltipModule;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_6880;
import net.minecraft.class_8053;
import net.minecraft.class_8054;
import net.minecraft.class_8056;
import net.minecraft.class_9473;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8053.class)
public class ItemTooltipMixin {

    @Inject(method = "addToTooltip", at = @At("HEAD"), cancellable = true)
    public void onAddToTooltip(class_1792.class_9635 context, Consumer<class_2561> tooltip, class_1836 type, class_9473 components, CallbackInfo ci) {
        TooltipModule tooltipModule = this.tooltipModuleRef.get();
        if (tooltipModule == null) return;

        if (tooltipModule.hooks.isTrimTooltipEnabled()) {
            // Cancelling at HEAD skips the whole original body, so only the hooks' lines reach the
            // consumer.
            ci.cancel();
            tooltipModule.hooks.addTrimTooltip(
                    tooltip,
                    this.comp_3180.comp_349(),
                    this.comp_3179.comp_349()
            );
        }
    }

    @Unique
    private static final Provider<TooltipModule> tooltipModuleRef = GuiceServices.getProvider(TooltipModule.class);

    /**
     * The target's own final fields; their comp_349 values are passed in the order comp_3180 then
     * comp_3179.
     */
    @Shadow
    @Final
    private class_6880<class_8056> comp_3180;
    @Shadow
    @Final
    private class_6880<class_8054> comp_3179;

}
