/*
 * Wraps a vertex buffer and its layout as a mesh drawn without an index buffer, using vertices in
 * order up to a count. The create factories check their inputs, build a vertex declaration from
 * the layout and attach the buffer to it, then construct the mesh, which owns that declaration.
 * draw passes the current vertexCount to the encoder and drawIndexed passes a checked sub-range of
 * it. setVertexCount can change that count later, within the number of whole vertices the buffer
 * holds.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;

public class NonIndexedMesh extends AbstractMesh {
    private static final RhiAssert ASSERTS = RhiAssert.forName("FNonIndexedMesh");

    public NonIndexedMesh(@NotNull String name,
                          @NotNull VertexBufferBase vertexDeclaration,
                          @NotNull GpuBuffer2 vertexBuffer,
                          @NotNull VertexLayout vertexLayout,
                          int vertexCount,
                          @NotNull PrimitiveType primitiveType,
                          boolean ownsVertexDeclaration,
                          boolean ownsVertexBuffer) {
        super(name, vertexDeclaration, vertexBuffer, vertexLayout, vertexCount, primitiveType,
                ownsVertexDeclaration, ownsVertexBuffer);
    }

    public static NonIndexedMesh create(@NotNull String name,
                                        @NotNull GpuBuffer2 vertexBuffer,
                                        @NotNull VertexLayout vertexLayout,
                                        int vertexCount,
                                        @NotNull PrimitiveType primitiveType) {
        // Passes ownsVertexBuffer as true, so by default the mesh takes ownership of the buffer it
        // is given.
        return create(name, vertexBuffer, vertexLayout, vertexCount, primitiveType, true);
    }

    public static NonIndexedMesh create(@NotNull String name,
                                        @NotNull GpuBuffer2 vertexBuffer,
                                        @NotNull VertexLayout vertexLayout,
                                        int vertexCount,
                                        @NotNull PrimitiveType primitiveType,
                                        boolean ownsVertexBuffer) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(vertexBuffer, "vertexBuffer");
        Objects.requireNonNull(vertexLayout, "vertexLayout");
        Objects.requireNonNull(primitiveType, "primitiveType");

        // A closed buffer is rejected before any declaration exists, so nothing needs cleaning up
        // on this path.
        if (!vertexBuffer.isValid()) {
            ASSERTS.throwIllegalArgument("vertexBuffer is already closed");
        }
        if (vertexCount < 0) {
            ASSERTS.throwIllegalArgument("vertexCount cannot be negative: {}", vertexCount);
        }

        VertexDeclaration desc = VertexDeclaration.ofVertex(vertexLayout);
        VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration(name + "_Decl", desc);

        try {
            // Attaches vertexBuffer at index 0 with offset 0. If this call or the constructor
            // throws, the catch closes decl, which this method created and no one else references,
            // and rethrows the same exception.
            decl.drawElements(0, vertexBuffer, 0L);
            return new NonIndexedMesh(name, decl, vertexBuffer, vertexLayout, vertexCount,
                    primitiveType, true, ownsVertexBuffer);
        } catch (Exception e) {
            decl.close();
            throw e;
        }
    }

    @Override
    public void draw(GpuCommandEncoder2 renderPass) {
        renderPass.dispatch(0, vertexCount, 1);
    }

    @Override
    public void drawIndexed(GpuCommandEncoder2 renderPass, int first, int count) {
        // count is compared with vertexCount - first rather than testing first + count, so the sum
        // cannot overflow. With vertexCount 10, first 8 and count 3, the check 3 > 2 rejects the
        // range, while first 10 with count 0 passes as an empty range.
        if (first < 0 || count < 0 || first > vertexCount || count > vertexCount - first) {
            ASSERTS.throwIllegalArgument(
                    "drawRange out of bounds: first={}, count={}, total={}",
                    first, count, vertexCount);
        }
        renderPass.dispatch(first, count, 1);
    }

    public void setVertexCount(int vertexCount) {
        if (isClosed()) {
            ASSERTS.throwIllegalState("Cannot set vertex count on closed mesh: {}", name);
        }
        int stride = vertexLayout.getStride();
        if (stride <= 0) {
            ASSERTS.throwIllegalState("Vertex layout stride must be positive, got: {}", stride);
        }

        // Capacity counts whole vertices only: a 1000-byte buffer with stride 12 gives 83, and the
        // 4 leftover bytes are ignored. The long quotient is clamped to Integer.MAX_VALUE before
        // the cast to int.
        long maxVerticesLong = this.vertexBuffer.getSize() / stride;
        int maxVertices = maxVerticesLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxVerticesLong;

        if (vertexCount < 0 || vertexCount > maxVertices) {
            ASSERTS.throwIllegalArgument(
                    "Vertex count {} out of bounds [0, {}]", vertexCount, maxVertices);
        }
        this.vertexCount = vertexCount;
    }

    @Override
    public String toString() {
        return "FNonIndexedMesh{" +
                "name='" + name + '\'' +
                ", primitiveType=" + primitiveType +
                ", vertexCount=" + vertexCount +
                ", valid=" + isValid() +
                '}';
    }
}
