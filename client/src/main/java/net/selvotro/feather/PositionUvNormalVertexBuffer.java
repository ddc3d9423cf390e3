/*
 * Writes each vertex as eight interleaved floats (position, UV, normal) at a byte offset and tells
 * GL that same 32-byte layout. uploadTo fills the bytes, setupAttributes enables three attribute
 * arrays and points them at those fields, and reset disables arrays 0, 1 and 2.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class PositionUvNormalVertexBuffer extends ShortIndexBuffer {
    private final LazyInstance<ShaderManager> attributeLocations = LazyInstance.of(ShaderManager.class);

    /**
     * 32 bytes is eight 4-byte floats: position at bytes 0-11, UV at 12-19, normal at 20-31.
     */
    private static final int STRIDE = 32;

    public PositionUvNormalVertexBuffer(int length, ShortBuffer localBuffer) {
        super(length, STRIDE, localBuffer);
    }

    @Override
    protected void uploadTo(ByteBuffer buffer, int offset, VertexBuilder vertex) {
        // These byte offsets must match the pointer offsets in setupAttributes.
        buffer.putFloat(offset, vertex.getPosX());
        // For the third vertex, at offset 64, Y lands at byte 68 and Z at byte 72.
        buffer.putFloat(offset + 4, vertex.getPosY());
        buffer.putFloat(offset + 8, vertex.getPosZ());

        buffer.putFloat(offset + 12, vertex.getTexU());
        buffer.putFloat(offset + 16, vertex.getTexV());

        buffer.putFloat(offset + 20, vertex.getNormalX());
        buffer.putFloat(offset + 24, vertex.getNormalY());
        buffer.putFloat(offset + 28, vertex.getNormalZ());
    }

    @Override
    protected void setupAttributes() {
        // Locations 0, 1 and 2 are used unless OptifineCompat reports Optifine. In that case they
        // are looked up by attribute name.
        int position = 0;
        int uv0 = 1;
        int normal = 2;

        if (OptifineCompat.isOptifinePresent()) {
            position = ShaderManager.attributeLocations.getInt("Position");
            uv0 = ShaderManager.attributeLocations.getInt("UV0");
            normal = ShaderManager.attributeLocations.getInt("Normal");
        }

        GL20.glEnableVertexAttribArray(position);
        // The final argument is a byte offset into the bound array buffer, so vertex n's position
        // is read from byte 32n.
        GL20.glVertexAttribPointer(position, 3, GL11.GL_FLOAT, false, STRIDE, 0L);
        GL20.glEnableVertexAttribArray(uv0);
        // UV is two floats from byte 12, so the normal pointer below begins at 12 + 2 * 4 = 20.
        GL20.glVertexAttribPointer(uv0, 2, GL11.GL_FLOAT, false, STRIDE, 12L);
        GL20.glEnableVertexAttribArray(normal);
        GL20.glVertexAttribPointer(normal, 3, GL11.GL_FLOAT, false, STRIDE, 20L);
    }

    @Override
    protected void reset() {
        GL20.glDisableVertexAttribArray(0);
        GL20.glDisableVertexAttribArray(1);
        GL20.glDisableVertexAttribArray(2);
    }
}
