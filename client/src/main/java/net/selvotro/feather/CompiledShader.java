package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * Pairs a shader location with its GL handle. ShaderManager deletes the handle once no program
 * references it.
 */
class CompiledShader {
    /**
     * The location of the shader source file.
     */
    private final class_2960 location;

    /**
     * The OpenGL handle of the shader.
     */
    private final int glId;

    protected CompiledShader(class_2960 location, int glId) {
        this.location = location;
        this.glId = glId;
    }

    public int getGlId() {
        return glId;
    }

    public class_2960 getLocation() {
        return location;
    }
}
