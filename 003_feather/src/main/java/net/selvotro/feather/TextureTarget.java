package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL40;

/**
 * Represents the different texture binding targets in OpenGL
 *
 * Each target defines a specific dimensionality and usage pattern for textures
 */
public enum TextureTarget {
    /**
     * 1-dimensional texture target
     */
    TEXTURE_1D("Texture 1D", GL11.GL_TEXTURE_1D, GL11.GL_TEXTURE_BINDING_1D),

    /**
     * 2-dimensional texture target
     */
    TEXTURE_2D("Texture 2D", GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_BINDING_2D),

    /**
     * 3-dimensional texture target
     */
    TEXTURE_3D("Texture 3D", GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_BINDING_3D),

    /**
     * Cubemap texture target
     */
    TEXTURE_CUBE_MAP("Texture Cube Map", GL13.GL_TEXTURE_CUBE_MAP, GL13.GL_TEXTURE_BINDING_CUBE_MAP),

    /**
     * 1-dimensional texture array target
     */
    TEXTURE_1D_ARRAY("Texture 1D Array", GL30.GL_TEXTURE_1D_ARRAY, GL30.GL_TEXTURE_BINDING_1D_ARRAY),

    /**
     * 2-dimensional texture array target
     */
    TEXTURE_2D_ARRAY("Texture 2D Array", GL30.GL_TEXTURE_2D_ARRAY, GL30.GL_TEXTURE_BINDING_2D_ARRAY),

    /**
     * Rectangular texture target
     */
    TEXTURE_RECTANGLE("Texture Rectangle", GL31.GL_TEXTURE_RECTANGLE, GL31.GL_TEXTURE_BINDING_RECTANGLE),

    /**
     * Buffer texture target
     */
    TEXTURE_BUFFER("Texture Buffer", GL31.GL_TEXTURE_BUFFER, GL31.GL_TEXTURE_BINDING_BUFFER),

    /**
     * 2D multisample texture target
     */
    TEXTURE_2D_MULTISAMPLE("Texture 2D Multisample", GL32.GL_TEXTURE_2D_MULTISAMPLE,
            GL32.GL_TEXTURE_BINDING_2D_MULTISAMPLE),

    /**
     * 2D multisample array texture target
     */
    TEXTURE_2D_MULTISAMPLE_ARRAY("Texture 2D Multisample Array", GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY,
            GL32.GL_TEXTURE_BINDING_2D_MULTISAMPLE_ARRAY),

    /**
     * Cubemap array texture target
     */
    TEXTURE_CUBE_MAP_ARRAY("Texture Cube Map Array", GL40.GL_TEXTURE_CUBE_MAP_ARRAY,
            GL40.GL_TEXTURE_BINDING_CUBE_MAP_ARRAY);

    /**
     * Holds both the target and the binding value of every constant, so either form resolves to
     * the same constant.
     */
    private static final Int2ObjectMap<TextureTarget> LOOKUP;

    static {
        // Each constant adds two keys, so 11 constants expect 22 entries. The 0.99 load factor
        // keeps the table close to that size.
        Int2ObjectMap<TextureTarget> map = new Int2ObjectOpenHashMap<>(TextureTarget.values().length * 2, 0.99f);

        for (TextureTarget value : TextureTarget.values()) {
            // All target and binding values must be distinct; a clash would make the later put
            // replace the earlier mapping.
            map.put(value.target, value);
            map.put(value.bindingTarget, value);
        }

        // Read-only after class initialization.
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    /**
     * Looks up the texture target for a GL target or binding target enum.
     *
     * @param glEnum GL enum constant value
     */
    public static TextureTarget fromGlEnum(int glEnum) {
        // get returns null for values not in the table. The assert then reports the value by name
        // and in hex.
        TextureTarget target = LOOKUP.get(glEnum);
        Assert.assertThat(
                target != null,
                "TextureBindingType",
                "Unknown GL enum: " + GlEnumNames.glEnumName(glEnum) + " (0x" + Integer.toHexString(glEnum) + ") ("
                        + GlEnumNames.glEnumName(glEnum) + ")");
        return target;
    }

    TextureTarget(String displayName, int target, int bindingTarget) {
        this.displayName = displayName;
        this.target = target;
        this.bindingTarget = bindingTarget;
    }

    private final String displayName;
    private final int target;
    private final int bindingTarget;

    /**
     * @return Texture target
     */
    public int getTarget() {
        return this.target;
    }

    /**
     * @return Texture binding target
     */
    public int getBindingTarget() {
        return this.bindingTarget;
    }

    /**
     * Returns the display name, such as "Texture 2D"; use name() for the constant identifier.
     */
    @Override
    public String toString() {
        return this.displayName;
    }

}
