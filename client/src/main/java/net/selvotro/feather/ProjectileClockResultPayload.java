/*
 * Network payload carrying a sequence number, an echo time, a round-trip time and a jitter value,
 * registered under the projectile_clock_result path. STREAM_CODEC pairs the private buffer
 * constructor with write, so the reading and writing order must stay identical field by field.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ProjectileClockResultPayload(
    long sequence,
    long echoTime,
    long rtt,
    long jitter
) implements class_8710 {

    public static final class_8710.class_9154<ProjectileClockResultPayload> TYPE =
        new class_8710.class_9154<>(ModIds.forPath("projectile_clock_result"));

    public static final class_9139<class_2540, ProjectileClockResultPayload> STREAM_CODEC =
        class_8710.method_56484(ProjectileClockResultPayload::write, ProjectileClockResultPayload::new);

    /**
     * Decoding passes through this check too, because the buffer constructor delegates here. A
     * negative sequence, RTT or jitter read from the wire therefore throws
     * IllegalArgumentException, while echoTime may be any value.
     */
    public ProjectileClockResultPayload {
        if (sequence < 0L || rtt < 0L || jitter < 0L) {
            throw new IllegalArgumentException("sequence, RTT, and jitter must be non-negative");
        }
    }

    private ProjectileClockResultPayload(class_2540 buffer) {
        this(
            buffer.method_10792(),
            buffer.readLong(),
            buffer.method_10792(),
            buffer.method_10792()
        );
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(this.sequence);
        buffer.method_52974(this.echoTime);
        buffer.method_10791(this.rtt);
        buffer.method_10791(this.jitter);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public long getSequence() {
        return this.sequence;
    }

    public long getEchoTime() {
        return this.echoTime;
    }

    public long getRtt() {
        return this.rtt;
    }

    public long getJitter() {
        return this.jitter;
    }
}
