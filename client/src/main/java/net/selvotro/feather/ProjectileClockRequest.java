/*
 * A record payload holding a non-negative sequence and a timestamp, with a TYPE built from the
 * "projectile_clock_request" path and a CODEC that writes and reads both fields through
 * class_2540. The private buffer constructor reads the fields in the same order that write emits
 * them, so any change to one must be mirrored in the other.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ProjectileClockRequest(long sequence, long timestamp) implements class_8710 {
    public static final class_8710.class_9154<ProjectileClockRequest> TYPE = new class_8710.class_9154<>(ModIds.forPath("projectile_clock_request"));
    public static final class_9139<class_2540, ProjectileClockRequest> CODEC = class_8710.method_56484(
        (value, buffer) -> value.write(buffer),
        ProjectileClockRequest::new
    );

    private ProjectileClockRequest(class_2540 buffer) {
        this(buffer.method_10792(), buffer.readLong());
    }

    /**
     * Both the public constructor and the buffer constructor pass through this check, so a
     * negative decoded sequence also throws.
     */
    public ProjectileClockRequest {
        if (sequence < 0L) {
            throw new IllegalArgumentException("sequence must be non-negative");
        }
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(this.sequence);
        buffer.method_52974(this.timestamp);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * These return the same values as the record's own sequence() and timestamp() accessors.
     */
    public long getSequence() {
        return this.sequence;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
