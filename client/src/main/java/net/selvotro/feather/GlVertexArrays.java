package net.selvotro.feather;

import org.lwjgl.opengl.GL30;

/**
 * Creates vertex arrays with {@code glGenVertexArrays} and binds them through
 * {@link GlStateUtil}.
 */
public class GlVertexArrays implements QueryBackend {

    @Override
    public int createQuery() {
        // The name is only reserved until first bound as a vertex array.
        return GL30.glGenVertexArrays();
    }

    @Override
    public void deleteQuery(int id) {
        GlStateUtil.bindVertexArray(id);
    }
}
