/*
 * Network payload carrying an explosion id, a fullState flag and up to MAX_CORRECTIONS block
 * corrections. The canonical constructor checks the count, rejects null entries and duplicate
 * positions, and stores an immutable copy of rebuilt entries. STREAM_CODEC encodes with write and
 * decodes through the private buffer constructor. Both use the same order: id, flag, count, then a
 * position and a state id for each correction.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DeterministicExplosionPacket(
        long explosionId,
        boolean fullState,
        List<BlockCorrection> corrections) implements class_8710 {

    /**
     * Checked both when decoding and when constructing.
     */
    public static final int MAX_CORRECTIONS = 8192;

    public static final class_8710.class_9154<DeterministicExplosionPacket> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("deterministic_explosion_result"));

    public static final class_9139<class_9129, DeterministicExplosionPacket> STREAM_CODEC =
            class_8710.method_56484((packet, buf) -> packet.write(buf), DeterministicExplosionPacket::new);

    private DeterministicExplosionPacket(class_9129 buf) {
        // Java evaluates the arguments left to right, so the reads match the field order in write.
        this(buf.method_10792(), buf.readBoolean(), readCorrections(buf));
    }

    /**
     * fullState defaults to false.
     */
    public DeterministicExplosionPacket(long explosionId, List<BlockCorrection> corrections) {
        this(explosionId, false, corrections);
    }

    public DeterministicExplosionPacket {
        Objects.requireNonNull(corrections, "corrections");
        if (corrections.size() > MAX_CORRECTIONS) {
            throw new IllegalArgumentException("too many deterministic explosion corrections");
        }

        List<BlockCorrection> values = new ArrayList<>(corrections.size());
        Set<class_2338> positions = new HashSet<>();
        for (BlockCorrection correction : corrections) {
            // Each entry is rebuilt through the BlockCorrection constructor; duplicates are found
            // by class_2338 equality.
            BlockCorrection value = Objects.requireNonNull(correction, "corrections contains null").copy();
            if (!positions.add(value.position())) {
                throw new IllegalArgumentException("duplicate correction position " + value.position());
            }
            values.add(value);
        }
        // List.copyOf makes the stored list unmodifiable.
        corrections = List.copyOf(values);
    }

    /**
     * A packet with fullState set is never empty, even with no corrections.
     */
    public boolean isEmpty() {
        return !fullState && corrections.isEmpty();
    }

    private void write(class_9129 buf) {
        buf.method_10791(explosionId);
        buf.method_52964(fullState);
        // The count goes out through method_10804 and is read back by method_10816; each state
        // travels as the int from class_2248.method_9507 and is rebuilt with method_9531.
        buf.method_10804(corrections.size());
        for (BlockCorrection correction : corrections) {
            buf.method_10807(correction.position());
            buf.method_10804(class_2248.method_9507(correction.state()));
        }
    }

    private static List<BlockCorrection> readCorrections(class_9129 buf) {
        int size = buf.method_10816();
        // The count is checked before the list is allocated, so a negative count or one above 8192
        // throws instead of sizing the list.
        if (size < 0 || size > MAX_CORRECTIONS) {
            throw new IllegalArgumentException("invalid deterministic explosion correction count " + size);
        }
        List<BlockCorrection> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            values.add(new BlockCorrection(buf.method_10811(), class_2248.method_9531(buf.method_10816())));
        }
        return values;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public long getExplosionId() {
        return explosionId;
    }

    public boolean isFullState() {
        return fullState;
    }

    public List<BlockCorrection> getCorrections() {
        return corrections;
    }

    public record BlockCorrection(class_2338 position, class_2680 state) {
        public BlockCorrection {
            // The position is stored after method_10062, and a null position or state throws.
            position = Objects.requireNonNull(position, "position").method_10062();
            Objects.requireNonNull(state, "state");
        }

        BlockCorrection copy() {
            return new BlockCorrection(this.position, this.state);
        }

        public class_2338 getPosition() {
            return position;
        }

        public class_2680 getState() {
            return state;
        }
    }
}
