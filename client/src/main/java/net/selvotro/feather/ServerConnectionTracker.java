/*
 * Reports logins to multiplayer servers and starts the server-related handlers. start registers
 * join and leave listeners first, then initializes each handler in a fixed order. setServer
 * records the target address and port that the join listener reads; a login event fires only when
 * a join passes the connection checks and differs from the last reported address and port, and a
 * leave clears that memory so rejoining the same server is reported again.
 */
package net.selvotro.feather;

import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class ServerConnectionTracker {
    private final class_310 minecraft;

    private final ServerDetector serverInfoHandler;
    private final ServerMetadataHandler serverMetadataHandler;
    private final ModuleManager3 serverModuleHandler;
    private final FeatherServerMessageHandler pluginMessagingHandler;
    private final AternosLandingPage aternosPromo;
    private final BenchmarkMessagingHandler benchmarkMessagingHandler;
    private final NetworkInitializer mcpvpMessagingHandler;

    private String lastAddress;
    /**
     * -1 together with a null lastAddress means nothing reported yet; because address.equals(null)
     * is false, the first qualifying join always fires.
     */
    private int lastPort = -1;
    /**
     * Defaults used until setServer is called.
     */
    private String address = "localhost";
    private int port = 25565;

    @Inject
    ServerConnectionTracker(class_310 minecraft, ServerDetector serverInfoHandler, ServerMetadataHandler serverMetadataHandler, ModuleManager3 serverModuleHandler, FeatherServerMessageHandler pluginMessagingHandler,
                            AternosLandingPage aternosPromo, BenchmarkMessagingHandler benchmarkMessagingHandler, NetworkInitializer mcpvpMessagingHandler) {
        this.minecraft = minecraft;
        this.serverInfoHandler = serverInfoHandler;
        this.serverMetadataHandler = serverMetadataHandler;
        this.serverModuleHandler = serverModuleHandler;
        this.pluginMessagingHandler = pluginMessagingHandler;
        this.aternosPromo = aternosPromo;
        this.benchmarkMessagingHandler = benchmarkMessagingHandler;
        this.mcpvpMessagingHandler = mcpvpMessagingHandler;

    }

    public void start() {
        this.registerListeners();
        this.serverInfoHandler.init();
        this.serverMetadataHandler.initialize();
        this.serverModuleHandler.clear();
        this.pluginMessagingHandler.registerChannels();
        this.aternosPromo.onJoinServer();
        this.mcpvpMessagingHandler.onClientInit();
    }

    public void setServer(String address, int port) {
        this.address = address;
        this.port = port;
    }

    private void registerListeners() {
        PlayerHandlerListener.joinEvent.subscribe((player, handler) -> {
            // Joins while a screen is open are ignored and leave the last reported server
            // unchanged.
            if (ScreenState.isScreenOpen()) {
                return;
            }
            if (!handler.method_48296().method_10756() && !this.minecraft.method_1496()) {
                // Skip if already logged in to the same server
                if (this.address.equals(this.lastAddress) && this.port == this.lastPort) {
                    return;
                }
                // Lowercased with Locale.ROOT so letter case, and locale-specific casing rules, do
                // not change the reported address.
                LoginListener.EVENT.getListener().login(player, this.address.toLowerCase(Locale.ROOT), this.port);
                // Recorded only after the event fires, so a repeated join to the same address and
                // port is skipped above.
                this.lastAddress = this.address;
                this.lastPort = this.port;
            }
        });
        PlayerHandlerListener.leaveEvent.subscribe((player, handler) -> {
            this.lastAddress = null;
            this.lastPort = -1;
        });
    }
}
