/*
 * class_287 subclass that writes vertices straight into a slice of a VertexBuffer pool instead of
 * into its own storage. Writing starts at the allocator's field_52082 plus the allocation offset.
 * advanceVertex moves a separate writePointer forward by one vertex size per call and caps the
 * vertex count at the allocation's capacity. method_60804 wraps the written range in an
 * AllocatedSlice, so closing the result releases the block in the pool.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.stream.Collectors;

import net.minecraft.class_287;
import net.minecraft.class_9801;

import org.lwjgl.system.MemoryUtil;

public class LinearBufferBuilder extends class_287 {

    private final BufferAllocation allocation;
    private long writePointer;

    public LinearBufferBuilder(final BufferAllocation allocation, final VertexFormat.class_5596 mode, final VertexFormat format) {
        // The super constructor receives null, so field_52072 is set here to point into the pool.
        super(null, mode, format);
        this.allocation = allocation;
        this.field_52072 = allocation.pool.getAllocator().field_52082 + allocation.offset;
        this.writePointer = this.field_52072;

    }

    @Override
    protected class_9801 method_60804() {
        // Zero vertices returns null, and no slice is created or released.
        if (this.field_1554 == 0) {
            return null;
        }
        // Size is the vertex count times field_52074; for example, 4 vertices of 32 bytes give 128
        // bytes starting at allocation.offset.
        final VertexBuffer.Allocator.AllocatedSlice slice = this.allocation.pool.getAllocator().new AllocatedSlice(allocation.offset, this.field_1554 * this.field_52074, 0);
        final int method_31973 = this.field_52073.method_31973(this.field_1554);
        final VertexFormat.class_5595 indexType = VertexFormat.class_5595.method_31972(this.field_1554);
        return new class_9801(slice, new class_9801.class_4574(this.field_1565, this.field_1554, method_31973, this.field_52073, indexType));
    }

    /**
     * method_60802 and method_60806 run before the next slot is claimed.
     */
    @Override
    protected long method_60805() {
        this.method_60802();
        this.method_60806();
        return this.advanceVertex();
    }

    public void method_60806() {
        if (this.field_1554 == 0) {
            return;
        }
        // A non-zero field_52077 throws, naming each element in the mask through the format's
        // getElementName.
        if (this.field_52077 != 0) {
            final String missing = VertexFormatElement.elementsFromMask(this.field_52077).map(this.field_1565::getElementName).collect(Collectors.joining(", "));
            throw new IllegalStateException("Missing elements in vertex: " + missing);
        }
        // In field_27377 mode, each vertex is copied into an extra slot right after it, which also
        // counts against capacity.
        if (this.field_52073 == VertexFormat.class_5596.field_27377) {
            final long vertex = this.advanceVertex();
            MemoryUtil.memCopy(vertex - this.field_52074, vertex, this.field_52074);
        }
    }

    private long advanceVertex() {
        // Checked before incrementing: with capacity 4, the fifth call throws and the count stays
        // at 4.
        if (this.field_1554 + 1 > this.allocation.capacity) {
            throw new IllegalStateException("Exceeded max vertex count");
        }
        ++this.field_1554;
        this.field_52072 = this.writePointer;
        this.writePointer += this.field_52074;
        return this.field_52072;
    }
}
