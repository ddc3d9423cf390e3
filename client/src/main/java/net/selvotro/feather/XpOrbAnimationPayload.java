/*
 * Network payload for an XP orb animation, sent as a record with a packet type and a codec. CODEC
 * pairs write with the private buffer constructor, and the two handle the fields in the same
 * order. The compact constructor checks the fields on every construction, decoded packets
 * included, so bad values throw IllegalArgumentException.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload for an XP orb animation: owner entity, tick offset, duration, shape, text and animation center.
 */
public record XpOrbAnimationPayload(
    int ownerEntityId,
    long ownerTickOffset,
    int durationTicks,
    SymbolType shape,
    String text,
    double centerX,
    double centerY,
    double centerZ) implements class_8710 {

    /**
     * The compact constructor enforces this limit: text of 13 characters throws, whatever the
     * codec accepts.
     */
    public static final int MAX_TEXT_LENGTH = 12;

    /**
     * The type is keyed by the path "xp_orb_animation" through ModIds.forPath and is returned by
     * method_56479.
     */
    public static final class_8710.class_9154<XpOrbAnimationPayload> PACKET_TYPE =
        new class_8710.class_9154<>(ModIds.forPath("xp_orb_animation"));

    /**
     * Encoding uses write and decoding uses the buffer constructor, so the field order of the two
     * must stay in step.
     */
    public static final class_9139<class_2540, XpOrbAnimationPayload> CODEC =
        class_8710.method_56484(
            XpOrbAnimationPayload::write,
            XpOrbAnimationPayload::new);

    /**
     * Fields are read in the order write emits them; changing one side without the other misaligns
     * every later field. Because it delegates through this(...), decoded values pass the same
     * validation.
     */
    private XpOrbAnimationPayload(class_2540 buffer) {
        this(
            buffer.method_10816(),
            buffer.method_10792(),
            buffer.method_10816(),
            buffer.method_10818(SymbolType.class),
            buffer.method_10800(64),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble());
    }

    /**
     * ownerTickOffset accepts any long. Blank text is allowed except with the TEXT shape, so empty
     * text throws only for TEXT, and a NaN or infinite center coordinate throws.
     */
    public XpOrbAnimationPayload {
        if (ownerEntityId < 0) {
            throw new IllegalArgumentException("ownerEntityId must be non-negative");
        }
        if (durationTicks < 1) {
            throw new IllegalArgumentException("durationTicks must be at least 1");
        }
        if (shape == null) {
            throw new IllegalArgumentException("shape must be non-null");
        }
        if (text == null || text.length() > MAX_TEXT_LENGTH) {
            throw new IllegalArgumentException("text must be non-null and at most 12 characters");
        }
        if (shape == SymbolType.TEXT && text.isBlank()) {
            throw new IllegalArgumentException("The text shape requires non-blank text");
        }
        if (!Double.isFinite(centerX) || !Double.isFinite(centerY) || !Double.isFinite(centerZ)) {
            throw new IllegalArgumentException("Animation center must be finite");
        }
    }

    /**
     * The write order must match the read order in the buffer constructor.
     */
    private void write(class_2540 buffer) {
        buffer.method_10804(ownerEntityId);
        buffer.method_10791(ownerTickOffset);
        buffer.method_10804(durationTicks);
        buffer.method_10817(shape);
        buffer.method_10788(text, 64);
        buffer.method_52940(centerX);
        buffer.method_52940(centerY);
        buffer.method_52940(centerZ);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return PACKET_TYPE;
    }

    /**
     * These getters return the same record components as the generated accessors.
     */
    public int getOwnerEntityId() {
        return ownerEntityId;
    }

    public long getOwnerTickOffset() {
        return ownerTickOffset;
    }

    public int getDurationTicks() {
        return durationTicks;
    }

    public SymbolType getShape() {
        return shape;
    }

    public String getText() {
        return text;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getCenterZ() {
        return centerZ;
    }
}
