package net.selvotro.feather;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Records the operations the shadow player applies to the local player (knockback, push, lunge,
 * mace): each recorded operation is sent as a {@link ShadowOperationReport}, and its before and
 * after state go out as calculation evidence through {@link EvidenceReporter}.
 */
public final class OperationRecorder {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("ClientShadowOperationRecorder");
    /**
     * Null outside a session; recordOperation sends nothing until startSession sets it.
     */
    private static UUID sessionId;
    private static long sequence;

    private OperationRecorder() {
    }

    /**
     * Starts a new operation session and the evidence session with it.
     */
    public static void startSession() {
        sessionId = UUID.randomUUID();
        sequence = 0L;
        EvidenceReporter.startSession();
    }

    public static void reset() {
        sessionId = null;
        sequence = 0L;
        EvidenceReporter.reset();
    }

    /**
     * Throws IllegalStateException when called from any thread other than the client thread.
     */
    public static void checkClientThread(String operation) {
        if (!class_310.method_1551().method_18854()) {
            throw new IllegalStateException("Shadow operation " + operation + " must run on the client thread");
        }
    }

    /**
     * Sends one operation report built from the state after the operation. The peak height is the
     * larger fall distance of the two snapshots. Invalid state is logged and the report dropped.
     */
    public static void recordOperation(ShadowOperationReport.OperationType type, long serverOperationId,
                                       int entityId, Snapshot before, Snapshot after) {
        try {
            if (sessionId == null || !ClientPacketSender.canSend(ShadowOperationReport.TYPE)) {
                return;
            }
            long clientOperationId = ++sequence;
            ClientPacketSender.send(new ShadowOperationReport(sessionId, clientOperationId, serverOperationId, type,
                    System.currentTimeMillis(), entityId, after.itemId, after.inventorySlot, after.stackSize,
                    after.maxStackSize, after.durability, after.maxDurability,
                    after.position.field_1352, after.position.field_1351, after.position.field_1350,
                    after.velocity.field_1352, after.velocity.field_1351, after.velocity.field_1350,
                    after.motion.field_1352, after.motion.field_1351, after.motion.field_1350,
                    after.onGround, after.fallDistance, Math.max(before.fallDistance, after.fallDistance),
                    after.foodLevel, after.saturation, after.absorption));
        } catch (RuntimeException error) {
            LOG.warn("Unable to record shadow operation {}", type, error);
        }
    }

    /**
     * Reports the before and after state, then the caller's own fields, as calculation evidence.
     */
    public static void recordWithEvidence(ProtocolFeature feature, CalculationReports.ChangeKind action,
                                          String formulaPath, CalculationReports.ReportOutcome outcome,
                                          @Nullable class_1297 target, Snapshot before, Snapshot after,
                                          Consumer<EvidenceReporter.FieldBuilder> evidence) {
        EvidenceReporter.report(feature, action, formulaPath, outcome, target, fields -> {
            before.write(fields, "operation/before");
            after.write(fields, "operation/after");
            evidence.accept(fields);
        });
    }

    /**
     * The local player's movement, food and held-item state at one moment.
     */
    public static final class Snapshot {
        private final class_243 position;
        private final class_243 velocity;
        private final class_243 motion;
        private final boolean onGround;
        private final double fallDistance;
        private final int foodLevel;
        private final float saturation;
        private final float absorption;
        private final class_2960 itemId;
        private final int inventorySlot;
        private final int stackSize;
        private final int maxStackSize;
        private final int durability;
        private final int maxDurability;

        private Snapshot(class_746 player, @Nullable class_1799 item) {
            this.position = new class_243(player.method_23317(), player.method_23318(), player.method_23321());
            this.velocity = player.method_18798();
            // Motion is the distance moved since the previous tick.
            this.motion = new class_243(player.method_23317() - player.field_6014,
                    player.method_23318() - player.field_6036, player.method_23321() - player.field_5969);
            this.onGround = player.method_24828();
            this.fallDistance = player.field_6017;
            class_1702 food = player.method_7344();
            this.foodLevel = food.method_7586();
            this.saturation = food.method_7589();
            this.absorption = player.method_6067();
            boolean hasItem = item != null && !item.method_7960();
            class_2960 id = hasItem ? class_7923.field_41178.method_10221(item.method_7909()) : null;
            this.itemId = id != null ? id : ShadowOperationReport.NONE_ITEM_ID;
            // The item passed in is the main-hand item, so its slot is the selected hotbar slot.
            this.inventorySlot = hasItem ? player.method_31548().method_67532() : ShadowOperationReport.NO_INVENTORY_SLOT;
            this.stackSize = hasItem ? item.method_7947() : 0;
            this.maxStackSize = hasItem ? item.method_7914() : 0;
            this.durability = hasItem ? item.method_7936() - item.method_7919() : 0;
            this.maxDurability = hasItem ? item.method_7936() : 0;
        }

        public static Snapshot capture(class_746 player, @Nullable class_1799 item) {
            return new Snapshot(player, item);
        }

        public class_243 getVelocity() {
            return velocity;
        }

        /**
         * True when the movement or held-item state changed; food state is not compared.
         */
        public boolean differsFrom(Snapshot other) {
            return !position.equals(other.position) || !velocity.equals(other.velocity)
                    || onGround != other.onGround || fallDistance != other.fallDistance
                    || !Objects.equals(itemId, other.itemId) || stackSize != other.stackSize
                    || durability != other.durability;
        }

        void write(EvidenceReporter.FieldBuilder fields, String prefix) {
            fields.putVec(prefix + "/position", position)
                    .putVec(prefix + "/velocity", velocity)
                    .putBoolean(prefix + "/on_ground", onGround)
                    .putDouble(prefix + "/fall_distance", fallDistance);
        }
    }
}
