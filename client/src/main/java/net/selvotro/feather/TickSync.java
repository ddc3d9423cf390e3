/*
 * Keeps static, process-wide timing state for client ticks and for a clock exchange with the
 * server. onClientTick advances a tick counter and a smoothed tick length. captureTickWindow and
 * sendLaunchRequest snapshot that state with System.nanoTime stamps. Once applyLaunchResult stores
 * the server's answer, getElapsedNanos and computeElapsedTicks switch from fallbacks to synced
 * values. The first onClientTick before any reset only initializes the state and counts no tick.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public final class TickSync {
    private TickSync() {
    }

    private static long clientTick;
    private static long tickStart;
    private static long previousTickStart;
    /**
     * Starting estimate of 50 ms per tick, used until measured ticks pull the average away from
     * it.
     */
    private static double measuredTickDurationNanos = 5.0E7;
    private static boolean synced;
    private static long secondSimulationNanos;
    private static long firstSimulationNanos;
    private static long tickDurationNanos;

    public static void reset() {
        clientTick = 0L;
        tickStart = System.nanoTime();
        previousTickStart = tickStart;
        measuredTickDurationNanos = 5.0E7;
        synced = false;
        secondSimulationNanos = 0L;
        firstSimulationNanos = 0L;
        tickDurationNanos = 0L;
    }

    public static void onClientTick(class_310 client) {
        if (!FeatureRegistry.isProjectileEnabled()) {
            return;
        }

        long now = System.nanoTime();
        if (tickStart == 0L) {
            reset();
            return;
        }

        previousTickStart = tickStart;
        tickStart = now;
        clientTick++;

        long observed = tickStart - previousTickStart;
        // moving average over plausible tick lengths only
        if (observed >= 10_000_000L && observed <= 250_000_000L) {
            // Each accepted tick moves the estimate 10% of the way toward the observation:
            // 50,000,000 × 0.9 + 60,000,000 × 0.1 = 51,000,000 ns.
            measuredTickDurationNanos = measuredTickDurationNanos * 0.9D + observed * 0.1D;
        }
    }

    public static TickWindow captureTickWindow() {
        long now = System.nanoTime();
        long measuredTickNanos = Math.max(
                10_000_000L,
                Math.min(250_000_000L, Math.round(measuredTickDurationNanos))
        );
        // Taking the minimum keeps clientLaunchNanos no earlier than tickStart, which the
        // TickWindow constructor requires. A tickStart more than four measured ticks old is
        // replaced by now; that means over 200 ms at 50 ms per tick, or any time while it is still
        // 0 before a reset.
        long safeTickStart = Math.min(tickStart, now);
        if (now - safeTickStart > measuredTickNanos * 4L) {
            safeTickStart = now;
        }
        return new TickWindow(clientTick, safeTickStart, now, measuredTickNanos);
    }

    public static FrameTiming createLaunchPacket(TickWindow launch) {
        if (launch == null) {
            throw new NullPointerException("launch");
        }

        return new FrameTiming(
                launch.getClientTick(),
                launch.getTickStartNanos(),
                launch.getClientLaunchNanos(),
                System.nanoTime(),
                launch.getTickDurationNanos()
        );
    }

    public static void sendLaunchRequest(ProjectileClockRequest request) {
        if (!FeatureRegistry.isProjectileEnabled()) {
            return;
        }

        // The receive stamp is taken before the canSend check and the send stamp after it, so
        // their difference spans that check.
        long clientReceiveNanos = System.nanoTime();
        if (!ClientPacketSender.canSend(ProjectileClockResponse.ID)) {
            return;
        }

        long clientSendNanos = System.nanoTime();
        ClientPacketSender.send(new ProjectileClockResponse(
                        request.getSequence(),
                        request.getTimestamp(),
                        clientReceiveNanos,
                        clientSendNanos,
                        clientTick,
                        tickStart,
                        Math.max(
                                10_000_000L,
                                Math.min(250_000_000L, Math.round(measuredTickDurationNanos))
                        )
                )
        );
    }

    public static void applyLaunchResult(ProjectileClockResultPayload result) {
        synced = true;
        secondSimulationNanos = result.echoTime();
        firstSimulationNanos = result.rtt();
        tickDurationNanos = result.jitter();
    }

    public static boolean isSynced() {
        return synced;
    }

    /**
     * Long.MIN_VALUE marks the unsynced state instead of a time.
     */
    public static long getElapsedNanos() {
        return synced ? System.nanoTime() - secondSimulationNanos : Long.MIN_VALUE;
    }

    /**
     * The tickDurationNanos parameter shadows the static field of that name. Before sync the
     * result is the count at send, clamped to at least 0. After sync the result is never below
     * elapsedTicksAtSend; for example, 3 at send and 2 simulated ticks gives 3.
     */
    public static int computeElapsedTicks(long serverFirstSimulationNanos, long tickDurationNanos, int elapsedTicksAtSend) {
        if (!synced) {
            return Math.max(0, elapsedTicksAtSend);
        }
        return Math.max(
                elapsedTicksAtSend,
                ClockSync.simulationTicks(serverFirstSimulationNanos, getElapsedNanos(), tickDurationNanos)
        );
    }

    public static long getFirstSimulationNanos() {
        return firstSimulationNanos;
    }

    public static long getTickDurationNanos() {
        return tickDurationNanos;
    }

    public record TickWindow(
            long clientTick,
            long tickStart,
            long clientLaunchNanos,
            long tickDurationNanos
    ) {
        public TickWindow {
            if (clientTick < 0L) {
                throw new IllegalArgumentException("clientTick must be non-negative");
            }
            ClockSync.validateTickNanos(tickDurationNanos);
            if (clientLaunchNanos < tickStart) {
                throw new IllegalArgumentException("clientLaunchNanos must follow the tick start");
            }
        }

        public long getClientTick() {
            return clientTick;
        }

        public long getTickStartNanos() {
            return tickStart;
        }

        public long getClientLaunchNanos() {
            return clientLaunchNanos;
        }

        public long getTickDurationNanos() {
            return tickDurationNanos;
        }
    }
}
