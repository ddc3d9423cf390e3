/*
 * At the start of class_4902.method_25480, stores the class_4877 argument on ReconnectModule and
 * marks the connection type as REALMS; the original call then proceeds unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_4877;
import net.minecraft.class_4902;
import net.minecraft.class_639;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4902.class)
public class RealmsConnectMixin {

    @Unique
    private static final ValueHolder<ReconnectModule> reconnectHolder = ModuleRegistry2.lazy(ReconnectModule.class);

    @Inject(method = "method_25480", at = @At("HEAD"))
    public void captureRealmsServer(class_4877 realmsServer, class_639 serverAddress, CallbackInfo ci) {
        ReconnectModule reconnect = reconnectHolder.getValue();
        // With no module, the hook does nothing; the class_639 address is never stored either way.
        if (reconnect == null) return;

        // Both fields are set together, so REALMS is always paired with the server object from
        // this same call.
        reconnect.realmsServer = realmsServer;
        reconnect.serverType = ReconnectModule.ConnectionType.REALMS;
    }
}
