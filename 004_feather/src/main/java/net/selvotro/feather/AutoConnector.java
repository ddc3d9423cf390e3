/*
 * Announces each join to a remote server through LoginListener.LOGIN_EVENT, carrying the host and
 * port last given to setServer rather than values read from the connection. register wires up its
 * own join listeners first and then calls register on the four injected handlers. One of those
 * handlers, ServerMetadataHandler, listens for that login event. The autoConnected flag is set by
 * the first join hook and cleared by the second, which limits the event to one firing until the
 * second hook runs.
 */
package net.selvotro.feather;

import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Class that handles auto-connecting into servers
 */
@Singleton
public class AutoConnector {
    private final net.minecraft.class_310 client;
    private final GameStateProvider stateHandler;
    private final ServerMetadataHandler serverMetadataHandler;
    private final ModManager featureHandler;
    private final TelemetryHandler telemetryHandler;
    /**
     * Guards against firing the login event twice; it stays true from the first accepted join
     * until SECOND_HOOK runs.
     */
    private boolean autoConnected;
    private String host;
    private int port;

    @Inject
    AutoConnector(net.minecraft.class_310 client, GameStateProvider stateHandler, ServerMetadataHandler serverMetadataHandler, ModManager featureHandler, TelemetryHandler telemetryHandler) {
        // These defaults are what the login event reports when setServer is never called.
        this.host = "localhost";
        this.port = 25565;
        this.client = client;
        this.stateHandler = stateHandler;
        this.serverMetadataHandler = serverMetadataHandler;
        this.featureHandler = featureHandler;
        this.telemetryHandler = telemetryHandler;
    }

    public void register() {
        this.registerListeners();
        this.stateHandler.register();
        this.serverMetadataHandler.register();
        this.featureHandler.register();
        this.telemetryHandler.register();
    }

    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    private void registerListeners() {
        PlayerJoinListener.FIRST_HOOK.register((player, handler) -> {
            // Only remote servers: skip local connections and the integrated server
            if (Environment.isDisabled() || handler.method_48296().method_10756() || this.client.method_1496()) {
                return;
            }

            if (this.autoConnected) {
                return;
            }

            // Locale.ROOT keeps lowercasing independent of the user's locale, so an "I" always
            // becomes a plain "i".
            net.selvotro.feather.LoginListener.LOGIN_EVENT.invoker()
                    .login(player, this.host.toLowerCase(Locale.ROOT), this.port);
            this.autoConnected = true;
        });

        PlayerJoinListener.SECOND_HOOK.register((player, handler) -> {
            this.autoConnected = false;
        });
    }

}
