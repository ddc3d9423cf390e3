/*
 * Makes the static system factory on class_7591 return null and skip its body whenever ChatOptions
 * has hideGreyIndicators set. With the option unset, the original result is returned.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatOptions;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7591.class)
public class UtilMixin {
    @Unique
    private static final ValueHolder<ChatOptions> toggleStateSupplier = ModuleRegistry2.lazy(ChatOptions.class);

    @Inject(method = "system", at = @At("HEAD"), cancellable = true)
    private static void nullifySystem(CallbackInfoReturnable<class_7591> cir) {
        ChatOptions state = toggleStateSupplier.getValue();
        if (state.getConfig().hideGreyIndicators) {
            // Callers of system receive null in this case, so any code using the result has to
            // cope with null.
            cir.setReturnValue(null);
        }
    }
}
