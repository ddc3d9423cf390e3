/*
 * Once join finishes on class_500, records the server being joined into the shared ReconnectModule
 * and marks the connection as multiplayer.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public class ServerJoinMixin {

    @Unique
    private static final LazyInstance<ReconnectModule> connectionHandle = LazyInstance.of(ReconnectModule.class);

    @Inject(method = "join", at = @At("TAIL"))
    public void onServerJoin(class_642 serverData, CallbackInfo ci) {
        ReconnectModule serverConnectionInfo = connectionHandle.get();
        // Stored at TAIL, after the method's own logic, and overwritten on every join, so only the
        // most recent server is kept.
        serverConnectionInfo.serverInfo = serverData;
        serverConnectionInfo.serverType = ReconnectModule.ConnectionType.MULTIPLAYER;
    }
}
