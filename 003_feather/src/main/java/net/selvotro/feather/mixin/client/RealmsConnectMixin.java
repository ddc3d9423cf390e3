/*
 * At the start of each connect call, records the Realms server being joined on the shared
 * ReconnectModule and sets the reconnect target to REALMS.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.ReconnectModule;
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
    private static final Provider2<ReconnectModule> realmsState = ComponentRegistry2.lazyProvider(ReconnectModule.class);

    @Inject(method = "connect", at = @At("HEAD"))
    public void onConnect(class_4877 realmsServer, class_639 address, CallbackInfo ci) {
        ReconnectModule state = realmsState.get();
        // Both fields are overwritten on every connect, so only the latest server is kept. The
        // address argument is not stored.
        state.realmsServer = realmsServer;
        state.target = ReconnectModule.ReconnectTarget.REALMS;
    }
}
