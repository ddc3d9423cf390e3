/*
 * Notifies PauseScreenHandler each time method_20543 of class_433 finishes, handing over the
 * screen itself.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PauseScreenHandler;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_433.class, priority = 10000)
public class ScreenHookMixin {

    /**
     * An instance field, so each screen holds its own provider. get() is called only when the hook
     * fires.
     */
    @Unique
    private final Provider<PauseScreenHandler> feather$pauseScreenHandler = GuiceServices.getProvider(PauseScreenHandler.class);

    // Hands the screen to the handler once method_20543 has finished
    @Inject(method = "method_20543", at = @At("TAIL"))
    private void feather$notifyHandler(CallbackInfo ci) {
        // The cast through Object hands the screen over as class_437, the type the handler
        // accepts.
        feather$pauseScreenHandler.get().onPauseScreenOpened((class_437) (Object) this);
    }
}
