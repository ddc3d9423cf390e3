package net.selvotro.feather;

import net.minecraft.class_12239;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_644;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Pings servers for their status through a server list pinger of its own. {@link #ping} sends a
 * ping at once, {@link #throttle} only while no throttled ping is waiting for its reply (for up
 * to ten seconds);
 * {@link #tick} advances the pinger, and nothing is sent once {@link #release} was called.
 */
public class PingTracker {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("PingTracker");
    /** A throttled ping without a reply after this long no longer holds back the next one. */
    private static final long REPLY_TIMEOUT_MS = 10_000L;

    private final class_644 pinger = new class_644();
    /** When the waiting throttled ping was sent, or 0 when none is waiting. */
    private volatile long throttledAt;
    private volatile boolean released;

    public void ping(class_642 server, Runnable onReply) {
        if (this.released) {
            return;
        }
        this.pinger.method_3003(server, () -> {
        }, onReply, class_12239.method_75867(class_310.method_1551().field_1690.method_1639()));
    }

    /**
     * Pings the server unless an earlier throttled ping is still waiting for its reply. A null
     * server (not connected to one) is skipped.
     */
    public void throttle(@Nullable class_642 server, Runnable onReply) {
        long now = System.currentTimeMillis();
        if (server == null || (this.throttledAt != 0L && now - this.throttledAt < REPLY_TIMEOUT_MS)) {
            return;
        }
        this.throttledAt = now;
        try {
            ping(server, () -> {
                this.throttledAt = 0L;
                onReply.run();
            });
        } catch (RuntimeException e) {
            this.throttledAt = 0L;
            LOGGER.error("Could not ping {}", server.field_3761, e);
        }
    }

    public void tick() {
        this.pinger.method_3000();
    }

    /**
     * Drops every ping that has not been answered yet.
     */
    public void cancel() {
        this.pinger.method_3004();
        this.throttledAt = 0L;
    }

    /**
     * Cancels the pending pings for good; later pings are ignored.
     */
    public void release() {
        this.released = true;
        cancel();
    }
}
