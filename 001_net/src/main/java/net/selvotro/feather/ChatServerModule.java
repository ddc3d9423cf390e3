package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the chat server connection and holds the local player's own online status.
 */
@Singleton
public class ChatServerModule {

    @NotNull
    private final ChatServerClient client;
    @NotNull
    private final ScreenshotApi chatOverlay;

    private volatile boolean running;
    // Null until a status has been set or reported.
    @Nullable
    private volatile OnlineStatus status;

    @Inject
    ChatServerModule(@NotNull ChatServerClient client, @NotNull ScreenshotApi chatOverlayDispatcher) {
        this.client = client;
        this.chatOverlay = chatOverlayDispatcher;
    }

    public synchronized void start() {
        if (this.running) {
            return;
        }
        this.running = true;
        this.client.connect2();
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

    public void setStatus(@NotNull OnlineStatus status) {
        this.status = status;
    }

    /**
     * Takes the status the server reports for the local player and shows it in the chat overlay.
     */
    public void updateStatus(@NotNull OnlineStatus status) {
        this.setStatus(status);
        this.chatOverlay.handle(status);
    }
}
