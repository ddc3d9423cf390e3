package net.selvotro.feather.mixin.client;

import java.util.Locale;

import net.selvotro.feather.Bootstrapper;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ReconnectModule;
import net.selvotro.feather.ServerConnectionTracker;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the target host and port at the start of method_2130, and the server for RECONNECT: every
 * connection passes here, the multiplayer page's and direct connect's as well as the vanilla list's.
 */
@Mixin(class_412.class)
public abstract class ConnectScreenMixin {

    @Unique
    private static final ValueHolder<ReconnectModule> reconnectHolder = ModuleRegistry2.lazy(ReconnectModule.class);

    @Inject(method = "method_2130", at = @At("HEAD"))
    private void captureServer(
            class_310 mc,
            class_639 hostAndPort,
            class_642 server,
            class_9112 cookieStorage,
            CallbackInfo ci) {
        ServerConnectionTracker serverHandler =
                Bootstrapper.getInjector().getInstance(ServerConnectionTracker.class);
        // Takes host and port from the actual connection target. For example, "Play.Example.net"
        // gives host "play.example.net". Locale.ROOT keeps the lowercasing the same in every
        // locale.
        String hostname = hostAndPort.method_2952().toLowerCase(Locale.ROOT);
        int port = hostAndPort.method_2954();
        serverHandler.setServer(hostname, port);
        ReconnectModule reconnect = reconnectHolder.getValue();
        if (reconnect != null) {
            reconnect.serverInfo = server;
            reconnect.serverType = ReconnectModule.ConnectionType.MULTIPLAYER;
        }
    }
}
