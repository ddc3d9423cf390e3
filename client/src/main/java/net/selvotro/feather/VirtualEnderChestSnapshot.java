/*
 * Record carrying an Ender Chest snapshot through a buffer codec: a positive id, a container id, a
 * window and state id, a title and exactly 27 item stacks. The compact constructor validates every
 * field. CODEC writes with writeTo and reads with the private buffer constructor, which delegates
 * to the canonical constructor, so decoded data passes the same checks and bad values throw during
 * decoding.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Content of the 27 Ender Chest slots for a deterministic, reserved menu.
 */
public record VirtualEnderChestSnapshot(
        long snapshotId,
        class_2960 virtualContainerId,
        int windowId,
        int stateId,
        class_2561 title,
        List<class_1799> contents
) implements class_8710 {

    private static final int ENDER_CHEST_SIZE = 27;

    public static final class_8710.class_9154<VirtualEnderChestSnapshot> ID =
            new class_8710.class_9154<>(ModIds.forPath("virtual_ender_chest_snapshot"));
    public static final class_9139<class_9129, VirtualEnderChestSnapshot> CODEC = class_8710.method_56484(
            (snapshot, buffer) -> snapshot.writeTo(buffer),
            VirtualEnderChestSnapshot::new);

    private VirtualEnderChestSnapshot(class_9129 buffer) {
        // Reads fields in exactly the order writeTo writes them; changing one side without the
        // other misaligns every later field. No slot count is sent, so readContents always reads
        // 27 stacks.
        this(
                buffer.method_10792(),
                buffer.method_10810(),
                buffer.method_62788(),
                buffer.method_10816(),
                class_8824.field_49666.decode(buffer),
                readContents(buffer));
    }

    public VirtualEnderChestSnapshot {
        if (snapshotId <= 0L) {
            throw new IllegalArgumentException("snapshotId must be positive");
        }
        virtualContainerId = Objects.requireNonNull(virtualContainerId, "virtualContainerId");
        // A window id of 100 or below, or a negative state id, is rejected: window 101 with state
        // 0 passes, while window 100 fails.
        if (windowId <= 100 || stateId < 0) {
            throw new IllegalArgumentException("invalid deterministic menu reservation");
        }
        Objects.requireNonNull(title, "title");
        if (contents == null || contents.size() != ENDER_CHEST_SIZE) {
            throw new IllegalArgumentException("virtual Ender Chest snapshot must contain 27 slots");
        }
        // Each stack is stored as its method_7972 result, and List.copyOf makes the list
        // unmodifiable, so later changes to the caller's list do not reach the record.
        List<class_1799> stacks = new ArrayList<>(ENDER_CHEST_SIZE);
        for (class_1799 stack : contents) {
            stacks.add(Objects.requireNonNull(stack, "contents contains null").method_7972());
        }
        contents = List.copyOf(stacks);
    }

    private void writeTo(class_9129 buffer) {
        buffer.method_10791(snapshotId);
        buffer.method_10812(virtualContainerId);
        buffer.method_62786(windowId);
        buffer.method_10804(stateId);
        class_8824.field_49666.encode(buffer, title);
        // All 27 stacks are written without a count; the constructor's size check guarantees there
        // are exactly that many for readContents.
        for (class_1799 stack : contents) {
            class_1799.field_58141.encode(buffer, stack);
        }
    }

    private static List<class_1799> readContents(class_9129 buffer) {
        List<class_1799> stacks = new ArrayList<>(ENDER_CHEST_SIZE);
        for (int slot = 0; slot < ENDER_CHEST_SIZE; slot++) {
            stacks.add(class_1799.field_58141.decode(buffer));
        }
        return stacks;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
