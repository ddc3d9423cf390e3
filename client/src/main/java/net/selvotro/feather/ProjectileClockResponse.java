/*
 * Network payload carrying one clock sync sample: seven longs read and written in a fixed order
 * through CODEC, checked by the canonical constructor whether built directly or decoded.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ProjectileClockResponse(
        long sequence,
        long serverReceiveNanos,
        long serverSendNanos,
        long clientSendNanos,
        long clientTick,
        long clientReceiveNanos,
        long clientTickDelay
) implements class_8710 {
    public static final class_9154<ProjectileClockResponse> ID = new class_9154<>(ModIds.forPath("projectile_clock_response"));
    public static final class_9139<class_2540, ProjectileClockResponse> CODEC = class_8710.<class_2540, ProjectileClockResponse>method_56484(
            (payload, buf) -> payload.write(buf),
            buf -> new ProjectileClockResponse(buf)
    );

    private ProjectileClockResponse(class_2540 buf) {
        // Fields are read in the same order and with the same method per field as write uses;
        // changing either side alone breaks decoding.
        this(buf.method_10792(), buf.readLong(), buf.readLong(), buf.readLong(), buf.method_10792(), buf.readLong(), buf.readLong());
    }

    /**
     * Runs for decoded packets as well, so bad input throws during decode: serverSendNanos 100
     * with clientSendNanos 90 is rejected.
     */
    public ProjectileClockResponse {
        if (sequence < 0L || clientTick < 0L) {
            throw new IllegalArgumentException("sequence and clientTick must be non-negative");
        }
        if (clientSendNanos < serverSendNanos) {
            throw new IllegalArgumentException("client timestamps are out of order");
        }

        ClockSync.validateTickNanos(clientTickDelay);
    }

    private void write(class_2540 buf) {
        // sequence and clientTick use method_10791, the other five use method_52974, matching the
        // reads in the buffer constructor.
        buf.method_10791(sequence);
        buf.method_52974(serverReceiveNanos);
        buf.method_52974(serverSendNanos);
        buf.method_52974(clientSendNanos);
        buf.method_10791(clientTick);
        buf.method_52974(clientReceiveNanos);
        buf.method_52974(clientTickDelay);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public long getSequence() {
        return sequence;
    }

    public long getServerReceiveNanos() {
        return serverReceiveNanos;
    }

    public long getServerSendNanos() {
        return serverSendNanos;
    }

    public long getClientSendNanos() {
        return clientSendNanos;
    }

    public long getClientTick() {
        return clientTick;
    }

    public long getClientReceiveNanos() {
        return clientReceiveNanos;
    }

    public long getClientTickDelay() {
        return clientTickDelay;
    }
}
