/*
 * Makes the static system factory return null at its head whenever ChatOptionsModule's settings
 * have hideGreyIndicators set, skipping the original construction. With no module, or with the
 * flag clear, the original result is returned.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatOptionsModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_7591.class)
public class SystemMixin {

    @Unique
    private static final LazyInstance<ChatOptionsModule> systemFeature = LazyInstance.of(ChatOptionsModule.class);

    @Inject(
            method = "system",
            at = @At(value = "HEAD"),
            cancellable = true)
    private static void cancelSystem(CallbackInfoReturnable<class_7591> cir) {

        ChatOptionsModule result = systemFeature.get();
        if(result == null) {
            return;
        }

        // getConfig is cast to ChatSettings, so the module's config must be of that type for this
        // check to run.
        if(((ChatOptionsModule.ChatSettings)result.getConfig()).hideGreyIndicators) {
            cir.setReturnValue(null);
        }
    }

}
