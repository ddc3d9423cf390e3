/*
 * Wraps a dynamic indexed triangle mesh whose vertices hold position, UV and normal, so callers
 * can fill vertices on the CPU and then push them to the GPU. setVertex writes one vertex into the
 * CPU-side buffer and marks the mesh dirty, and upload then sends the data only if something
 * changed. setVertex, upload and getMesh throw once the wrapped mesh is no longer valid. close
 * releases the mesh only while it is valid, so closing twice does nothing more.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a 3D mesh consisting of triangles to be used in drawing 3D cloaks
 */
public class CloakMesh implements AutoCloseable {
    private static final FeatherAssert LOGGER = Assertions.forName("CloakMesh");
    private static final VertexLayout vertexFormat = new VertexLayoutBuilder()
            .addElement("Position", VertexElementType.FLOAT3)
            .addElement("UV", VertexElementType.FLOAT2)
            .addElement("Normal", VertexElementType.FLOAT3)
            .build();
    private static final int vertexStride = vertexFormat.getStride();

    private final DynamicIndexedMesh mesh;
    /**
     * A reusable VertexData that callers can fill and pass to setVertex; this class only hands it
     * out and never reads it.
     */
    private final VertexData vertexTemplate = new VertexData();

    public CloakMesh(int vertices, ShortBuffer indices) {
        this.mesh = DynamicIndexedMesh.create("CloakMesh", vertexFormat, vertices, indices, PrimitiveType.TRIANGLES);
    }

    public VertexData getVertexTemplate() {
        return vertexTemplate;
    }

    public void setVertex(int index, @NotNull VertexData vertexData) {
        Objects.requireNonNull(vertexData, "vertex");
        if (!isOpen()) LOGGER.throwIllegalState("Cannot update vertex on closed mesh");

        int count = mesh.getVertexCount();
        if (index < 0 || index >= count)
            LOGGER.throwIndexOutOfBounds("vertex index {} out of bounds [0, {})", index, count);

        // The offsets follow the layout's element order with 4-byte floats: position at 0, UV at
        // 12 and normal at 20. If the stride is 32 bytes, vertex 3 starts at byte 96.
        int baseOffset = index * vertexStride;
        ByteBuffer buffer = mesh.getCpuBuffer();

        buffer.putFloat(baseOffset, vertexData.getPosX());
        buffer.putFloat(baseOffset + 4, vertexData.getPosY());
        buffer.putFloat(baseOffset + 8, vertexData.getPosZ());

        buffer.putFloat(baseOffset + 12, vertexData.getU());
        buffer.putFloat(baseOffset + 16, vertexData.getV());

        buffer.putFloat(baseOffset + 20, vertexData.getNormalX());
        buffer.putFloat(baseOffset + 24, vertexData.getNormalY());
        buffer.putFloat(baseOffset + 28, vertexData.getNormalZ());

        // Flags the CPU buffer as changed; without this, uploadIfDirty in upload would skip the
        // write.
        mesh.markDirty();
    }

    public void upload() {
        if (!isOpen()) LOGGER.throwIllegalState("Cannot upload closed mesh");

        mesh.uploadIfDirty();
    }

    public IndexedMesh getMesh() {
        if (!isOpen()) LOGGER.throwIllegalState("Cannot get FMesh from closed mesh");

        return mesh;
    }

    public int getVertexStride() {
        return vertexStride;
    }

    public static VertexLayout getVertexFormat() {
        return vertexFormat;
    }

    public boolean isOpen() {
        return mesh.isValid();
    }

    @Override
    public void close() {
        if (isOpen()) mesh.close();
    }

}
