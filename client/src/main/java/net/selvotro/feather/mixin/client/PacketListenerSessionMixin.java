package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PlayerHandlerListener;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class PacketListenerSessionMixin {
    /**
     * On login joinEvent fires before readyEvent. Both receive the local player (field_1724) and
     * this listener, after vanilla handling has finished.
     */
    @Inject(method = "method_11120", at = @At("TAIL"))
    private void onLoginHandled(CallbackInfo ci) {
        PlayerHandlerListener.joinEvent.invoker().on(class_310.method_1551().field_1724, (class_634) (Object) this);
        PlayerHandlerListener.readyEvent.invoker().on(class_310.method_1551().field_1724, (class_634) (Object) this);
    }

    /**
     * Respawn fires only readyEvent, so joinEvent listeners run on login alone.
     */
    @Inject(method = "method_11117", at = @At("TAIL"))
    private void onRespawnHandled(CallbackInfo ci) {
        PlayerHandlerListener.readyEvent.invoker().on(class_310.method_1551().field_1724, (class_634) (Object) this);
    }
}
