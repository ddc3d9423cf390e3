/*
 * Immutable payload describing one End Crystal break: report and crystal ids, the breaker's entity
 * id and UUID, both positions and a timestamp. The buffer constructor decodes fields in exactly
 * the order write encodes them, and both are wired into STREAM_CODEC. Decoding passes through the
 * canonical constructor, so invalid incoming data throws as well.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record EndCrystalBreakReport(
        long reportId,
        long crystalId,
        int breakerEntityId,
        UUID breakerUuid,
        double crystalX,
        double crystalY,
        double crystalZ,
        double breakerX,
        double breakerY,
        double breakerZ,
        long timestamp)
        implements class_8710 {
    /**
     * Built by ModIds.forPath; method_56479 hands back this same instance.
     */
    public static final class_8710.class_9154<EndCrystalBreakReport> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("end_crystal_break_report"));
    /**
     * Pairs write as encoder with the private buffer constructor as decoder.
     */
    public static final class_9139<class_2540, EndCrystalBreakReport> STREAM_CODEC =
            class_8710.method_56484(EndCrystalBreakReport::write, EndCrystalBreakReport::new);

    /**
     * Reads the fields in write's order: two longs, the int, the UUID, six doubles, then the
     * timestamp; any reorder must be made on both sides.
     */
    private EndCrystalBreakReport(class_2540 buffer) {
        this(
                buffer.method_10792(),
                buffer.method_10792(),
                buffer.readInt(),
                buffer.method_10790(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.method_10792());
    }

    /**
     * Runs on every construction: reportId may be 0 but not negative, crystalId must be at least
     * 1, breakerUuid must be non-null, coordinates may not be NaN or infinite, and timestamp must
     * be non-negative; breakerEntityId is not checked. For example crystalId 0 or a NaN crystalY
     * throws IllegalArgumentException.
     */
    public EndCrystalBreakReport {
        if (reportId < 0L
                || crystalId <= 0L
                || breakerUuid == null
                || !allFinite(crystalX, crystalY, crystalZ)
                || !allFinite(breakerX, breakerY, breakerZ)
                || timestamp < 0L) {
            throw new IllegalArgumentException("invalid End Crystal break report");
        }
    }

    /**
     * Each call builds a new vector from the stored coordinates.
     */
    public class_243 getCrystalPosition() {
        return new class_243(this.crystalX, this.crystalY, this.crystalZ);
    }

    public class_243 getBreakerPosition() {
        return new class_243(this.breakerX, this.breakerY, this.breakerZ);
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(this.reportId);
        buffer.method_10791(this.crystalId);
        buffer.method_53002(this.breakerEntityId);
        buffer.method_10797(this.breakerUuid);
        buffer.method_52940(this.crystalX);
        buffer.method_52940(this.crystalY);
        buffer.method_52940(this.crystalZ);
        buffer.method_52940(this.breakerX);
        buffer.method_52940(this.breakerY);
        buffer.method_52940(this.breakerZ);
        buffer.method_10791(this.timestamp);
    }

    private static boolean allFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public class_8710.class_9154<EndCrystalBreakReport> method_56479() {
        return TYPE;
    }

    public long getReportId() {
        return this.reportId;
    }

    public long getCrystalId() {
        return this.crystalId;
    }

    public int getBreakerEntityId() {
        return this.breakerEntityId;
    }

    public UUID getBreakerUuid() {
        return this.breakerUuid;
    }

    public double getCrystalX() {
        return this.crystalX;
    }

    public double getCrystalY() {
        return this.crystalY;
    }

    public double getCrystalZ() {
        return this.crystalZ;
    }

    public double getBreakerX() {
        return this.breakerX;
    }

    public double getBreakerY() {
        return this.breakerY;
    }

    public double getBreakerZ() {
        return this.breakerZ;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
