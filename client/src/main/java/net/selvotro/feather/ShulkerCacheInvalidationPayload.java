/*
 * Network payload record carrying a snapshot id, a sync id, a close reason, a dimension identifier
 * and a block position. STREAM_CODEC encodes through write and decodes through the private buffer
 * constructor, so the two must handle the fields in the same order. Both paths go through the
 * compact constructor, which rejects a non-positive snapshot id or null parts and replaces the
 * position with the result of method_10062.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShulkerCacheInvalidationPayload(
        long snapshotId,
        int syncId,
        ContainerCloseReason reason,
        class_2960 dimension,
        class_2338 position
) implements class_8710 {
    public static final class_8710.class_9154<ShulkerCacheInvalidationPayload> TYPE = new class_8710.class_9154<>(ModIds.forPath("shulker_cache_invalidation"));

    public static final class_9139<class_2540, ShulkerCacheInvalidationPayload> STREAM_CODEC =
        class_8710.method_56484((value, buffer) -> value.write(buffer), ShulkerCacheInvalidationPayload::new);

    private ShulkerCacheInvalidationPayload(class_2540 buffer) {
        // Java evaluates these arguments left to right, so the reads happen in the same order
        // write emits the fields.
        this(
                buffer.method_10792(),
                buffer.method_10816(),
                readReason(buffer),
                buffer.method_10810(),
                buffer.method_10811()
        );
    }

    public ShulkerCacheInvalidationPayload {
        if (snapshotId <= 0) {
            throw new IllegalArgumentException("snapshotId must be positive");
        }
        Objects.requireNonNull(reason, "reason");
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(position, "position");
        position = position.method_10062();
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(snapshotId);
        buffer.method_10804(syncId);
        // The reason travels as its ordinal, so reordering or inserting ContainerCloseReason
        // constants changes what an existing number decodes to.
        buffer.method_10804(reason.ordinal());
        buffer.method_10812(dimension);
        buffer.method_10807(position);
    }

    private static ContainerCloseReason readReason(class_2540 buffer) {
        int id = buffer.method_10816();
        ContainerCloseReason[] reasons = ContainerCloseReason.values();
        // Out-of-range numbers fail instead of wrapping: with 4 reasons, id 4 or -1 is rejected.
        if (id < 0 || id >= reasons.length) {
            throw new IllegalArgumentException("unknown container invalidation reason " + id);
        }
        return reasons[id];
    }

    public long getSnapshotId() {
        return this.snapshotId;
    }

    public int getSyncId() {
        return this.syncId;
    }

    public ContainerCloseReason getReason() {
        return this.reason;
    }

    public class_2960 getDimension() {
        return this.dimension;
    }

    public class_2338 getPosition() {
        return this.position;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

}
