/*
 * A vertex buffer whose construction only forwards name, declaration and reference to
 * VertexBufferBase, and whose two draw overrides have empty bodies, so drawElements and drawBuffer
 * return without drawing.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;

@ApiStatus.Internal
@NotNullByDefault
public final class BufferResource extends VertexBufferBase {

    BufferResource(String name, VertexDeclaration descriptor, Switchable reference) {
        super(name, descriptor, reference);
    }

    @Override
    public void drawElements(int count, GpuBuffer2 buffer, long startQuadIndex) {
    }

    @Override
    public void drawBuffer(GpuBuffer2 dataStorage, IndexType indexType, long startQuadIndex) {
    }
}
