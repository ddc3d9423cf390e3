package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * Represents an OpenGL buffer binding target.
 * <p>
 * Each constant holds the GL target enum and the enum used to query its
 * current binding; both can be looked up back to the constant.
 * </p>
 */
public enum BufferTarget {

    /**
     * Array buffer (vertex data).
     * GL constant: {@code GL_ARRAY_BUFFER} (0x8892)
     */
    ARRAY_BUFFER("Array Buffer", 34962, 34964),

    /**
     * Element array buffer (index data).
     * GL constant: {@code GL_ELEMENT_ARRAY_BUFFER} (0x8893)
     */
    ELEMENT_ARRAY_BUFFER("Element Array Buffer", 34963, 34965),

    /**
     * Pixel pack buffer (pixel data storage).
     * GL constant: {@code GL_PIXEL_PACK_BUFFER} (0x88EB)
     */
    PIXEL_PACK_BUFFER("Pixel Pack Buffer", 35051, 35053),

    /**
     * Pixel unpack buffer (texture image data).
     * GL constant: {@code GL_PIXEL_UNPACK_BUFFER} (0x88EC)
     */
    PIXEL_UNPACK_BUFFER("Pixel Unpack Buffer", 35052, 35055),

    /**
     * Transform feedback buffer.
     * GL constant: {@code GL_TRANSFORM_FEEDBACK_BUFFER} (0x8C8E)
     */
    TRANSFORM_FEEDBACK_BUFFER("Transform Feedback Buffer", 35982, 35983),

    /**
     * Texture buffer.
     * GL constant: {@code GL_TEXTURE_BUFFER} (0x8C2A)
     */
    TEXTURE_BUFFER("Texture Buffer", 35882, 35882),

    /**
     * Uniform buffer.
     * GL constant: {@code GL_UNIFORM_BUFFER} (0x8A11)
     */
    UNIFORM_BUFFER("Uniform Buffer", 35345, 35368),

    /**
     * Copy read buffer.
     * GL constant: {@code GL_COPY_READ_BUFFER} (0x8F36)
     */
    COPY_READ_BUFFER("Copy Read Buffer", 36662, 36662),

    /**
     * Copy write buffer.
     * GL constant: {@code GL_COPY_WRITE_BUFFER} (0x8F37)
     */
    COPY_WRITE_BUFFER("Copy Write Buffer", 36663, 36663),

    /**
     * Draw indirect buffer.
     * GL constant: {@code GL_DRAW_INDIRECT_BUFFER} (0x8F3F)
     */
    DRAW_INDIRECT_BUFFER("Draw Indirect Buffer", 36671, 36675),

    /**
     * Atomic counter buffer.
     * GL constant: {@code GL_ATOMIC_COUNTER_BUFFER} (0x92C0)
     */
    ATOMIC_COUNTER_BUFFER("Atomic Counter Buffer", 37568, 37569),

    /**
     * Dispatch indirect buffer.
     * GL constant: {@code GL_DISPATCH_INDIRECT_BUFFER} (0x90EE)
     */
    DISPATCH_INDIRECT_BUFFER("Dispatch Indirect Buffer", 37102, 37103),

    /**
     * Shader storage buffer.
     * GL constant: {@code GL_SHADER_STORAGE_BUFFER} (0x90D2)
     */
    SHADER_STORAGE_BUFFER("Shader Storage Buffer", 37074, 37075),

    /**
     * Query buffer.
     * GL constant: {@code GL_QUERY_BUFFER} (0x9192)
     */
    QUERY_BUFFER("Query Buffer", 37266, 37267);

    /**
     * Named checker used by lookup, labelled with this string in its messages.
     */
    private static final NamedPreconditions ASSERT = Assertions.assertThat("BufferBindingType");

    private static final Int2ObjectMap<BufferTarget> LOOKUP;

    static {
        // Each constant adds two keys, so capacity is twice the constant count. The 0.99 load
        // factor keeps the table near that size.
        Int2ObjectMap<BufferTarget> map = new Int2ObjectOpenHashMap<>(values().length * 2, 0.99F);
        for (BufferTarget value : values()) {
            map.put(value.target, value);
            // TEXTURE_BUFFER, COPY_READ_BUFFER and COPY_WRITE_BUFFER pass the same value twice, so
            // the second put stores the same constant again. A binding value equal to another
            // constant's target would overwrite that entry.
            map.put(value.bindingTarget, value);
        }
        // Read-only after class initialisation.
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    /**
     * Looks up a buffer target by its target or binding GL enum value.
     *
     * @param glEnum the GL enum value
     * @return the corresponding buffer target
     */
    public static BufferTarget lookup(int glEnum) {
        // Accepts either the target enum or the binding-query enum and returns the same constant
        // for both.
        BufferTarget result = LOOKUP.get(glEnum);
        // The message is formatted only when the check fails; nameOf supplies a fallback text
        // rather than null.
        ASSERT.checkArgument(result != null, "Unknown GL enum: {} (0x{}) ({})",
                GlEnumNames.getEnumName(glEnum), Integer.toHexString(glEnum), GlEnumNames.getEnumName(glEnum));
        return result;
    }

    /**
     * Looks up a buffer target by its GL enum value.
     * Alias for {@link #lookup(int)}.
     */
    public static BufferTarget fromGlEnum(int glEnum) {
        return lookup(glEnum);
    }

    private final String displayName;
    private final int target;
    private final int bindingTarget;

    BufferTarget(String displayName, int target, int bindingTarget) {
        this.displayName = displayName;
        this.target = target;
        this.bindingTarget = bindingTarget;
    }

    /**
     * Returns the GL enum value for this buffer target.
     *
     * @return the GL enum value
     */
    public int getTarget() {
        return target;
    }

    /**
     * @return the GL enum value for querying the current binding of this target
     */
    public int getBindingTarget() {
        return bindingTarget;
    }

    @Override
    public String toString() {
        // Returns the readable name, not the constant name.
        return displayName;
    }
}
