package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector4f;

/**
 * Represents a 3D mesh created from cosmetic model data.
 * This class owns the RHI resources and must be closed when no longer needed.
 */
public class CosmeticMesh implements AutoCloseable {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("CosmeticMesh");

    /**
     * Vertex format for cosmetic meshes.
     */
    private static final VertexLayout VERTEX_FORMAT = new VertexLayoutBuilder()
            .addElement("Position", VertexElementType.FLOAT3)  // 0-11
            .addElement("UV0", VertexElementType.FLOAT2)      // 12-19
            .addElement("Normal", VertexElementType.FLOAT3)   // 20-31
            .build();

    /** 32 bytes per vertex. */
    private static final int VERTEX_SIZE = VERTEX_FORMAT.getStride();

    private final String name;
    private final NonIndexedMesh mesh;
    /**
     * Object-space positions, three floats per vertex, kept on the CPU so bounds can be recomputed
     * under any transform without reading the GPU buffer.
     */
    private final float[] positions;

    /** Scratch vector for transformVector4 to avoid allocation. */
    private final Vector4f tmpVector = new Vector4f();

    /**
     * Builds a cosmetic mesh from vertex data.
     *
     * @param vertices vertex data
     * @param name     mesh name
     */
    public CosmeticMesh(@NotNull List<Vertex> vertices, @NotNull String name) {
        Objects.requireNonNull(vertices, "vertices");
        Objects.requireNonNull(name, "name");

        // Empty input is rejected before any array or GPU buffer is allocated.
        if (vertices.isEmpty()) {
            LOGGER.throwIllegalArgument("vertices list cannot be empty for mesh: {}", name);
        }
        this.name = name;

        // Store positions for bounding box calculation
        this.positions = new float[vertices.size() * 3];
        for (int i = 0; i < vertices.size(); i++) {
            Vertex v = vertices.get(i);
            positions[i * 3] = v.x;
            positions[i * 3 + 1] = v.y;
            positions[i * 3 + 2] = v.z;
        }

        // Build vertex buffer
        try (NativeBuffer nativeBuffer = buildVertexBuffer(vertices)) {
            // nativeBuffer is closed by try-with-resources right after createBuffer, so
            // createBuffer must be done with vertexData by then.
            ByteBuffer vertexData = nativeBuffer.byteBuffer();
            RhiBufferDesc desc = RhiBufferDesc.gpuVertex(vertexData.remaining())
                    .build();
            RhiBuffer vbo = RenderDevice.getInstance().createBuffer(
                    name + "_VBO",
                    desc,
                    vertexData
            );

            // On failure the VBO is closed here before rethrowing. On success it is not closed
            // here; close() only closes mesh.
            try {
                this.mesh = NonIndexedMesh.create(name, vbo, VERTEX_FORMAT, vertices.size(), PrimitiveType.TRIANGLES);
            } catch (Exception e) {
                vbo.close();
                throw e;
            }
        }
    }

    private static NativeBuffer buildVertexBuffer(List<Vertex> vertices) {
        // Computed as a long to catch overflow. 70,000,000 vertices × 32 bytes = 2,240,000,000,
        // which is above Integer.MAX_VALUE.
        long totalBytes = (long)vertices.size() * VERTEX_SIZE;

        if (totalBytes > Integer.MAX_VALUE) {
            LOGGER.throwIllegalArgument("buffer size {} exceeds maximum", totalBytes);
        }

        NativeBuffer buffer = NativeBuffer.allocateBytes((int) totalBytes);
        ByteBuffer byteBuf = buffer.byteBuffer();

        // Write order must match VERTEX_FORMAT: position, then UV, then normal, 32 bytes per
        // vertex.
        for (Vertex v : vertices) {
            byteBuf.putFloat(v.x);
            byteBuf.putFloat(v.y);
            byteBuf.putFloat(v.z);

            byteBuf.putFloat(v.u);
            byteBuf.putFloat(v.v);

            byteBuf.putFloat(v.normalX);
            byteBuf.putFloat(v.normalY);
            byteBuf.putFloat(v.normalZ);
        }

        // Flip so that remaining() equals the bytes written, which sizes the GPU buffer.
        byteBuf.flip();
        return buffer;
    }

    /**
     * Computes the axis-aligned bounding box by transforming all vertices.
     *
     * @param matrices the matrix stack containing the current transformation
     * @return the transformed bounding box
     */
    public ModelResult computeBoundingBox(MatrixStack matrices) {
        if (!isValid()) {
            LOGGER.throwIllegalState("Cannot compute bounding box on closed mesh: {}", name);
        }

        // Starts empty. The constructor guarantees at least one vertex, so the result always
        // includes a point.
        ModelResult bounds = ModelResult.empty();

        for (int i = 0; i < positions.length; i += 3) {
            // w = 1 so that the translation part of the matrix applies.
            tmpVector.set(positions[i], positions[i + 1], positions[i + 2], 1.0f);
            // The result is written back into the shared scratch vector, so concurrent calls on
            // one mesh would overwrite each other.
            MatrixUtils.MatrixMath.transformVector4(matrices.peek(), tmpVector);
            bounds.include(tmpVector.x(), tmpVector.y(), tmpVector.z());
        }

        return bounds;
    }

    /**
     * Gets the underlying RHI mesh for rendering.
     *
     * @return NonIndexedMesh containing the cosmetic geometry
     * @throws IllegalStateException if mesh has been closed
     */
    public NonIndexedMesh getRhiMesh() {
        if (!isValid()) {
            LOGGER.throwIllegalState("Cannot get RhiMesh from closed mesh: {}", name);
        }
        return mesh;
    }

    public String getName() {
        return name;
    }

    /**
     * Gets the vertex format for this mesh.
     */
    public static VertexLayout getVertexFormat() {
        return VERTEX_FORMAT;
    }

    public boolean isValid() {
        return mesh.isValid();
    }

    @Override
    public void close() {
        mesh.close();
    }

    /**
     * Vertex data for cosmetic meshes.
     */
    public static class Vertex {
        // Position (0-11)
        public float x, y, z;

        // UV coordinates (12-19)
        public float u, v;

        // Normal (20-31)
        public float normalX, normalY, normalZ;
    }
}
