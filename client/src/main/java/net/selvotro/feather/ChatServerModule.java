package net.selvotro.feather;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the chat server connection and holds the local player's own online status, which a
 * status the player chooses reports to the backend as the player's presence.
 */
@Singleton
public class ChatServerModule {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ChatServerModule");

    @NotNull
    private final ChatServerClient client;
    @NotNull
    private final ScreenshotApi chatOverlay;
    private final ApiClient api;

    private volatile boolean running;
    // Null until a status has been set or reported.
    @Nullable
    private volatile OnlineStatus status;

    @Inject
    ChatServerModule(@NotNull ChatServerClient client, @NotNull ScreenshotApi chatOverlayDispatcher, ApiClient api) {
        this.client = client;
        this.chatOverlay = chatOverlayDispatcher;
        this.api = api;
    }

    public synchronized void start() {
        if (this.running) {
            return;
        }
        this.running = true;
        this.client.connect();
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isConnected() {
        ChatConnectionHandler connection = this.client.connection;
        return this.running && connection != null && !connection.isClosed();
    }

    @Nullable
    public OnlineStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the player's chosen status and reports it in the background (the presence route); the
     * backend tells it back over the chat socket.
     */
    public void setStatus(@NotNull OnlineStatus status) {
        this.status = status;
        CompletableFuture.runAsync(() -> {
            try {
                this.api.send(ApiEndpoint.UPDATE_STATUS, new ApiModels2.StatusRequest(status.name(), ""));
            } catch (IOException e) {
                LOGGER.warn("Could not report the status {}", status, e);
            }
        });
    }

    /**
     * Takes the status the server reports for the local player and shows it in the chat overlay.
     */
    public void updateStatus(@NotNull OnlineStatus status) {
        this.status = status;
        this.chatOverlay.handle(status);
    }
}
