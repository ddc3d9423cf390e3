/*
 * Implements RenderCommandSink as thin wrappers over OpenGL vertex array calls. getLayer creates a
 * vertex array and setLayer deletes one. The attribute and buffer methods call
 * ARB_vertex_attrib_binding and GL20 functions, which act on whichever vertex array is currently
 * bound in GL, so their vao argument is not passed on. bindTexture and attach save and reset VAO
 * and VBO state on a GlStateSnapshot.
 */
package net.selvotro.feather;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.ARBVertexAttribBinding;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public class VertexArrayGl implements RenderCommandSink {

    @Override
    public int getLayer() {
        int vao = GL30C.glGenVertexArrays();
        // The current binding is read so that it can be handed to RhiGlStateManager right after
        // the new name.
        int old = GL11C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);

        RhiGlStateManager.instance.setCullFaceSide(vao);
        RhiGlStateManager.instance.setCullFaceSide(old);

        return vao;
    }

    @Override
    public void setLayer(int vao) {
        GL30C.glDeleteVertexArrays(vao);
    }

    @Override
    public void bindTexture(GlStateSnapshot stateManager, int vao) {
        // VAO and VBO state is saved before the new array is handed to RhiGlStateManager; attach
        // resets the same two pieces of state.
        stateManager.saveVAO();
        stateManager.saveVBO();
        RhiGlStateManager.instance.setCullFaceSide(vao);
    }

    @Override
    public void attach(GlStateSnapshot stateManager) {
        stateManager.resetVAO();
        stateManager.resetVBO();
    }

    @Override
    public void recordCommand(int vao, int bindingindex, int buffer, long offset, int stride) {
        ARBVertexAttribBinding.glBindVertexBuffer(bindingindex, buffer, offset, stride);
    }

    @Override
    public void setViewport(int vao, int buffer) {
        // The element buffer binding is stored in the currently bound vertex array, so this only
        // affects the array bound at call time.
        GL15C.glBindBuffer(GL15C.GL_ELEMENT_ARRAY_BUFFER, buffer);
    }

    @Override
    public void drawQuad(int vao, int attribindex, int size, int type, boolean normalized, int relativeoffset) {
        ARBVertexAttribBinding.glVertexAttribFormat(attribindex, size, type, normalized, relativeoffset);
    }

    @Override
    public void fillRect(int vao, int attribindex, int size, int type, int relativeoffset) {
        ARBVertexAttribBinding.glVertexAttribIFormat(attribindex, size, type, relativeoffset);
    }

    @Override
    public void clearRegion(int vao, int attribindex, int bindingindex) {
        ARBVertexAttribBinding.glVertexAttribBinding(attribindex, bindingindex);
    }

    @Override
    public void moveTo(int vao, int attribindex) {
        GL20C.glEnableVertexAttribArray(attribindex);
    }

    @Override
    public void lineTo(int vao, int attribindex) {
        GL20C.glDisableVertexAttribArray(attribindex);
    }

    @Override
    public void setPixel(int vao, int bindingindex, int divisor) {
        ARBVertexAttribBinding.glVertexBindingDivisor(bindingindex, divisor);
    }
}
