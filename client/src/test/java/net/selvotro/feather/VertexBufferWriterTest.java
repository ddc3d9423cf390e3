package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.class_9801;

import org.junit.jupiter.api.Test;

class VertexBufferWriterTest {

    private static final RenderPipeline3 PIPELINE = new RenderPipeline3.Builder()
            .setShader(SurfaceRenderTypes.getTexturedSurface())
            .build();

    /** A quad written into a pool block builds a mesh of its four vertices, drawn with six indices. */
    @Test
    void quadBuildsMeshOfItsVertices() {
        VertexBufferWriter writer = new LinearBufferPool().allocate("quad", PIPELINE, 4);
        float[][] corners = {{0, 10}, {10, 10}, {10, 0}, {0, 0}};
        for (float[] corner : corners) {
            writer.method_22912(corner[0], corner[1], 0).method_1336(255, 0, 0, 128);
        }

        class_9801 mesh = writer.method_60794();

        assertEquals(6, mesh.method_60822().comp_751());
        ByteBuffer bytes = mesh.method_60818().order(ByteOrder.nativeOrder());
        int size = PIPELINE.shaderProgramDesc.getFormat().getVertexSize();
        assertEquals(4 * size, bytes.remaining());
        // The third vertex: its position, then its colour bytes.
        assertEquals(10f, bytes.getFloat(2 * size));
        assertEquals(0f, bytes.getFloat(2 * size + 4));
        assertEquals((byte) 128, bytes.get(2 * size + 15));
    }

    @Test
    void emptyWriterBuildsNoMesh() {
        assertNull(new LinearBufferPool().allocate("empty", PIPELINE, 4).method_60794());
    }
}
