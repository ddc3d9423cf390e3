package net.selvotro.feather;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Every instance, whether built directly or decoded, passes the compact constructor's checks and
 * holds its own copies of both stacks.
 */
public record EndCrystalPlaceReport(
        long timestamp,
        long crystalId,
        int sequence,
        int syncId,
        class_1268 hand,
        int slot,
        class_2338 pos,
        class_1799 mainStack,
        class_1799 offStack,
        long nonce) implements class_8710
{
    public static final int NO_SLOT = -1;
    public static final class_8710.class_9154<EndCrystalPlaceReport> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("end_crystal_place_report"));
    /**
     * Encoding goes through write and decoding through the private buffer constructor; both must
     * handle the fields in the same order with matching calls.
     */
    public static final class_9139<class_9129, EndCrystalPlaceReport> STREAM_CODEC =
            class_8710.method_56484(
                    (value, buffer) -> value.write(buffer),
                    EndCrystalPlaceReport::new);

    /**
     * Decoded values still pass through the compact constructor, so an out-of-range report throws
     * IllegalArgumentException during decoding. The slot is read as the stored value minus 1.
     */
    private EndCrystalPlaceReport(class_9129 buffer) {
        this(
                buffer.method_10792(),
                buffer.method_10792(),
                buffer.readInt(),
                buffer.method_10816(),
                buffer.method_10818(class_1268.class),
                buffer.method_10816() - 1,
                buffer.method_10811(),
                class_1799.field_58141.decode(buffer),
                class_1799.field_58141.decode(buffer),
                buffer.method_10792());
    }

    public EndCrystalPlaceReport {
        // Accepted ranges: timestamp and nonce at least 0, crystalId above 0, sequence strictly
        // negative, syncId at least 0, slot from -1 to 8.
        if (timestamp < 0L
                || crystalId <= 0L
                || sequence >= 0
                || syncId < 0
                || hand == null
                || slot < NO_SLOT || slot >= 9
                || pos == null
                || mainStack == null
                || offStack == null
                || nonce < 0L)
            throw new IllegalArgumentException("invalid End Crystal placement report");
        // The hand field_5810 and NO_SLOT must appear together; a report with only one of them is
        // rejected.
        if ((hand == class_1268.field_5810) != (slot == NO_SLOT))
            throw new IllegalArgumentException("End Crystal source slot does not match its hand");
        // Copy the stacks so later changes to the caller's stacks do not affect this report.
        mainStack = mainStack.method_7972();
        offStack = offStack.method_7972();
    }

    private void write(class_9129 buffer) {
        buffer.method_10791(timestamp);
        buffer.method_10791(crystalId);
        buffer.method_53002(sequence);
        buffer.method_10804(syncId);
        buffer.method_10817(hand);
        // Shifted by one so NO_SLOT is written as 0 and slot 8 as 9; the decoder subtracts 1.
        buffer.method_10804(slot + 1);
        buffer.method_10807(pos);
        class_1799.field_58141.encode(buffer, mainStack);
        class_1799.field_58141.encode(buffer, offStack);
        buffer.method_10791(nonce);
    }

    @Override
    public class_8710.class_9154<EndCrystalPlaceReport> method_56479() { return TYPE; }
}
