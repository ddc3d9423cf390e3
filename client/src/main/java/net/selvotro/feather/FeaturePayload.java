/*
 * Network payload carrying a revision number and a feature mask, both non-negative longs, and
 * identified by the shadow_feature_set type id. The codec writes revision then mask, and the
 * private buffer constructor reads them back in that same order, so the two sides must stay in
 * step.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FeaturePayload(long revision, long mask) implements class_8710 {
    public static final class_8710.class_9154<FeaturePayload> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("shadow_feature_set"));
    public static final class_9139<class_2540, FeaturePayload> CODEC = class_8710.method_56484(
            (payload, buffer) -> payload.writeTo(buffer),
            buffer -> new FeaturePayload(buffer)
    );

    private FeaturePayload(class_2540 buffer) {
        this(buffer.method_10792(), buffer.method_10792());
    }

    /**
     * Both the public constructor and decoding pass through this check, so a buffer holding a
     * negative value throws instead of producing a payload.
     */
    public FeaturePayload {
        if (revision < 0L || mask < 0L) {
            throw new IllegalArgumentException("feature revision and mask must be non-negative");
        }
    }

    private void writeTo(class_2540 buffer) {
        buffer.method_10791(revision);
        buffer.method_10791(mask);
    }

    @Override
    public class_8710.class_9154<FeaturePayload> method_56479() {
        return TYPE;
    }

    public long getRevision() {
        return revision;
    }

    public long getMask() {
        return mask;
    }
}
