/*
 * Network record giving a revision, a prediction mode and a result status. write emits them in
 * that order, and the private buffer constructor reads them back the same way, mapping both ids
 * through their enums' lookups.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowDeathResultPacket(
        long revision,
        DeathPredictionMode mode,
        DeathResultStatus status
) implements class_8710 {
    /**
     * Registered under the shadow_death_result path; method_56479 returns it for every instance.
     */
    public static final class_8710.class_9154<ShadowDeathResultPacket> TYPE = new class_8710.class_9154<>(ModIds.forPath("shadow_death_result"));
    public static final class_9139<class_2540, ShadowDeathResultPacket> STREAM_CODEC =
            class_8710.method_56484(ShadowDeathResultPacket::write, ShadowDeathResultPacket::new);

    private ShadowDeathResultPacket(class_2540 buffer) {
        this(
                buffer.method_10792(),
                DeathPredictionMode.fromProtocolId(buffer.method_10816()),
                DeathResultStatus.fromProtocolId(buffer.method_10816())
        );
    }

    /**
     * Runs for decoded packets too, so a negative revision read from the wire throws here.
     */
    public ShadowDeathResultPacket {
        if (revision < 0L || mode == null || status == null)
            throw new IllegalArgumentException("revision must be non-negative; mode/status are required");
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(revision);
        buffer.method_10804(mode.protocolId());
        buffer.method_10804(status.protocolId);
    }

    @Override
    public class_8710.class_9154<ShadowDeathResultPacket> method_56479() {
        return TYPE;
    }

    public enum DeathResultStatus {
        ACCEPTED(0),
        REJECTED_STALE_MODE(1),
        REJECTED_UNOWNED_DAMAGE(2),
        REJECTED_UNSUPPORTED_DAMAGE(3),
        REJECTED_ALREADY_RESOLVED(4);

        /**
         * The ids are explicit, so reordering the constants does not change the wire values.
         */
        final int protocolId;

        DeathResultStatus(int protocolId) {
            this.protocolId = protocolId;
        }

        /**
         * Scans every constant; any id other than 0 to 4 throws instead of returning null.
         */
        static DeathResultStatus fromProtocolId(int protocolId) {
            for (DeathResultStatus status : values()) {
                if (status.protocolId == protocolId)
                    return status;
            }
            throw new IllegalArgumentException("unknown death result status: " + protocolId);
        }
    }
}
