/*
 * Network payload describing one operation of type KNOCKBACK, LUNGE or MACE, together with the
 * item involved and the position, velocity, motion, fall and food state recorded with it.
 * STREAM_CODEC pairs write with the private buffer constructor, which reads the fields in the same
 * order and delegates to the canonical constructor, so decoded reports pass the same validation as
 * ones built directly. Any value that breaks a rule ends in IllegalArgumentException. Adding or
 * changing a field means updating the component list, write, the buffer constructor and the
 * validation together.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowOperationReport(
        UUID sessionId,
        long clientOperationId,
        long serverOperationId,
        ShadowOperationReport.OperationType operationType,
        long timestamp,
        int entityId,
        class_2960 itemId,
        int inventorySlot,
        int stackSize,
        int maxStackSize,
        int durability,
        int maxDurability,
        double positionX,
        double positionY,
        double positionZ,
        double velocityX,
        double velocityY,
        double velocityZ,
        double motionX,
        double motionY,
        double motionZ,
        boolean onGround,
        double fallDistance,
        double peakHeight,
        int foodLevel,
        float saturation,
        float absorption
) implements class_8710 {
    /**
     * Stands for no server operation; the compact constructor requires it for LUNGE and MACE and
     * forbids it for KNOCKBACK.
     */
    public static final long NO_SERVER_OPERATION_ID = 0L;
    /**
     * -1 is the lowest value validation accepts here, and the wire format shifts it by one.
     */
    public static final int NO_ENTITY_ID = -1;
    public static final int NO_INVENTORY_SLOT = -1;
    /**
     * Item id for reports with no item; it satisfies the non-null itemId check.
     */
    public static final class_2960 NONE_ITEM_ID = class_2960.method_60655("mcpvp", "none");

    /**
     * Payload type identifier, returned by method_56479.
     */
    public static final class_8710.class_9154<ShadowOperationReport> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("shadow_operation_report"));
    /**
     * Built from write and the buffer constructor; if their field order drifts apart, every later
     * value is read into the wrong component.
     */
    public static final class_9139<class_2540, ShadowOperationReport> STREAM_CODEC =
            class_8710.method_56484(ShadowOperationReport::write, ShadowOperationReport::new);

    /**
     * Reads in exactly the order that write emits.
     */
    private ShadowOperationReport(class_2540 buffer) {
        // entityId and inventorySlot are read with one subtracted, undoing the +1 from write so
        // that a sent 0 becomes -1; an unknown operation type id throws in fromNetworkId before
        // validation runs.
        this(
                buffer.method_10790(),
                buffer.method_10792(),
                buffer.method_10792(),
                OperationType.fromNetworkId(buffer.method_10816()),
                buffer.method_10792(),
                buffer.method_10816() - 1,
                buffer.method_10810(),
                buffer.method_10816() - 1,
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.method_10816(),
                buffer.readFloat(),
                buffer.readFloat()
        );
    }

    /**
     * Both direct construction and decoding pass through these checks, so invalid data never
     * yields an instance.
     */
    public ShadowOperationReport {
        if (sessionId == null || operationType == null || itemId == null) {
            throw new IllegalArgumentException("sessionId, operationType, and itemId are required");
        }
        // With all three non-negative, NO_SERVER_OPERATION_ID (0) is the only value meaning no
        // server operation.
        if (clientOperationId < 0L || serverOperationId < 0L || timestamp < 0L) {
            throw new IllegalArgumentException("operation identifiers and time must be non-negative");
        }
        // -1 is the lowest allowed value, matching NO_ENTITY_ID and NO_INVENTORY_SLOT.
        if (entityId < -1 || inventorySlot < -1) {
            throw new IllegalArgumentException("entity and inventory identifiers are invalid");
        }
        // Stack sizes must lie in 0..99; the durability values need only be non-negative.
        if (stackSize < 0 || maxStackSize < 0 || stackSize > 99
                || maxStackSize > 99 || durability < 0 || maxDurability < 0) {
            throw new IllegalArgumentException("item state is invalid");
        }
        // Finiteness is checked before the range checks below because NaN compares false and would
        // pass the < and > tests.
        if (!allFinite(positionX, positionY, positionZ) || !allFinite(velocityX, velocityY, velocityZ)
                || !allFinite(motionX, motionY, motionZ) || !Double.isFinite(fallDistance)
                || !Double.isFinite(peakHeight)) {
            throw new IllegalArgumentException("operation vectors and fall distances must be finite");
        }
        // Both fall values must lie in 0..4096 inclusive.
        if (fallDistance < 0.0D || peakHeight < 0.0D || fallDistance > 4096.0D || peakHeight > 4096.0D) {
            throw new IllegalArgumentException("fall distances are outside supported range");
        }
        // The component fields are not assigned yet at this point, so the vectors are built from the parameters.
        if (new class_243(velocityX, velocityY, velocityZ).method_1027() > 4096.0D
                || new class_243(motionX, motionY, motionZ).method_1027() > 4096.0D) {
            throw new IllegalArgumentException("operation velocity is too large");
        }
        // Food level must lie in 0..20, saturation in 0..20 and not above the food level,
        // absorption in 0..40; foodLevel 6 with saturation 6.5 fails, and Float.isFinite stops NaN
        // as above.
        if (foodLevel < 0 || foodLevel > 20 || !Float.isFinite(saturation) || saturation < 0.0F
                || saturation > 20.0F || saturation > foodLevel || !Float.isFinite(absorption)
                || absorption < 0.0F || absorption > 40.0F) {
            throw new IllegalArgumentException("food state is invalid");
        }
        // Only KNOCKBACK carries a server operation id; the next check makes LUNGE and MACE use 0.
        if (operationType == OperationType.KNOCKBACK && serverOperationId == NO_SERVER_OPERATION_ID) {
            throw new IllegalArgumentException("knockback reports require a server operation ID");
        }
        if (operationType != OperationType.KNOCKBACK && serverOperationId != NO_SERVER_OPERATION_ID) {
            throw new IllegalArgumentException("client-started operations cannot claim a server operation ID");
        }
    }

    /**
     * Builds a fresh class_243 from the three components on each call; getVelocity and getMotion
     * work the same way.
     */
    public class_243 getPosition() {
        return new class_243(positionX, positionY, positionZ);
    }

    public class_243 getVelocity() {
        return new class_243(velocityX, velocityY, velocityZ);
    }

    public class_243 getMotion() {
        return new class_243(motionX, motionY, motionZ);
    }

    /**
     * Writes in component order; entityId and inventorySlot get +1 so the -1 values are sent as 0.
     */
    private void write(class_2540 buffer) {
        buffer.method_10797(sessionId);
        buffer.method_10791(clientOperationId);
        buffer.method_10791(serverOperationId);
        // Sends the explicit networkId rather than the ordinal, so reordering the constants keeps
        // the wire values.
        buffer.method_10804(operationType.networkId);
        buffer.method_10791(timestamp);
        buffer.method_10804(entityId + 1);
        buffer.method_10812(itemId);
        buffer.method_10804(inventorySlot + 1);
        buffer.method_10804(stackSize);
        buffer.method_10804(maxStackSize);
        buffer.method_10804(durability);
        buffer.method_10804(maxDurability);
        buffer.method_52940(positionX);
        buffer.method_52940(positionY);
        buffer.method_52940(positionZ);
        buffer.method_52940(velocityX);
        buffer.method_52940(velocityY);
        buffer.method_52940(velocityZ);
        buffer.method_52940(motionX);
        buffer.method_52940(motionY);
        buffer.method_52940(motionZ);
        buffer.method_52964(onGround);
        buffer.method_52940(fallDistance);
        buffer.method_52940(peakHeight);
        buffer.method_10804(foodLevel);
        buffer.method_52941(saturation);
        buffer.method_52941(absorption);
    }

    /**
     * True only when none of the three is NaN or infinite.
     */
    private static boolean allFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    /**
     * Every instance reports the shared TYPE.
     */
    public class_8710.class_9154<ShadowOperationReport> method_56479() {
        return TYPE;
    }

    /**
     * Wire ids are set per constant; fromNetworkId scans all constants and throws for an id none
     * has, such as 3.
     */
    public enum OperationType {
        KNOCKBACK(0),
        LUNGE(1),
        MACE(2);

        final int networkId;

        OperationType(int networkId) {
            this.networkId = networkId;
        }

        static OperationType fromNetworkId(int networkId) {
            for (OperationType type : values()) {
                if (type.networkId == networkId) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown shadow operation type " + networkId);
        }
    }
}
