/*
 * Wraps a GL shader program and calls GL20 directly on the current context with its id. The usual
 * order is to attach shaders, call bindAttribLocation, link, and then use the program or look up
 * uniforms. Bound attribute locations take effect only at the next link.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL20;

@TrackedResource(enabled = true)
public class GlProgram extends GlResource {
    public GlProgram(CreateInfo createInfo) {
        super(createInfo);
    }

    public void attachShader(GlShader shader) {
        GL20.glAttachShader(this.getId(), shader.getId());
    }

    public void attachShaderId(int shaderId) {
        GL20.glAttachShader(this.getId(), shaderId);
    }

    public void detachShader(GlShader shader) {
        GL20.glDetachShader(this.getId(), shader.getId());
    }

    public void detachShaderId(int shaderId) {
        GL20.glDetachShader(this.getId(), shaderId);
    }

    /**
     * Returns false when GL reports a zero link status; getInfoLog then holds the reason.
     */
    public boolean link() {
        GL20.glLinkProgram(this.getId());
        return GL20.glGetProgrami(this.getId(), GL20.GL_LINK_STATUS) != 0;
    }

    public String getInfoLog() {
        // The log length is queried first, and exactly that many characters are requested.
        int logLength = GL20.glGetProgrami(this.getId(), GL20.GL_INFO_LOG_LENGTH);
        return GL20.glGetProgramInfoLog(this.getId(), logLength);
    }

    public void bindAttribLocation(int index, String name) {
        GL20.glBindAttribLocation(this.getId(), index, name);
    }

    public void use() {
        GL20.glUseProgram(this.getId());
    }

    /**
     * GL returns -1 for a name that is not an active uniform in the linked program.
     */
    public int getUniformLocation(String name) {
        return GL20.glGetUniformLocation(this.getId(), name);
    }

    public int getId() {
        return this.getResourceId();
    }
}
