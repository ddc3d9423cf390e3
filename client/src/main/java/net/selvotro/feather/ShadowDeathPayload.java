/*
 * Network payload carrying a damage type identifier, a non-negative revision and a prediction
 * mode. CODEC writes the three fields in order and decodes them through the private buffer
 * constructor, which reads them back in the same order.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowDeathPayload(class_2960 damageType, long modeRevision, DeathPredictionMode mode) implements class_8710 {
    public static final class_8710.class_9154<ShadowDeathPayload> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("shadow_death_report"));
    public static final class_9139<class_2540, ShadowDeathPayload> CODEC =
            class_8710.method_56484((payload, buffer) -> payload.write(buffer), ShadowDeathPayload::new);

    private ShadowDeathPayload(class_2540 buffer) {
        // Reads the fields in the order write emits them, so changing only one side breaks
        // decoding.
        this(
                buffer.method_10810(),
                buffer.method_10792(),
                DeathPredictionMode.fromProtocolId(buffer.method_10816())
        );
    }

    public ShadowDeathPayload(class_2960 damageType, long modeRevision, DeathPredictionMode mode) {
        // Both decoded and locally built payloads pass this check, so a negative revision read
        // from the buffer throws IllegalArgumentException.
        if (damageType == null || modeRevision < 0L || mode == null) {
            throw new IllegalArgumentException("damageType/mode are required and modeRevision must be non-negative");
        }
        this.damageType = damageType;
        this.modeRevision = modeRevision;
        this.mode = mode;
    }

    private void write(class_2540 buffer) {
        buffer.method_10812(this.damageType);
        buffer.method_10791(this.modeRevision);
        buffer.method_10804(this.mode.protocolId());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
