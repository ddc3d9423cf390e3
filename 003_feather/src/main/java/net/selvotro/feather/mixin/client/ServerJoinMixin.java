/*
 * After join returns, stores the joined server entry in the ReconnectModule and sets its target to
 * MULTIPLAYER, replacing whatever an earlier join left there.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.ReconnectModule;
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
    private static final Provider2<ReconnectModule> serverStateProvider = ComponentRegistry2.lazyProvider(ReconnectModule.class);

    @Inject(method = "join", at = @At("TAIL"))
    public void onJoinServer(class_642 serverData, CallbackInfo info) {
        // Both fields are written on the same module instance, so anything reading it sees the
        // entry and target from the most recent join together.
        ReconnectModule reconnect = serverStateProvider.provide();

        reconnect.serverData = serverData;
        reconnect.target = ReconnectModule.ReconnectTarget.MULTIPLAYER;
    }

}
