package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.class_642;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Pings a server a few times before connecting to it, connecting as soon as it answers or the attempts run out.
 */
public final class AternosWarmup {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger(AternosWarmup.class.getSimpleName());

    private static final int MAX_PINGS_DEFAULT = 5;

    private static final long PERIOD_TICKS = 20L;

    private static final int MAX_PINGS_TRANSFER = 2;

    private static final long TRANSFER_PERIOD_TICKS = 10L;

    // Set for the duration of the connect callback, see isInConnectCallback.
    private static final ThreadLocal<Boolean> inConnectCallback = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Allows one warmup at a time; startWarmup returns false while another is running.
     */
    private static final AtomicBoolean running = new AtomicBoolean();

    /**
     * Volatile because isWarmingUp may read it from other threads.
     */
    @Nullable
    private static volatile AternosWarmup current;

    private final class_642 serverData;

    private final Runnable connect;

    private final Consumer<String> onProgress;

    private final int maxPings;
    private int pingsSent;
    private boolean cancelled;

    @Nullable
    private RepeatingTask task;

    private AternosWarmup(class_642 serverData, Runnable connect, Consumer<String> onProgress, int maxPings) {
        this.serverData = serverData;
        this.connect = connect;
        this.onProgress = onProgress;
        this.maxPings = maxPings;
    }

    /** True while {@code connect} runs on the current thread. */
    public static boolean isInConnectCallback() {
        return Boolean.TRUE.equals(inConnectCallback.get());
    }

    /** True while a warmup for {@code address} is pending. */
    public static boolean isWarmingUp(String address) {
        AternosWarmup current = AternosWarmup.current;
        // cancelled is also set once the warmup connects, so a finished warmup no longer counts as
        // warming up.
        return current != null && !current.cancelled && address.equals(current.serverData.field_3761);
    }

    /** Pings a copy of {@code serverData} until it responds, then calls {@code connect} on the main thread. */
    public static boolean start(class_642 serverData, Runnable connect, Consumer<String> onProgress) {
        return startWarmup(copyServer(serverData), connect, onProgress, MAX_PINGS_DEFAULT, PERIOD_TICKS, "joining");
    }

    /** Copies {@code serverData} so the caller cannot mutate the server data being pinged mid warmup. */
    private static class_642 copyServer(class_642 serverData) {
        // Only the name and address are carried over into the copy.
        return new class_642(serverData.field_3752, serverData.field_3761, class_642.class_8678.field_45611);
    }

    /**
     * Pings {@code target} until it responds, then calls {@code connect} on the main thread, with fewer and faster pings
     * than {@link #start}.
     */
    public static boolean startForTransfer(class_642 target, Runnable connect, Consumer<String> onProgress) {
        return startWarmup(target, connect, onProgress, MAX_PINGS_TRANSFER, TRANSFER_PERIOD_TICKS, "the transfer");
    }

    private static boolean startWarmup(class_642 serverData, Runnable connect, Consumer<String> onProgress, int maxPings, long periodTicks, String what) {
        if (!running.compareAndSet(false, true)) {
            return false;
        }
        GuiceServices.getInstance(AternosLandingPage.class).onLeaveServer();

        AternosWarmup warmup = new AternosWarmup(serverData, connect, onProgress, maxPings);
        current = warmup;
        logger.info("Warming {} before {}", serverData.field_3761, what);

        // The first ping fires immediately. The default is up to 5 pings 20 ticks apart; a
        // transfer uses 2 pings 10 ticks apart.
        warmup.task = WishMod.getScheduler().scheduleRepeatingInline(warmup::ping, 0, periodTicks);
        return true;
    }

    /** Abandons the running warmup, if any. */
    public static void cancel() {
        final AternosWarmup warmup = AternosWarmup.current;
        if (warmup == null) {
            return;
        }
        warmup.cancelled = true;
        if (warmup.task != null) {
            // Cancelling the task only sets a flag, so a run that is already queued is stopped by
            // the cancelled check in ping.
            warmup.task.cancel();
        }
        AternosWarmup.current = null;
        running.set(false);
    }

    /** Pings the server again while it is cold, or connects once it answers or the attempts run out. */
    private void ping() {
        if (this.cancelled) {
            return;
        }

        // Once maxPings pings have gone out, the next run connects anyway. With the default of 5,
        // the sixth run connects.
        if (this.isOnline() || this.pingsSent >= this.maxPings) {
            this.connect();
            return;
        }

        this.pingsSent++;
        this.onProgress.accept(this.pingsSent + "/" + this.maxPings);
        WishMod.getScheduler().runInBackground(() -> ServerUtils.pingServerWithCallbacks(this.serverData, this::onReply, this::onReply));
    }

    /** Connects as soon as a ping reply proves the server answers, without waiting out the rest of the attempts. */
    private void onReply() {
        WishMod.getScheduler().runOnMainThread(() -> {
            // Several replies can arrive; connect sets cancelled, so only the first one connects.
            if (this.cancelled) {
                return;
            }
            logger.info("{} replied after {} ping(s), connecting", this.serverData.field_3761, this.pingsSent);
            this.connect();
        });
    }

    private boolean isOnline() {
        return this.serverData.method_55825() == class_642.class_9083.field_47884;
    }

    private void connect() {
        if (this.cancelled) {
            return;
        }
        // Setting cancelled first makes later replies and scheduled runs no-ops.
        this.cancelled = true;
        if (this.task != null) {
            this.task.cancel();
        }
        this.run();
    }

    private void run() {
        inConnectCallback.set(Boolean.TRUE);
        try {
            this.connect.run();
        } finally {
            // The finally block resets the flag and releases the single-warmup slot even when
            // connect throws.
            inConnectCallback.set(Boolean.FALSE);
            current = null;
            running.set(false);
        }
    }
}
