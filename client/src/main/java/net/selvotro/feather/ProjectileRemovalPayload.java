/*
 * Network payload asking for removal of a projectile identified by a negative entity id, with a
 * CancelReason. CODEC writes the id as an int and the reason's ordinal with method_10804, then
 * reads them back in the same order. The validating constructor and readReason make a malformed
 * packet throw during decoding.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ProjectileRemovalPayload(int entityId, CancelReason reason) implements class_8710 {
    public static final class_8710.class_9154<ProjectileRemovalPayload> ID =
            new class_8710.class_9154(ModIds.forPath("shadow_projectile_removal"));
    public static final class_9139<class_2540, ProjectileRemovalPayload> CODEC =
            class_8710.method_56484((payload, buffer) -> payload.write(buffer),
                    ProjectileRemovalPayload::new);

    // Only negative (virtual) entity ids with a reason are accepted
    public ProjectileRemovalPayload {
        if (entityId >= 0 || reason == null) {
            throw new IllegalArgumentException("virtual projectile removal identity is invalid");
        }
    }

    private ProjectileRemovalPayload(class_2540 buffer) {
        // The reads must match the order in write: the int id first, then the reason.
        this(buffer.readInt(), readReason(buffer));
    }

    private void write(class_2540 buffer) {
        buffer.method_53002(entityId);
        buffer.method_10804(reason.ordinal());
    }

    /**
     * Reasons travel as ordinals, so reordering CancelReason constants changes their meaning on
     * the wire. An out-of-range id throws IllegalArgumentException instead of indexing past the
     * array.
     */
    private static CancelReason readReason(class_2540 buffer) {
        int id = buffer.method_10816();
        CancelReason[] values = CancelReason.values();
        if (id < 0 || id >= values.length) {
            throw new IllegalArgumentException("unknown projectile removal reason " + id);
        }
        return values[id];
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public int getEntityId() {
        return entityId;
    }

    public CancelReason getReason() {
        return reason;
    }
}
