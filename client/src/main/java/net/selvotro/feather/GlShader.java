/*
 * Wraps a GL shader object of a given ShaderType. compile uploads the source, compiles it and
 * reports success, and getInfoLog returns the compiler's log for a failure.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

public class GlShader extends GlResource {
    private final ShaderType shaderType;

    public GlShader(CreateInfo createInfo, ShaderType shaderType) {
        super(createInfo);
        this.shaderType = shaderType;
    }

    /**
     * Returns true when GL reports a non-zero compile status. It can be called again with new
     * source on the same object.
     */
    public boolean compile(String source) {
        GL20.glShaderSource(this.getId(), source);
        GL20.glCompileShader(this.getId());
        return GL20.glGetShaderi(this.getId(), GL20.GL_COMPILE_STATUS) != 0;
    }

    public String getInfoLog() {
        int logLength = GL20.glGetShaderi(this.getId(), GL20.GL_INFO_LOG_LENGTH);
        return GL20.glGetShaderInfoLog(this.getId(), logLength);
    }

    public ShaderType getShaderType() {
        return this.shaderType;
    }

    public int getId() {
        return this.getResourceId();
    }

    /**
     * Pairs each of the two shader kinds with the GL code returned by getGlType.
     */
    public static enum ShaderType {
        VERTEX(35633),
        FRAGMENT(35632);

        private final int glType;

        private ShaderType(int glType) {
            this.glType = glType;
        }

        public int getGlType() {
            return this.glType;
        }
    }
}
