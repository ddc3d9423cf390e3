/*
 * Lists OpenGL texture targets, each paired with the query enum for its current binding, and
 * resolves either kind of enum back to a constant through one shared lookup table. Because several
 * constants share a binding enum, the table keeps only the last one declared for that key, which
 * matters to anyone reordering or adding constants.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import static org.lwjgl.opengl.ARBTextureRectangle.GL_TEXTURE_BINDING_RECTANGLE_ARB;
import static org.lwjgl.opengl.ARBTextureRectangle.GL_TEXTURE_RECTANGLE_ARB;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_1D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_BINDING_1D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_BINDING_2D;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_3D;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_BINDING_3D;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_BINDING_CUBE_MAP;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_X;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Y;
import static org.lwjgl.opengl.GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_Z;
import static org.lwjgl.opengl.GL30.GL_TEXTURE_1D_ARRAY;
import static org.lwjgl.opengl.GL30.GL_TEXTURE_2D_ARRAY;
import static org.lwjgl.opengl.GL30.GL_TEXTURE_BINDING_1D_ARRAY;
import static org.lwjgl.opengl.GL30.GL_TEXTURE_BINDING_2D_ARRAY;
import static org.lwjgl.opengl.GL31.GL_TEXTURE_BINDING_BUFFER;
import static org.lwjgl.opengl.GL31.GL_TEXTURE_BINDING_RECTANGLE;
import static org.lwjgl.opengl.GL31.GL_TEXTURE_BUFFER;
import static org.lwjgl.opengl.GL31.GL_TEXTURE_RECTANGLE;
import static org.lwjgl.opengl.GL32.GL_TEXTURE_2D_MULTISAMPLE;
import static org.lwjgl.opengl.GL32.GL_TEXTURE_2D_MULTISAMPLE_ARRAY;
import static org.lwjgl.opengl.GL32.GL_TEXTURE_BINDING_2D_MULTISAMPLE;
import static org.lwjgl.opengl.GL40.GL_TEXTURE_BINDING_CUBE_MAP_ARRAY;
import static org.lwjgl.opengl.GL40.GL_TEXTURE_CUBE_MAP_ARRAY;

/**
 * Texture targets and their binding queries.
 */
public enum TextureTarget2 {
    TEXTURE_1D("Texture 1D", GL_TEXTURE_1D, GL_TEXTURE_BINDING_1D),
    TEXTURE_2D("Texture 2D", GL_TEXTURE_2D, GL_TEXTURE_BINDING_2D),
    TEXTURE_3D("Texture 3D", GL_TEXTURE_3D, GL_TEXTURE_BINDING_3D),
    /**
     * The six face constants below reuse this binding enum, so a lookup of
     * GL_TEXTURE_BINDING_CUBE_MAP resolves to TEXTURE_CUBE_MAP_NEGATIVE_Z, the last of them, not
     * to this constant.
     */
    TEXTURE_CUBE_MAP("Texture Cube Map", GL_TEXTURE_CUBE_MAP, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_CUBE_MAP_POSITIVE_X("Texture Cube Map +X", GL_TEXTURE_CUBE_MAP_POSITIVE_X, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_CUBE_MAP_NEGATIVE_X("Texture Cube Map -X", GL_TEXTURE_CUBE_MAP_NEGATIVE_X, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_CUBE_MAP_POSITIVE_Y("Texture Cube Map +Y", GL_TEXTURE_CUBE_MAP_POSITIVE_Y, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_CUBE_MAP_NEGATIVE_Y("Texture Cube Map -Y", GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_CUBE_MAP_POSITIVE_Z("Texture Cube Map +Z", GL_TEXTURE_CUBE_MAP_POSITIVE_Z, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_CUBE_MAP_NEGATIVE_Z("Texture Cube Map -Z", GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, GL_TEXTURE_BINDING_CUBE_MAP),
    TEXTURE_1D_ARRAY("Texture 1D Array", GL_TEXTURE_1D_ARRAY, GL_TEXTURE_BINDING_1D_ARRAY),
    TEXTURE_2D_ARRAY("Texture 2D Array", GL_TEXTURE_2D_ARRAY, GL_TEXTURE_BINDING_2D_ARRAY),
    TEXTURE_RECTANGLE("Texture Rectangle", GL_TEXTURE_RECTANGLE, GL_TEXTURE_BINDING_RECTANGLE),
    TEXTURE_BUFFER("Texture Buffer", GL_TEXTURE_BUFFER, GL_TEXTURE_BINDING_BUFFER),
    TEXTURE_2D_MULTISAMPLE("Texture 2D Multisample", GL_TEXTURE_2D_MULTISAMPLE, GL_TEXTURE_BINDING_2D_MULTISAMPLE),
    /**
     * Shares GL_TEXTURE_BINDING_2D_MULTISAMPLE with TEXTURE_2D_MULTISAMPLE and is declared later,
     * so that binding enum resolves here.
     */
    TEXTURE_2D_MULTISAMPLE_ARRAY("Texture 2D Multisample Array", GL_TEXTURE_2D_MULTISAMPLE_ARRAY, GL_TEXTURE_BINDING_2D_MULTISAMPLE),
    TEXTURE_CUBE_MAP_ARRAY("Texture Cube Map Array", GL_TEXTURE_CUBE_MAP_ARRAY, GL_TEXTURE_BINDING_CUBE_MAP_ARRAY),
    /**
     * OpenGL gives the ARB rectangle tokens the same values as the core ones, so both keys of
     * TEXTURE_RECTANGLE are overwritten and resolve to this constant.
     */
    TEXTURE_RECTANGLE_ARB("Texture Rectangle ARB", GL_TEXTURE_RECTANGLE_ARB, GL_TEXTURE_BINDING_RECTANGLE_ARB);

    /**
     * Named checker used by fromGlEnum to report unknown enums.
     */
    private static final NamedPreconditions ASSERT = Assertions.assertThat("TextureBindingType");

    private static final Int2ObjectMap<TextureTarget2> LOOKUP;

    static {
        // Requests room for two keys per constant at a 0.99 load factor; shared keys leave fewer
        // real entries than that.
        var map = new Int2ObjectOpenHashMap<TextureTarget2>(values().length * 2, 0.99f);

        for (TextureTarget2 q : values()) {
            // Both the target and its binding enum map to this constant; a later constant with the
            // same key replaces the earlier mapping.
            map.put(q.target, q);
            map.put(q.bindingTarget, q);
        }
        LOOKUP = Int2ObjectMaps.unmodifiable(map);
    }

    /**
     * Human-readable label returned by toString instead of the constant name.
     */
    private final String displayName;
    private final int target;
    private final int bindingTarget;

    /**
     * Accepts a target or a binding enum: fromGlEnum(GL_TEXTURE_2D) and
     * fromGlEnum(GL_TEXTURE_BINDING_2D) both give TEXTURE_2D. A value missing from the table fails
     * ASSERT.checkArgument, whose message shows GlEnumNames.of output and the hex form from
     * Integer.toHexString.
     */
    public static TextureTarget2 fromGlEnum(int glEnum) {
        TextureTarget2 element = LOOKUP.get(glEnum);
        ASSERT.checkArgument(element != null, "Unknown GL enum: {} (0x{}) ({})", GlEnumNames.of(glEnum), Integer.toHexString(glEnum), GlEnumNames.of(glEnum));
        return element;
    }

    TextureTarget2(String displayName, int target, int bindingTarget) {
        this.displayName = displayName;
        this.target = target;
        this.bindingTarget = bindingTarget;
    }

    public int getTarget() {
        return target;
    }

    /**
     * Cube-map faces return the cube map's binding enum, since a face is bound through its parent
     * cube map.
     */
    public int getBindingTarget() {
        return bindingTarget;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
