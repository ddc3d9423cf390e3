/*
 * Carries the outcome of placing or breaking an end crystal as a network payload. Both direct
 * creation and decoding go through the validating constructor, so a malformed buffer fails with
 * IllegalArgumentException while it is being read. STREAM_CODEC pairs writeBuffer with the private
 * buffer constructor, and the two must handle the same thirteen fields in the same order.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record EndCrystalInteractionResult(
    long entityId,
    long tick,
    InteractionAction action,
    boolean success,
    boolean cancelled,
    int damage,
    UUID playerUuid,
    double hitX,
    double hitY,
    double hitZ,
    boolean handled,
    class_2338 crystalPos,
    class_1799 stack
) implements class_8710 {

    public static final class_8710.class_9154<EndCrystalInteractionResult> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("end_crystal_interaction_result"));

    /**
     * The writer is an instance method used as a (record, buffer) function, and the reader is the
     * private constructor that takes only the buffer.
     */
    public static final class_9139<class_9129, EndCrystalInteractionResult> STREAM_CODEC = class_8710.method_56484(
            EndCrystalInteractionResult::writeBuffer,
            EndCrystalInteractionResult::new
    );

    private EndCrystalInteractionResult(class_9129 buffer) {
        // Java evaluates these arguments left to right, so the reads happen in the listed order
        // and match writeBuffer line for line; swapping two of them would misread every later
        // field.
        this(
                buffer.method_10792(),
                buffer.method_10792(),
                buffer.method_10818(InteractionAction.class),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readInt(),
                buffer.method_10790(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readBoolean(),
                buffer.method_43827(byteBuf -> class_2540.method_56335(byteBuf)),
                class_1799.field_58141.decode(buffer)
        );
    }

    /**
     * Rejects a negative entity id, a tick of zero or less, a null action, UUID or stack, and
     * non-finite hit coordinates, while damage and crystalPos are not checked. For example, PLACE
     * with cancelled true throws, and so does BREAK with success false and cancelled true.
     */
    public EndCrystalInteractionResult(
            long entityId, long tick, InteractionAction action, boolean success, boolean cancelled,
            int damage, UUID playerUuid, double hitX, double hitY, double hitZ, boolean handled,
            class_2338 crystalPos, class_1799 stack) {
        // A cancelled result is only valid for a successful break
        if (entityId < 0L || tick <= 0L || action == null || playerUuid == null ||
                !Double.isFinite(hitX) || !Double.isFinite(hitY) || !Double.isFinite(hitZ) ||
                stack == null || cancelled && (!success || action != InteractionAction.BREAK)) {
            throw new IllegalArgumentException("invalid End Crystal interaction result");
        }
        // Defensive copy of the item stack
        stack = stack.method_7972();
        this.entityId = entityId; this.tick = tick; this.action = action;
        this.success = success; this.cancelled = cancelled; this.damage = damage;
        this.playerUuid = playerUuid; this.hitX = hitX; this.hitY = hitY; this.hitZ = hitZ;
        this.handled = handled; this.crystalPos = crystalPos; this.stack = stack;
    }

    /**
     * Builds a new vector from the three stored doubles on each call.
     */
    public class_243 getHitVec() {
        return new class_243(hitX, hitY, hitZ);
    }

    private void writeBuffer(class_9129 buffer) {
        buffer.method_10791(entityId);
        buffer.method_10791(tick);
        buffer.method_10817(action);
        buffer.method_52964(success);
        buffer.method_52964(cancelled);
        buffer.method_53002(damage);
        buffer.method_10797(playerUuid);
        buffer.method_52940(hitX);
        buffer.method_52940(hitY);
        buffer.method_52940(hitZ);
        buffer.method_52964(handled);
        buffer.method_43826(crystalPos, (byteBuf, p) -> class_2540.method_56336(byteBuf, p));
        class_1799.field_58141.encode(buffer, stack);
    }

    @Override
    public class_8710.class_9154<EndCrystalInteractionResult> method_56479() {
        return TYPE;
    }

    public enum InteractionAction {
        PLACE, BREAK
    }
}
