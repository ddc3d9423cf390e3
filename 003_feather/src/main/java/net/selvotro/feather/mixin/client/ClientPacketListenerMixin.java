/*
 * Forwards connection events after the listener's handlers finish. handleLogin fires joinEvent and
 * then spawnEvent, while handleRespawn fires only spawnEvent. Spawn listeners therefore run both
 * on the first login and on each respawn. Each event receives method_1551().field_1724 and this
 * listener instance.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ConnectionListener;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {

    @Inject(method = "handleLogin", at = @At("TAIL"))
    private void onHandleLogin(CallbackInfo callbackInfo) {
        ConnectionListener.joinEvent.invoker().on(
                class_310.method_1551().field_1724,
                (class_634) (Object) this
        );

        ConnectionListener.spawnEvent.invoker().on(
                class_310.method_1551().field_1724,
                (class_634) (Object) this
        );
    }

    @Inject(method = "handleRespawn", at = @At("TAIL"))
    private void onHandleRespawn(CallbackInfo callbackInfo) {
        ConnectionListener.spawnEvent.invoker().on(
                class_310.method_1551().field_1724,
                (class_634) (Object) this
        );
    }

}
