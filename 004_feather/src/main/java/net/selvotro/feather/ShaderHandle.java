/*
 * Pairs a resource identifier with the GlShader built from it. The id, the shader type and close
 * are all taken from or passed on to that shader, so the handle owns nothing beyond the two
 * references.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

class ShaderHandle {

    private final class_2960 resource;
    private final GlShader shader;

    protected ShaderHandle(class_2960 resource, GlShader shader) {
        this.resource = resource;
        this.shader = shader;
    }

    public int getId() {
        return shader.getId();
    }

    public class_2960 getResource() {
        return this.resource;
    }

    public GlShader getShader() {
        return this.shader;
    }

    public GlShader.ShaderType getShaderState() {
        return shader.getShaderType();
    }

    public void close() {
        shader.close();
    }
}
