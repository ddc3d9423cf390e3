/*
 * Carries one damage-caused change to health and absorption, with its cause and source, as a
 * custom payload. CODEC encodes through writeTo and decodes through the private buffer
 * constructor, which reads the fields in the same order writeTo writes them. That constructor
 * delegates to the compact constructor, so decoded packets pass the same range checks as packets
 * built in code. getSourcePosition and isEnvironmentalDamage build derived views from the stored
 * fields.
 */
package net.selvotro.feather;

import java.util.Optional;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8111;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Detailed health change caused by damage, sent as a custom payload.
 */
public record DetailedDamagePacket(
        long eventId,
        float healthChange,
        float resultingHealth,
        float absorptionChange,
        float resultingAbsorption,
        float foodExhaustion,
        int remainingFireTicks,
        int damageCooldownTicks,
        class_2960 damageType,
        int sourceEntityId,
        int directSourceEntityId,
        boolean hasSourcePosition,
        double sourceX,
        double sourceY,
        double sourceZ
) implements class_8710 {
    /**
     * Shared payload type built from ModIds.forPath; method_56479 returns this same instance.
     */
    public static final class_8710.class_9154<DetailedDamagePacket> TYPE = new class_8710.class_9154<>(ModIds.forPath("detailed_health"));
    /**
     * Pairs the instance writer with the buffer-reading constructor; both must keep the same field
     * order, or every later field is read from the wrong bytes.
     */
    public static final class_9139<class_2540, DetailedDamagePacket> CODEC = class_8710.method_56484(
            (detailedDamagePacket, buffer) -> detailedDamagePacket.writeTo(buffer),
            DetailedDamagePacket::new
    );

    private DetailedDamagePacket(class_2540 buffer) {
        // Reads in writeTo's order. The two entity IDs are read minus one, undoing the plus one in
        // writeTo, so a wire value of 0 becomes -1. The three doubles are read even when the flag
        // is false, because writeTo always writes them.
        this(
                buffer.method_10792(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10810(),
                buffer.method_10816() - 1,
                buffer.method_10816() - 1,
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    /**
     * Runs for every construction, decoding included, so a payload with out-of-range values throws
     * IllegalArgumentException instead of yielding a packet.
     */
    public DetailedDamagePacket {
        if (eventId < 0L) {
            throw new IllegalArgumentException("eventId must be non-negative");
        }
        // Damage may only lower health: a change of -2.5 passes, while +1.0 or NaN throws. The
        // absorption change below follows the same sign rule.
        if (!Float.isFinite(healthChange) || healthChange > 0.0f) {
            throw new IllegalArgumentException("damage healthChange must be finite and non-positive");
        }
        if (!Float.isFinite(resultingHealth) || resultingHealth < 0.0f) {
            throw new IllegalArgumentException("resultingHealth must be finite and non-negative");
        }
        if (!Float.isFinite(absorptionChange) || absorptionChange > 0.0f) {
            throw new IllegalArgumentException("absorptionChange must be finite and non-positive");
        }
        if (!Float.isFinite(resultingAbsorption) || resultingAbsorption < 0.0f) {
            throw new IllegalArgumentException("resultingAbsorption must be finite and non-negative");
        }
        // Each change may be zero alone, but not both; a hit fully taken by absorption has
        // healthChange 0 and a negative absorptionChange, which passes.
        if (healthChange == 0.0f && absorptionChange == 0.0f) {
            throw new IllegalArgumentException("a detailed damage event must change health or absorption");
        }
        if (!Float.isFinite(foodExhaustion) || foodExhaustion < 0.0f) {
            throw new IllegalArgumentException("foodExhaustion must be finite and non-negative");
        }
        // Both endpoints are accepted, so 0 and 72000 fire ticks are valid while 72001 throws.
        if (remainingFireTicks < 0 || remainingFireTicks > 72_000) {
            throw new IllegalArgumentException("remainingFireTicks must be between 0 and 72000");
        }
        if (damageCooldownTicks < 0 || damageCooldownTicks > 1_000) {
            throw new IllegalArgumentException("damageCooldownTicks must be between 0 and 1000");
        }
        if (damageType == null) {
            throw new IllegalArgumentException("damageType is required");
        }
        // -1 is the only negative value allowed, and the plus-one shift in writeTo maps it to 0 on
        // the wire.
        if (sourceEntityId < -1 || directSourceEntityId < -1) {
            throw new IllegalArgumentException("source entity IDs must be -1 or non-negative");
        }
        // Coordinates are checked only when flagged present, so NaN coordinates are accepted while
        // the flag is false.
        if (hasSourcePosition
            && (!Double.isFinite(sourceX) || !Double.isFinite(sourceY) || !Double.isFinite(sourceZ))) {
            throw new IllegalArgumentException("source position must be finite");
        }
    }

    /**
     * Builds a new class_243 from the three coordinates only when the flag is set; otherwise
     * empty, whatever the coordinates hold.
     */
    public Optional<class_243> getSourcePosition() {
        return hasSourcePosition ? Optional.of(new class_243(sourceX, sourceY, sourceZ)) : Optional.empty();
    }

    /**
     * True when damageType equals the identifier of any of three class_8111 keys; every other type
     * yields false.
     */
    public boolean isEnvironmentalDamage() {
        return damageType.equals(class_8111.field_42335.method_29177())
            || damageType.equals(class_8111.field_42337.method_29177())
            || damageType.equals(class_8111.field_42338.method_29177());
    }

    /**
     * Writes the fields in declaration order with no length or version prefix, the same sequence
     * the private constructor reads.
     */
    private void writeTo(class_2540 buffer) {
        buffer.method_10791(eventId);
        buffer.method_52941(healthChange);
        buffer.method_52941(resultingHealth);
        buffer.method_52941(absorptionChange);
        buffer.method_52941(resultingAbsorption);
        buffer.method_52941(foodExhaustion);
        buffer.method_10804(remainingFireTicks);
        buffer.method_10804(damageCooldownTicks);
        buffer.method_10812(damageType);
        // Shifted by one so that -1, the lowest allowed ID, goes out as 0 and the written value is
        // never negative; entity 41 is written as 42.
        buffer.method_10804(sourceEntityId + 1);
        buffer.method_10804(directSourceEntityId + 1);
        buffer.method_52964(hasSourcePosition);
        // Written even when hasSourcePosition is false, which keeps the layout fixed; readers must
        // check the flag before using them.
        buffer.method_52940(sourceX);
        buffer.method_52940(sourceY);
        buffer.method_52940(sourceZ);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public long getEventId() {
        return eventId;
    }

    public float getHealthChange() {
        return healthChange;
    }

    public float getResultingHealth() {
        return resultingHealth;
    }

    public float getAbsorptionChange() {
        return absorptionChange;
    }

    public float getResultingAbsorption() {
        return resultingAbsorption;
    }

    public float getFoodExhaustion() {
        return foodExhaustion;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public int getDamageCooldownTicks() {
        return damageCooldownTicks;
    }

    public class_2960 getDamageType() {
        return damageType;
    }

    public int getSourceEntityId() {
        return sourceEntityId;
    }

    public int getDirectSourceEntityId() {
        return directSourceEntityId;
    }

    public boolean hasSourcePosition() {
        return hasSourcePosition;
    }

    public double getSourceX() {
        return sourceX;
    }

    public double getSourceY() {
        return sourceY;
    }

    public double getSourceZ() {
        return sourceZ;
    }
}
