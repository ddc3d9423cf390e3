/*
 * Network payload telling the receiver that a cached container snapshot, identified by id, kind,
 * dimension and position, is invalid and why. STREAM_CODEC pairs write with the buffer
 * constructor, which handle the five fields in the same order. The compact constructor validates
 * every instance, decoded ones included, so a malformed payload throws while it is being decoded.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ContainerSnapshotInvalidation(
        long id,
        ContainerCacheType kind,
        ContainerCloseReason reason,
        class_2960 dimension,
        class_2338 position
) implements class_8710 {
    public static final class_8710.class_9154<ContainerSnapshotInvalidation> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("container_snapshot_invalidation"));

    public static final class_9139<class_2540, ContainerSnapshotInvalidation> STREAM_CODEC =
            class_8710.method_56484(ContainerSnapshotInvalidation::write, ContainerSnapshotInvalidation::new);

    /**
     * Reads fields in exactly the order write emits them; changing one side without the other
     * shifts every later field.
     */
    private ContainerSnapshotInvalidation(class_2540 buffer) {
        this(
                buffer.method_10792(),
                readEnum(buffer, ContainerCacheType.values(), "container snapshot kind"),
                readEnum(buffer, ContainerCloseReason.values(), "invalidation reason"),
                buffer.method_10810(),
                buffer.method_10811()
        );
    }

    public ContainerSnapshotInvalidation {
        // Ids must be positive, so 0 is rejected as a snapshot id.
        if (id <= 0L) {
            throw new IllegalArgumentException("snapshotId must be positive");
        }

        Objects.requireNonNull(kind, "kind");
        if (kind == ContainerCacheType.VIRTUAL_ENDER_CHEST) {
            throw new IllegalArgumentException("virtual Ender Chests use their dedicated invalidation");
        }

        Objects.requireNonNull(reason, "reason");
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(position, "position");
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(id);
        // Enums travel as ordinals, so reordering or inserting ContainerCacheType or
        // ContainerCloseReason constants changes what the numbers mean to the other side.
        buffer.method_10804(kind.ordinal());
        buffer.method_10804(reason.ordinal());
        buffer.method_10812(dimension);
        buffer.method_10807(position);
    }

    private static <T> T readEnum(
            class_2540 buffer,
            T[] values,
            String label
    ) {
        int id = buffer.method_10816();
        // Rejects ordinals outside the array: with three constants, 3 or -1 throws, and the
        // message carries the label and the bad number.
        if (id < 0 || id >= values.length) {
            throw new IllegalArgumentException("unknown " + label + " " + id);
        }

        return values[id];
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
