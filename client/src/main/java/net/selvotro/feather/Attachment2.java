package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Color attachment indices and depth/stencil attachment types.
 *
 * <p>Maps to OpenGL {@code GL_COLOR_ATTACHMENT*} / {@code GL_DEPTH_ATTACHMENT}.
 */
@RequiredArgsConstructor
public enum Attachment2 {
    /**
     * The color entries use consecutive GL values 0x8CE0 to 0x8CEF. For example, COLOR10 is
     * 0x8CEA.
     */
    COLOR0("COLOR_ATTACHMENT0", 0x8CE0),
    COLOR1("COLOR_ATTACHMENT1", 0x8CE1),
    COLOR2("COLOR_ATTACHMENT2", 0x8CE2),
    COLOR3("COLOR_ATTACHMENT3", 0x8CE3),
    COLOR4("COLOR_ATTACHMENT4", 0x8CE4),
    COLOR5("COLOR_ATTACHMENT5", 0x8CE5),
    COLOR6("COLOR_ATTACHMENT6", 0x8CE6),
    COLOR7("COLOR_ATTACHMENT7", 0x8CE7),
    COLOR8("COLOR_ATTACHMENT8", 0x8CE8),
    COLOR9("COLOR_ATTACHMENT9", 0x8CE9),
    COLOR10("COLOR_ATTACHMENT10", 0x8CEA),
    COLOR11("COLOR_ATTACHMENT11", 0x8CEB),
    COLOR12("COLOR_ATTACHMENT12", 0x8CEC),
    COLOR13("COLOR_ATTACHMENT13", 0x8CED),
    COLOR14("COLOR_ATTACHMENT14", 0x8CEE),
    COLOR15("COLOR_ATTACHMENT15", 0x8CEF),
    /**
     * Depth, stencil and depth-stencil values are outside the color range, so a color index cannot
     * be computed as glEnum - 0x8CE0 for them.
     */
    DEPTH("DEPTH_ATTACHMENT", 0x8D00),
    STENCIL("STENCIL_ATTACHMENT", 0x8D20),
    DEPTH_STENCIL("DEPTH_STENCIL_ATTACHMENT", 0x821A);

    private static final Int2ObjectMap<Attachment2> LOOKUP;

    static {
        // Keyed by glEnum. Each constant needs a distinct value, or a later one would replace an
        // earlier one in the map.
        final Int2ObjectMap<Attachment2> map = new Int2ObjectOpenHashMap<>(values().length, 0.75F);
        for (Attachment2 attachment : values()) {
            map.put(attachment.glEnum, attachment);
        }
        // Read-only after class initialisation.
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    /** Backend name returned by {@link #toString()}. */
    private final String name;

    /** OpenGL enum value for this attachment (e.g. {@code GL_COLOR_ATTACHMENT0}). */
    @Getter
    private final int glEnum;

    /**
     * Returns the backend name of this attachment.
     *
     * @return Backend name (e.g. "COLOR_ATTACHMENT0", "DEPTH_ATTACHMENT")
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the {@code Attachment2} for the given OpenGL attachment enum.
     *
     * @param glEnum OpenGL attachment enum value (e.g. {@code GL_COLOR_ATTACHMENT0})
     * @return the matching {@code Attachment2}
     * @throws IllegalArgumentException if the enum value does not correspond to a known attachment
     */
    public static Attachment2 fromGlEnum(int glEnum) {
        final Attachment2 attachment = LOOKUP.get(glEnum);
        if (attachment == null) {
            // Unknown values throw, so the method never returns null.
            throw new IllegalArgumentException("Unknown Attachment: " + glEnum);
        }
        return attachment;
    }
}
