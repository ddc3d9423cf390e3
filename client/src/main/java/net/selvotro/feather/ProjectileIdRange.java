package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * A range of projectile entity ids.
 *
 * @param minId The minimum ID in the range
 * @param maxId The max ID in the range
 */
public record ProjectileIdRange(int minId, int maxId) implements class_8710 {

    public static final class_8710.class_9154<ProjectileIdRange> TYPE = new class_8710.class_9154<>(ModIds.forPath("projectile_id_range"));
    public static final class_9139<class_2540, ProjectileIdRange> STREAM_CODEC =
            class_8710.method_56484(
                    (range, buffer) -> range.write(buffer),
                    buffer -> new ProjectileIdRange(buffer)
            );

    /**
     * Read the projectile id range from the packet data.
     *
     * @param buffer The buffer
     */
    private ProjectileIdRange(class_2540 buffer) {
        // Reads min and then max, the same order write uses. Malformed data therefore throws in
        // the compact constructor.
        this(buffer.readInt(), buffer.readInt());
    }

    /**
     * @param minId The minimum ID in the range
     * @param maxId The max ID in the range
     */
    public ProjectileIdRange {
        // Both bounds must be negative, with min <= max. For example, (-10, -1) passes, while (-1,
        // -10) or (0, 5) throw.
        if (!(minId < 0 && maxId < 0 && minId <= maxId)) {
            throw new IllegalArgumentException("Projectile ID ranges must be ordered negative IDs");
        }
    }

    public boolean containsId(int projectileId) {
        // Inclusive at both ends.
        return projectileId >= minId && projectileId <= maxId;
    }

    private void write(class_2540 buffer) {
        buffer.method_53002(minId);
        buffer.method_53002(maxId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public int getMinId() {
        return minId;
    }

    public int getMaxId() {
        return maxId;
    }
}
