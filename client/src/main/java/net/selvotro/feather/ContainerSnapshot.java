package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Contents of a real container (ender chest or placed shulker box) at a position, published so its
 * menu can be opened ahead of the server.
 */
public record ContainerSnapshot(
        long snapshotId,
        ContainerCacheType kind,
        int containerId,
        int stateId,
        class_2960 dimension,
        class_2338 position,
        class_2561 title,
        List<class_1799> contents
) implements class_8710 {

    public static final class_8710.class_9154<ContainerSnapshot> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("container_snapshot"));
    /**
     * Pairs writeTo with the buffer constructor. Both must keep the same field order.
     */
    public static final class_9139<class_9129, ContainerSnapshot> STREAM_CODEC = class_8710.method_56484(
            (snapshot, buffer) -> snapshot.writeTo(buffer),
            ContainerSnapshot::new);

    private ContainerSnapshot(class_9129 buffer) {
        // Reads in the same order writeTo writes: id, kind, container id, state id, dimension,
        // position, title, then the stack count and the stacks.
        this(
                buffer.method_10792(),
                buffer.method_10818(ContainerCacheType.class),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10810(),
                buffer.method_10811(),
                class_8824.field_49666.decode(buffer),
                readContents(buffer));
    }

    public ContainerSnapshot {
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(position, "position");
        Objects.requireNonNull(title, "title");
        List<class_1799> stacks = new ArrayList<>(contents.size());
        for (class_1799 stack : contents) {
            stacks.add(Objects.requireNonNull(stack, "contents contains null").method_7972());
        }
        contents = List.copyOf(stacks);
    }

    private void writeTo(class_9129 buffer) {
        buffer.method_10791(snapshotId);
        buffer.method_10817(kind);
        buffer.method_10804(containerId);
        buffer.method_10804(stateId);
        buffer.method_10812(dimension);
        buffer.method_10807(position);
        class_8824.field_49666.encode(buffer, title);
        buffer.method_10804(contents.size());
        for (class_1799 stack : contents) {
            class_1799.field_58141.encode(buffer, stack);
        }
    }

    private static List<class_1799> readContents(class_9129 buffer) {
        int size = buffer.method_10816();
        List<class_1799> stacks = new ArrayList<>(size);
        for (int slot = 0; slot < size; slot++) {
            stacks.add(class_1799.field_58141.decode(buffer));
        }
        return stacks;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
