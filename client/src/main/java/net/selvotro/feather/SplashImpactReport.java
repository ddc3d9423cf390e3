/*
 * Defines a network payload describing where a splash projectile landed and how it affected the
 * sender. A record is decoded through the private buffer constructor and encoded through write,
 * which must emit fields in the same order they are read; STREAM_CODEC pairs the two. Compact
 * constructors reject out-of-range values, so both locally built and decoded reports throw on bad
 * data instead of yielding a partial object. SelfApplication and SelfEffect nest inside the report
 * and follow the same read, validate and write pattern.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SplashImpactReport(
        int projectileId,
        long impactGameTime,
        class_2960 dimension,
        double impactX,
        double impactY,
        double impactZ,
        SelfApplication selfApplication
) implements class_8710 {

    /**
     * Upper bound on the effect list, enforced both when building a SelfApplication and before
     * allocating while reading one.
     */
    public static final int MAX_EFFECTS = 32;
    public static final class_8710.class_9154<SplashImpactReport> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("client_splash_impact_report"));
    public static final class_9139<class_2540, SplashImpactReport> STREAM_CODEC = class_8710.method_56484(
            (report, buffer) -> report.write(buffer),
            SplashImpactReport::new
    );

    /**
     * Reads in exactly the order write emits: int id, long time, dimension, three coordinates,
     * then the nested SelfApplication; reordering either side breaks decoding.
     */
    private SplashImpactReport(class_2540 buffer) {
        this(buffer.readInt(), buffer.method_10792(), buffer.method_10810(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                new SelfApplication(buffer));
    }

    public SplashImpactReport {
        // Zero and positive ids are rejected, so -1 passes while 0 throws.
        if (projectileId >= 0) {
            throw new IllegalArgumentException("projectileId must be a reserved negative ID");
        }
        if (impactGameTime < 0L) {
            throw new IllegalArgumentException("impactGameTime must be non-negative");
        }
        if (dimension == null) {
            throw new NullPointerException("dimension");
        }
        // Double.isFinite rejects NaN as well as both infinities.
        if (!areFinite(impactX, impactY, impactZ)) {
            throw new IllegalArgumentException("impact coordinates must be finite");
        }
        if (selfApplication == null) {
            throw new NullPointerException("selfApplication");
        }
    }

    public class_243 toVec3() {
        return new class_243(impactX, impactY, impactZ);
    }

    private void write(class_2540 buffer) {
        buffer.method_53002(projectileId);
        buffer.method_10791(impactGameTime);
        buffer.method_10812(dimension);
        buffer.method_52940(impactX);
        buffer.method_52940(impactY);
        buffer.method_52940(impactZ);
        selfApplication.write(buffer);
    }

    private static boolean areFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record SelfApplication(
            float intensity,
            float healthBefore,
            float healthAfter,
            float absorptionBefore,
            float absorptionAfter,
            List<SelfEffect> effects
    ) {

        /**
         * Reads five floats then the effect list, mirroring write.
         */
        SelfApplication(class_2540 buffer) {
            this(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                    buffer.readFloat(), buffer.readFloat(), readEffects(buffer));
        }

        public SelfApplication {
            // The isFinite check matters because NaN fails both comparisons and would otherwise
            // pass; 0.5 passes, 1.01 throws.
            if (!Float.isFinite(intensity) || intensity < 0.0F || intensity > 1.0F) {
                throw new IllegalArgumentException("intensity must be from 0 through 1");
            }
            checkBound("healthBefore", healthBefore);
            checkBound("healthAfter", healthAfter);
            checkBound("absorptionBefore", absorptionBefore);
            checkBound("absorptionAfter", absorptionAfter);
            // A null list throws IllegalArgumentException here, not NullPointerException.
            if (effects == null || effects.size() > MAX_EFFECTS) {
                throw new IllegalArgumentException("too many self-effect results");
            }
            // List.copyOf stores an unmodifiable copy and throws NullPointerException if any
            // element is null.
            effects = List.copyOf(effects);
        }

        void write(class_2540 buffer) {
            buffer.method_52941(intensity);
            buffer.method_52941(healthBefore);
            buffer.method_52941(healthAfter);
            buffer.method_52941(absorptionBefore);
            buffer.method_52941(absorptionAfter);
            // The count is written before the elements so readEffects knows how many to read.
            buffer.method_10804(effects.size());
            for (SelfEffect effect : effects) {
                effect.write(buffer);
            }
        }

        private static List<SelfEffect> readEffects(class_2540 buffer) {
            int count = buffer.method_10816();
            // The count is checked before the ArrayList is sized, so 33 or a negative value throws
            // without allocating.
            if (count < 0 || count > MAX_EFFECTS) {
                throw new IllegalArgumentException("invalid self-effect result count");
            }
            List<SelfEffect> effects = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                effects.add(new SelfEffect(buffer));
            }
            return effects;
        }

        private static void checkBound(String name, float value) {
            // The range is inclusive: 2048.0 passes, while 2048.5 and NaN throw.
            if (!Float.isFinite(value) || value < 0.0F || value > 2048.0F) {
                throw new IllegalArgumentException(name + " must be finite and from 0 through 2048");
            }
        }
    }

    public record SelfEffect(
            class_2960 effectId,
            boolean ambient,
            int amplifier,
            int duration,
            boolean hasResultingEffect,
            int resultingAmplifier,
            int resultingDuration,
            boolean resultingInfinite,
            boolean showParticles,
            boolean showIcon,
            boolean hidden
    ) {

        /**
         * Field order matches write: id, ambient, amplifier, duration, then the seven
         * resulting-effect fields.
         */
        SelfEffect(class_2540 buffer) {
            this(buffer.method_10810(), buffer.readBoolean(), buffer.method_10816(), buffer.method_10816(),
                    buffer.readBoolean(), buffer.method_10816(), buffer.method_10816(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
        }

        public SelfEffect {
            if (effectId == null) {
                throw new NullPointerException("effectId");
            }
            if (amplifier < 0 || amplifier > 1024) {
                throw new IllegalArgumentException("invalid calculated amplifier");
            }
            if (duration < 0 || duration > 12_000_000) {
                throw new IllegalArgumentException("invalid calculated duration");
            }
            // Because && binds tighter than ||, this branch requires a resulting amplifier from 0
            // to 1024, plus a positive duration unless infinite, in which case the duration must
            // be exactly 0; infinite with duration 0 passes, non-infinite with duration 0 throws.
            if (hasResultingEffect) {
                if (resultingAmplifier < 0 || resultingAmplifier > 1024
                        || !resultingInfinite && resultingDuration <= 0
                        || resultingInfinite && resultingDuration != 0
                        || resultingDuration > 12_000_000) {
                    throw new IllegalArgumentException("invalid resulting effect state");
                }
            } else if (resultingAmplifier != -1 || resultingDuration != 0
                    || resultingInfinite || showParticles || showIcon || hidden) {
                throw new IllegalArgumentException("absent resulting effects must use the empty state");
            }
        }

        void write(class_2540 buffer) {
            buffer.method_10812(effectId);
            buffer.method_52964(ambient);
            buffer.method_10804(amplifier);
            buffer.method_10804(duration);
            buffer.method_52964(hasResultingEffect);
            buffer.method_10804(resultingAmplifier);
            buffer.method_10804(resultingDuration);
            buffer.method_52964(resultingInfinite);
            buffer.method_52964(showParticles);
            buffer.method_52964(showIcon);
            buffer.method_52964(hidden);
        }
    }
}
