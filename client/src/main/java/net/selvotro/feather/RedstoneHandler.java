package net.selvotro.feather;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client side of the Redstone backend link: owns the one {@link RedstoneConnection}, hands out the
 * {@link WishConnection} of the authenticated channel, and keeps the per-player option cache
 * that the bulk option responses fill.
 */
@Singleton
public class RedstoneHandler {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RedstoneHandler");

    @NotNull
    private final Provider<AuthenticatedRedstoneHandler> authenticatedHandler;
    @NotNull
    private final Provider<WishAccessTokenManager> tokenSupplier;

    /**
     * Client type per player, filled by the bulk option responses and written from the channel's
     * event loop while the game thread reads it.
     */
    @NotNull
    private final Map<UUID, ClientNetwork.BulkOptionResponse.BulkOption.BulkOptionValue.BulkOptionValueReader> clientTypes = new ConcurrentHashMap<>();

    /** Id of the latest ping; a pong carrying it sets pongReceived. */
    volatile int pingId;
    volatile boolean pongReceived;

    @Nullable
    private EventLoopGroup eventLoopGroup;
    @Nullable
    private volatile RedstoneConnection redstoneConnection;
    @Nullable
    private volatile WishConnection connection;

    @Inject
    RedstoneHandler(@NotNull Provider<AuthenticatedRedstoneHandler> authenticatedHandler, @NotNull Provider<WishAccessTokenManager> tokenSupplier) {
        this.authenticatedHandler = authenticatedHandler;
        this.tokenSupplier = tokenSupplier;
    }

    /** Creates the single daemon event loop the connections run on. */
    public synchronized void init() {
        if (this.eventLoopGroup == null) {
            this.eventLoopGroup = new NioEventLoopGroup(1, new DefaultThreadFactory("wish-redstone", true));
        }
    }

    /** Drops the current connection, if any, and opens a new one. */
    public synchronized void refresh() {
        if (this.eventLoopGroup == null) {
            LOGGER.error("Redstone refresh requested before init");
            return;
        }

        RedstoneConnection previous = this.redstoneConnection;
        this.connection = null;
        if (previous != null) {
            previous.close();
        }

        String token = null;
        try {
            WishAccessTokenManager tokens = this.tokenSupplier.get();
            if (tokens.isAuthenticated()) {
                token = tokens.getJwtToken();
            }
        } catch (RuntimeException e) {
            LOGGER.warn("Wish access token is unavailable for the Redstone connect: {}", e.getMessage());
        }

        RedstoneConnection next = new RedstoneConnection(this, this.authenticatedHandler);
        this.redstoneConnection = next;
        next.connect(this.eventLoopGroup, token);
    }

    /** Runs the link again (the test command's entry): a fresh connection replaces the current one. */
    public void run() {
        this.init();
        this.refresh();
    }

    /** Called by the connection once the backend has accepted it. */
    void onAuthenticated(@NotNull RedstoneConnection source, @NotNull WishConnection wishConnection) {
        // A connection replaced by refresh() meanwhile is not handed out.
        if (source != this.redstoneConnection) {
            source.close();
            return;
        }
        this.connection = wishConnection;
        ConnectionListener.CONNECTION_EVENT.invoker().connect(wishConnection);
    }

    /** Called by the connection when its channel has closed. */
    void onClosed(@NotNull RedstoneConnection source) {
        if (source == this.redstoneConnection) {
            this.connection = null;
        }
    }

    /** The authenticated connection, or null while there is none. */
    @Nullable
    public WishConnection getConnection() {
        return this.connection;
    }

    @NotNull
    public Map<UUID, ClientNetwork.BulkOptionResponse.BulkOption.BulkOptionValue.BulkOptionValueReader> getClientTypes() {
        return this.clientTypes;
    }
}
