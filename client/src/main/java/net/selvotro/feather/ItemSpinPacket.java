/*
 * Network payload naming one to five items for an entity, with a start tick and a duration in
 * ticks. CODEC writes through write and reads through the private buffer constructor, and both
 * paths end in the compact constructor, so decoded packets pass the same checks as built ones.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ItemSpinPacket(
        int ownerEntityId,
        long startTick,
        int durationTicks,
        List<String> itemNames
) implements class_8710 {
    public static final int MAX_ITEMS = 5;
    public static final class_8710.class_9154<ItemSpinPacket> TYPE = new class_8710.class_9154<>(ModIds.forPath("item_spin"));
    public static final class_9139<class_2540, ItemSpinPacket> CODEC = class_8710.method_56484(
            ItemSpinPacket::write,
            buffer -> new ItemSpinPacket(buffer)
    );

    /**
     * Decodes a packet from {@code buffer} in the same field order as {@link #write}.
     */
    private ItemSpinPacket(class_2540 buffer) {
        // Java evaluates these arguments left to right, which keeps the reads in the order write
        // used; readItemNames must stay last.
        this(
                buffer.method_10816(),
                buffer.method_10792(),
                buffer.method_10816(),
                readItemNames(buffer)
        );
    }

    /**
     * Rejects a negative entity id, a duration below 1, a null or empty list, more than MAX_ITEMS
     * names, or any name that is null, blank or longer than 256 characters.
     */
    public ItemSpinPacket {
        if (ownerEntityId < 0) {
            throw new IllegalArgumentException("ownerEntityId must be non-negative");
        }
        if (durationTicks < 1) {
            throw new IllegalArgumentException("durationTicks must be at least 1");
        }
        if (itemNames == null || itemNames.isEmpty() || itemNames.size() > MAX_ITEMS) {
            throw new IllegalArgumentException("itemNames must contain between 1 and 5 items");
        }
        for (String itemName : itemNames) {
            if (itemName == null || itemName.isBlank() || itemName.length() > 256) {
                throw new IllegalArgumentException("Each item name must be non-blank and at most 256 characters");
            }
        }

        // Stores an unmodifiable list, so the record cannot be altered through its itemNames
        // accessor.
        itemNames = List.copyOf(itemNames);
    }

    private void write(class_2540 buffer) {
        buffer.method_10804(ownerEntityId);
        buffer.method_10791(startTick);
        buffer.method_10804(durationTicks);
        buffer.method_10804(itemNames.size());
        for (String itemName : itemNames) {
            buffer.method_10788(itemName, 256);
        }
    }

    private static List<String> readItemNames(class_2540 buffer) {
        int itemCount = buffer.method_10816();
        // The count is checked before the list is sized, so a corrupt count such as 1000000 fails
        // at once instead of allocating.
        if (itemCount < 1 || itemCount > MAX_ITEMS) {
            throw new IllegalArgumentException("Encoded item count must be between 1 and 5");
        }

        List<String> itemNames = new ArrayList<>(itemCount);
        for (int index = 0; index < itemCount; index++) {
            itemNames.add(buffer.method_10800(256));
        }
        return itemNames;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
