/*
 * Implements RenderCommandSink by mapping each method onto an OpenGL direct state access call from
 * ARB_direct_state_access, which edits a vertex array object named by its id without binding it.
 * getLayer creates a vertex array and returns its name, and setLayer deletes the one named. The
 * other calls set buffer bindings, the element buffer, attribute formats, attribute-to-binding
 * links, enabled attributes and binding divisors. bindTexture and attach do nothing, and
 * shouldRender always returns false.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL32C;

public class DirectVertexArrayBackend implements RenderCommandSink {

    @Override
    public int getLayer() {
        return ARBDirectStateAccess.glCreateVertexArrays();
    }

    @Override
    public void setLayer(int name) {
        GL32C.glDeleteVertexArrays(name);
    }

    @Override
    public void bindTexture(GlStateSnapshot stateManager, int vao) {
    }

    @Override
    public void attach(GlStateSnapshot stateManager) {
    }

    @Override
    public boolean shouldRender() {
        return false;
    }

    @Override
    public void recordCommand(int vao, int index, int buffer, long offset, int stride) {
        // Attaches the buffer to binding point index; offset is the byte position of the first
        // vertex and stride is the byte distance between vertices.
        ARBDirectStateAccess.glVertexArrayVertexBuffer(vao, index, buffer, offset, stride);
    }

    @Override
    public void setViewport(int vao, int buffer) {
        ARBDirectStateAccess.glVertexArrayElementBuffer(vao, buffer);
    }

    @Override
    public void drawQuad(int vao, int index, int size, int type, boolean normalized, int relativeOffset) {
        // Declares a float attribute, with normalized deciding whether integer data is scaled into
        // the range 0 to 1 or -1 to 1.
        ARBDirectStateAccess.glVertexArrayAttribFormat(vao, index, size, type, normalized, relativeOffset);
    }

    @Override
    public void fillRect(int vao, int index, int size, int type, int relativeOffset) {
        // Integer variant: the values reach the shader as integers and are never converted to
        // float.
        ARBDirectStateAccess.glVertexArrayAttribIFormat(vao, index, size, type, relativeOffset);
    }

    @Override
    public void clearRegion(int vao, int attributeIndex, int bindingIndex) {
        ARBDirectStateAccess.glVertexArrayAttribBinding(vao, attributeIndex, bindingIndex);
    }

    @Override
    public void moveTo(int vao, int index) {
        ARBDirectStateAccess.glEnableVertexArrayAttrib(vao, index);
    }

    @Override
    public void lineTo(int vao, int index) {
        ARBDirectStateAccess.glDisableVertexArrayAttrib(vao, index);
    }

    @Override
    public void setPixel(int vao, int bindingIndex, int divisor) {
        // A divisor of 0 advances the binding per vertex; n advances it once every n instances.
        ARBDirectStateAccess.glVertexArrayBindingDivisor(vao, bindingIndex, divisor);
    }
}
