/*
 * Carries one launch as an id, a start position and an initial velocity in a network payload
 * registered under TYPE. STREAM_CODEC pairs write with the private buffer constructor, which
 * handle the id first and then the six doubles in the same x, y, z order, so the two must change
 * together. Every construction path, decoding included, passes through the compact constructor, so
 * a record with a NaN or infinite component cannot be built.
 */
package net.selvotro.feather;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record BallisticLaunchReport(
        long launchId,
        double startX,
        double startY,
        double startZ,
        double velocityX,
        double velocityY,
        double velocityZ
) implements class_8710 {

    public static final class_8710.class_9154<BallisticLaunchReport> TYPE = new class_8710.class_9154<>(
            ModIds.forPath("ballistic_launch_report")
    );

    public static final class_9139<class_2540, BallisticLaunchReport> STREAM_CODEC = class_8710.method_56484(
            BallisticLaunchReport::write,
            BallisticLaunchReport::new
    );

    /**
     * Unpacks each vector's field_1352, field_1351 and field_1350 into the x, y and z components
     * respectively.
     */
    public BallisticLaunchReport(long launchId, class_243 start, class_243 initialVelocity) {
        this(launchId, start.field_1352, start.field_1351, start.field_1350, initialVelocity.field_1352,
                initialVelocity.field_1351, initialVelocity.field_1350);
    }

    /**
     * Reads in exactly the order write writes; a buffer holding a non-finite double makes decoding
     * throw IllegalArgumentException from the compact constructor.
     */
    private BallisticLaunchReport(class_2540 buffer) {
        this(
                buffer.method_10792(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    public BallisticLaunchReport {
        requireFinite(startX, "startX");
        requireFinite(startY, "startY");
        requireFinite(startZ, "startZ");
        requireFinite(velocityX, "velocityX");
        requireFinite(velocityY, "velocityY");
        requireFinite(velocityZ, "velocityZ");
    }

    /**
     * Builds a new vector on each call from the stored components.
     */
    public class_243 getStart() {
        return new class_243(this.startX, this.startY, this.startZ);
    }

    public class_243 getInitialVelocity() {
        return new class_243(this.velocityX, this.velocityY, this.velocityZ);
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(this.launchId);
        buffer.method_52940(this.startX);
        buffer.method_52940(this.startY);
        buffer.method_52940(this.startZ);
        buffer.method_52940(this.velocityX);
        buffer.method_52940(this.velocityY);
        buffer.method_52940(this.velocityZ);
    }

    /**
     * Rejects NaN and both infinities, naming the offending component in the message.
     */
    private static void requireFinite(double value, String name) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(name + " must be finite");
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public long getLaunchId() {
        return this.launchId;
    }

    public double getStartX() {
        return this.startX;
    }

    public double getStartY() {
        return this.startY;
    }

    public double getStartZ() {
        return this.startZ;
    }

    public double getVelocityX() {
        return this.velocityX;
    }

    public double getVelocityY() {
        return this.velocityY;
    }

    public double getVelocityZ() {
        return this.velocityZ;
    }
}
