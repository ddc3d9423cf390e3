/*
 * Before class_315.method_1636 runs, swaps its final field_1839 array for the one
 * KeyBindingFilter.appendEmoteWheelMapping returns.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.KeyBindingFilter;
import net.minecraft.class_304;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_315.class)
public class OptionsMixin {
    @Shadow @Mutable @Final
    public class_304[] field_1839;

    /**
     * Runs on every call, so appendEmoteWheelMapping receives whatever array the previous call
     * left behind.
     */
    @Inject(method = "method_1636", at = @At("HEAD"))
    private void wrapKeyMappings(CallbackInfo ci) {
        this.field_1839 = KeyBindingFilter.appendEmoteWheelMapping(this.field_1839);
    }
}
