/*
 * Carries a knockback request as an operation id, a strength and either a quantized horizontal
 * direction or a source position in fixed-point coordinates. The ofDirection and ofSourcePosition
 * factories turn doubles into these encodings, and the accessors and offset methods turn them
 * back. CODEC writes through writeTo and reads through the private buffer constructor, read and
 * Decoded into the canonical constructor. Decoded data therefore passes the same validation as
 * locally built values.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowKnockbackIntent(long operationId, float strength, boolean sourcePositioned,
                                    int directionOrSourceX, int sourceZ) implements class_8710 {
    private static final int SOURCE_FLAG = 0x8000;
    private static final int NO_DIRECTION = 0;
    private static final int MAX_DIRECTION_STEPS = 0x7ffe;
    private static final double TAU = Math.PI * 2.0;
    private static final double MIN_LENGTH_SQUARED = 1.0E-5f;
    private static final double MAX_STRENGTH = 64.0;
    public static final class_8710.class_9154<ShadowKnockbackIntent> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("shadow_knockback_intent"));
    public static final class_9139<class_2540, ShadowKnockbackIntent> CODEC = class_8710.method_56484(
            (value, buffer) -> value.writeTo(buffer), ShadowKnockbackIntent::new);

    public ShadowKnockbackIntent {
        if (operationId <= 0L) {
            throw new IllegalArgumentException("operationId must be positive");
        }
        // The ! isFinite test comes first because NaN fails every comparison and would otherwise
        // slip past both range checks.
        if (!Float.isFinite(strength) || strength < 0.0f || strength > MAX_STRENGTH) {
            throw new IllegalArgumentException("strength must be finite and between 0 and 64");
        }
        // Direction codes are 0 (none) or 1 + the angle quantized into MAX_DIRECTION_STEPS steps.
        if (!sourcePositioned && (directionOrSourceX < 0 || directionOrSourceX > MAX_DIRECTION_STEPS + 1 || sourceZ != 0)) {
            throw new IllegalArgumentException("Invalid fixed knockback direction");
        }
    }

    /**
     * Java requires this(...) to be the first statement, so the values read from the buffer go
     * through Decoded and a second constructor to reach the canonical one.
     */
    private ShadowKnockbackIntent(class_2540 buffer) {
        this(read(buffer));
    }

    private ShadowKnockbackIntent(Decoded data) {
        this(data.operationId, data.strength, data.sourcePositioned, data.directionOrSourceX, data.sourceZ);
    }

    public static ShadowKnockbackIntent ofDirection(long operationId, double strength, double directionX,
                                                    double directionZ) {
        requireFinite(strength, directionX, directionZ);
        double lengthSq = directionX * directionX + directionZ * directionZ;
        int encoded = NO_DIRECTION;
        // Directions shorter than this threshold encode as NO_DIRECTION, and both direction
        // components then read back as 0.
        if (lengthSq >= MIN_LENGTH_SQUARED) {
            double angle = Math.atan2(directionZ, directionX);
            if (angle < 0.0) {
                angle += TAU;
            }
            // For direction (0, 1) the angle is π/2, so 32766/4 = 8191.5 rounds to 8192 and the
            // code is 8193. An angle just below τ rounds to 32766, which gives the top code 32767.
            // That stays below SOURCE_FLAG, so direction codes never set that bit.
            encoded = 1 + (int) Math.round(angle * MAX_DIRECTION_STEPS / TAU);
        }
        return new ShadowKnockbackIntent(operationId, (float) strength, false, encoded, 0);
    }

    public static ShadowKnockbackIntent ofSourcePosition(long operationId, double strength, double sourceX,
                                                        double sourceZ) {
        requireFinite(strength, sourceX, sourceZ);
        return new ShadowKnockbackIntent(operationId, (float) strength, true,
                encodeCoordinate(sourceX), encodeCoordinate(sourceZ));
    }

    public double offsetXFrom(double playerX) {
        // A source-positioned intent yields the vector from the player to the source. A direction
        // intent ignores the player and returns a unit vector, or zero for NO_DIRECTION.
        return sourcePositioned ? scaledSourceX() - playerX : directionX();
    }

    public double offsetZFrom(double playerZ) {
        return sourcePositioned ? scaledSourceZ() - playerZ : directionZ();
    }

    public double directionX() {
        return directionOrSourceX == NO_DIRECTION ? 0.0 : Math.cos(directionAngle());
    }

    public double directionZ() {
        return directionOrSourceX == NO_DIRECTION ? 0.0 : Math.sin(directionAngle());
    }

    public double scaledSourceX() {
        return directionOrSourceX / 64.0;
    }

    public double scaledSourceZ() {
        return sourceZ / 64.0;
    }

    private void writeTo(class_2540 buffer) {
        buffer.method_10791(operationId);
        buffer.method_52941(strength);
        if (sourcePositioned) {
            // read tells the two layouts apart by this flag: direction codes are at most 32767, so
            // only the source form has the 0x8000 bit set.
            buffer.method_52998(SOURCE_FLAG);
            buffer.method_53002(directionOrSourceX);
            buffer.method_53002(sourceZ);
        } else {
            buffer.method_52998(directionOrSourceX);
        }
    }

    private static Decoded read(class_2540 buffer) {
        long operationId = buffer.method_10792();
        float strength = buffer.readFloat();
        int selector = buffer.readUnsignedShort();
        if ((selector & SOURCE_FLAG) == 0) {
            return new Decoded(operationId, strength, false, selector, 0);
        }
        // A selector that has the flag set together with any other bits matches neither layout and
        // is rejected.
        if (selector != SOURCE_FLAG) {
            throw new IllegalArgumentException("Unknown source-position flags");
        }
        return new Decoded(operationId, strength, true, buffer.readInt(), buffer.readInt());
    }

    private double directionAngle() {
        // Inverts the quantization in ofDirection: code 8193 gives 8192 * τ / 32766, about π/2.
        return (directionOrSourceX - 1) * TAU / MAX_DIRECTION_STEPS;
    }

    // Source coordinates are stored as fixed-point values in 1/64 block units.
    private static int encodeCoordinate(double position) {
        // With x = 10.3, 659.2 rounds to 659, which reads back as 659 / 64 = 10.296875.
        long encoded = Math.round(position * 64.0);
        if (encoded < Integer.MIN_VALUE || encoded > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Knockback source is outside world bounds");
        }
        return (int) encoded;
    }

    private static void requireFinite(double first, double second, double third) {
        if (!Double.isFinite(first) || !Double.isFinite(second) || !Double.isFinite(third)) {
            throw new IllegalArgumentException("Knockback inputs must be finite");
        }
    }

    @Override
    public class_8710.class_9154<ShadowKnockbackIntent> method_56479() {
        return TYPE;
    }

    record Decoded(long operationId, float strength, boolean sourcePositioned, int directionOrSourceX, int sourceZ) {
    }
}
