/*
 * Backs GlPixelStoreBackend with GL30 vertex array calls. getAlignment creates a vertex array
 * name, and setAlignment binds the name it is given.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL30;

public class GlVertexArrayBackend implements GlPixelStoreBackend {
    @Override
    public int getAlignment() {
        return GL30.glGenVertexArrays();
    }

    @Override
    public void setAlignment(int alignment) {
        GL30.glBindVertexArray(alignment);
    }
}
