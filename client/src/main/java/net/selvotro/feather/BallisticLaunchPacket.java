/*
 * Carries a launch id, a target position and a duration in ticks as a network payload, written and
 * read through the stream codec in one fixed order. The buffer constructor and the vector
 * constructor both delegate to the canonical constructor, so its checks apply to packets built
 * locally and to packets decoded from a buffer alike.
 */
package net.selvotro.feather;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record BallisticLaunchPacket(
    long launchId,
    double targetX,
    double targetY,
    double targetZ,
    int durationTicks
) implements class_8710 {
    /**
     * Packet type identifier, returned by method_56479 and built from the "ballistic_launch" path.
     */
    public static final class_8710.class_9154<BallisticLaunchPacket> TYPE =
        new class_8710.class_9154<>(ModIds.forPath("ballistic_launch"));

    public static final class_9139<class_2540, BallisticLaunchPacket> STREAM_CODEC =
        class_8710.method_56484(BallisticLaunchPacket::write, BallisticLaunchPacket::new);

    /**
     * Unpacks the vector's three components into targetX, targetY and targetZ in that order.
     */
    public BallisticLaunchPacket(long launchId, class_243 target, int durationTicks) {
        this(launchId, target.field_1352, target.field_1351, target.field_1350, durationTicks);
    }

    /**
     * Reads fields in exactly the order write emits them (long, three doubles, int); changing one
     * side without the other would misread every later field.
     */
    private BallisticLaunchPacket(class_2540 buffer) {
        this(
            buffer.method_10792(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.method_10816()
        );
    }

    public BallisticLaunchPacket(
        long launchId,
        double targetX,
        double targetY,
        double targetZ,
        int durationTicks
    ) {
        // Rejects zero or negative durations, so a decoded packet with such a value fails during
        // construction.
        if (durationTicks < 1) {
            throw new IllegalArgumentException("durationTicks must be at least 1");
        }
        // NaN and infinite coordinates are refused for each axis separately.
        if (!Double.isFinite(targetX) || !Double.isFinite(targetY) || !Double.isFinite(targetZ)) {
            throw new IllegalArgumentException("Target coordinates must be finite");
        }

        this.launchId = launchId;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.durationTicks = durationTicks;
    }

    /**
     * Builds a new vector on every call from the stored coordinates.
     */
    public class_243 getTarget() {
        return new class_243(targetX, targetY, targetZ);
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(launchId);
        buffer.method_52940(targetX);
        buffer.method_52940(targetY);
        buffer.method_52940(targetZ);
        buffer.method_10804(durationTicks);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
