/*
 * Records which server the client is joining so ReconnectModule can reconnect to it later.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ReconnectModule;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public class ConnectScreenMixin {

    @Unique
    private static final ElementSupplier<ReconnectModule> serverSession = ElementRegistry.lazyOf(
        ReconnectModule.class);

    /**
     * TAIL placement means the entry is stored only after join has run to its end.
     */
    @Inject(method = "join", at = @At("TAIL"))
    public void onJoinServer(class_642 data, CallbackInfo ci) {
        ReconnectModule module = serverSession.get();
        // Overwrites any earlier entry, so only the most recent join is kept.
        module.serverInfo = data;
        module.serverType = ReconnectModule.ConnectionType.MULTIPLAYER;
    }
}
