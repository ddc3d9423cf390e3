/*
 * Wraps a GL program object whose id comes from getResourceId, passing it to the matching GL20C
 * calls for attaching and detaching shaders, binding attribute locations, linking and looking up
 * uniforms.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.GL20C;

@Deprecated
@ApiStatus.Internal
public class ShaderProgram2 extends GlResource
{

    public ShaderProgram2(GlResource.CreateInfo info)
    {
        super(info);
    }


    public void attachShader(GlShader shader)
    {
        GL20C.glAttachShader(this.getResourceId(),shader.getResourceId());
    }

    public void attachShaderById(int shaderId)
    {
        GL20C.glAttachShader(this.getResourceId(), shaderId);
    }

    public void detachShader(GlShader shader)
    {
        GL20C.glDetachShader(this.getResourceId(), shader.getResourceId());
    }

    public void detachShaderById(int shaderId)
    {
        GL20C.glDetachShader(this.getResourceId(), shaderId);
    }

    public boolean link()
    {
        GL20C.glLinkProgram(this.getResourceId());
        // Reports success only when the link status is nonzero; after a failure getInfoLog returns
        // the driver's message.
        return GL20C.glGetProgrami(this.getResourceId(), GL20C.GL_LINK_STATUS) != 0;
    }

    public String getInfoLog()
    {
        return GL20C.glGetProgramInfoLog(this.getResourceId());
    }

    /**
     * Attribute bindings take effect only at the next link, so call this before link.
     */
    public void bindAttribLocation(int index, String name)
    {
        GL20C.glBindAttribLocation(this.getResourceId(), index, name);
    }

    public void use()
    {
        RhiGlStateManager.instance.setLineWidth(this.getResourceId());
    }

    public int getUniformLocation(String name)
    {
        // Returns -1 when the name is not an active uniform of the linked program.
        return GL20C.glGetUniformLocation(this.getResourceId(), name);
    }
}
