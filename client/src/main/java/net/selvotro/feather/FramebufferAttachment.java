package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL30;

/**
 * An OpenGL framebuffer attachment point.
 * <p>
 * Each attachment point corresponds to an OpenGL framebuffer attachment constant
 * and can be looked up from it.
 * </p>
 */
public enum FramebufferAttachment {

    /**
     * The first color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT0} (0x8CE0)</p>
     */
    COLOR0("COLOR_ATTACHMENT0", GL30.GL_COLOR_ATTACHMENT0),

    /**
     * The second color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT1} (0x8CE1)</p>
     */
    COLOR1("COLOR_ATTACHMENT1", GL30.GL_COLOR_ATTACHMENT1),

    /**
     * The third color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT2} (0x8CE2)</p>
     */
    COLOR2("COLOR_ATTACHMENT2", GL30.GL_COLOR_ATTACHMENT2),

    /**
     * The fourth color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT3} (0x8CE3)</p>
     */
    COLOR3("COLOR_ATTACHMENT3", GL30.GL_COLOR_ATTACHMENT3),

    /**
     * The fifth color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT4} (0x8CE4)</p>
     */
    COLOR4("COLOR_ATTACHMENT4", GL30.GL_COLOR_ATTACHMENT4),

    /**
     * The sixth color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT5} (0x8CE5)</p>
     */
    COLOR5("COLOR_ATTACHMENT5", GL30.GL_COLOR_ATTACHMENT5),

    /**
     * The seventh color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT6} (0x8CE6)</p>
     */
    COLOR6("COLOR_ATTACHMENT6", GL30.GL_COLOR_ATTACHMENT6),

    /**
     * The eighth color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT7} (0x8CE7)</p>
     */
    COLOR7("COLOR_ATTACHMENT7", GL30.GL_COLOR_ATTACHMENT7),

    /**
     * The ninth color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT8} (0x8CE8)</p>
     */
    COLOR8("COLOR_ATTACHMENT8", GL30.GL_COLOR_ATTACHMENT8),

    /**
     * The tenth color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT9} (0x8CE9)</p>
     */
    COLOR9("COLOR_ATTACHMENT9", GL30.GL_COLOR_ATTACHMENT9),

    /**
     * The 11th color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT10} (0x8CEA)</p>
     */
    COLOR10("COLOR_ATTACHMENT10", GL30.GL_COLOR_ATTACHMENT10),

    /**
     * The 12th color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT11} (0x8CEB)</p>
     */
    COLOR11("COLOR_ATTACHMENT11", GL30.GL_COLOR_ATTACHMENT11),

    /**
     * The 13th color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT12} (0x8CEC)</p>
     */
    COLOR12("COLOR_ATTACHMENT12", GL30.GL_COLOR_ATTACHMENT12),

    /**
     * The 14th color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT13} (0x8CED)</p>
     */
    COLOR13("COLOR_ATTACHMENT13", GL30.GL_COLOR_ATTACHMENT13),

    /**
     * The 15th color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT14} (0x8CEE)</p>
     */
    COLOR14("COLOR_ATTACHMENT14", GL30.GL_COLOR_ATTACHMENT14),

    /**
     * The 16th color attachment point.
     * <p>OpenGL constant: {@code GL_COLOR_ATTACHMENT15} (0x8CEF)</p>
     */
    COLOR15("COLOR_ATTACHMENT15", GL30.GL_COLOR_ATTACHMENT15),

    /**
     * The depth buffer attachment point.
     * <p>OpenGL constant: {@code GL_DEPTH_ATTACHMENT} (0x8D00)</p>
     */
    DEPTH("DEPTH_ATTACHMENT", GL30.GL_DEPTH_ATTACHMENT),

    /**
     * The stencil buffer attachment point.
     * <p>OpenGL constant: {@code GL_STENCIL_ATTACHMENT} (0x8D20)</p>
     */
    STENCIL("STENCIL_ATTACHMENT", GL30.GL_STENCIL_ATTACHMENT),

    /**
     * The depth-stencil buffer attachment point.
     * <p>OpenGL constant: {@code GL_DEPTH_STENCIL_ATTACHMENT} (0x821A)</p>
     */
    DEPTH_STENCIL("DEPTH_STENCIL_ATTACHMENT", GL30.GL_DEPTH_STENCIL_ATTACHMENT),

    /**
     * The terminator on its own line lets every constant end with a comma.
     */
    ;

    /**
     * Maps each GL enum back to its constant; one key per constant.
     */
    private static final Int2ObjectMap<FramebufferAttachment> LOOKUP;

    static {
        // Sized for the constant count; no duplicate enums are expected.
        Int2ObjectOpenHashMap<FramebufferAttachment> map = new Int2ObjectOpenHashMap<>(values().length, 0.75f);
        for (FramebufferAttachment value : values()) {
            map.put(value.glEnum, value);
        }
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    /**
     * GL-style name, for example "COLOR_ATTACHMENT0" rather than the constant name COLOR0;
     * toString returns it.
     */
    private final String name;
    private final int glEnum;

    FramebufferAttachment(String name, int glEnum) {
        this.name = name;
        this.glEnum = glEnum;
    }

    public int getGlEnum() {
        return glEnum;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Looks up an attachment point by its GL enum value.
     *
     * @param glEnum the GL enum value
     * @return the corresponding attachment point
     * @throws IllegalArgumentException if no attachment matches
     */
    public static FramebufferAttachment fromGlEnum(int glEnum) {
        // Only checks that the enum is known. It does not check the context's
        // GL_MAX_COLOR_ATTACHMENTS, which may be lower than sixteen.
        FramebufferAttachment result = LOOKUP.get(glEnum);
        if (result == null) {
            // The message shows the decimal value, not hex or a GL name.
            throw new IllegalArgumentException("Unknown Attachment: " + glEnum);
        }
        return result;
    }
}
