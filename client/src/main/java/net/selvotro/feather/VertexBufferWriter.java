/*
 * Writes vertices directly into a preallocated region of a VertexBufferBinding's storage, starting
 * at its byteOffset and capped at maxVertexCount. field_52072 holds the address of the current
 * vertex and moves by the stride field_52074. field_1554 counts vertices, and only allocateVertex
 * and appendVertices increase it. method_60804 then describes the written bytes as a block of that
 * same storage at the binding's offset.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.stream.Collectors;

import net.minecraft.class_287;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.lwjgl.system.MemoryUtil;

public class VertexBufferWriter extends class_287 {

    private final VertexBufferBinding block;

    VertexBufferWriter(VertexBufferBinding bufferBlock, VertexFormat.class_5596 mode, VertexFormat format) {
        super(null, mode, format);

        this.block = bufferBlock;
        // Points at the block's first vertex. allocateVertex returns this address for the first
        // vertex and advances only on later calls.
        this.field_52072 = bufferBlock.owner.getStorage().field_52082 + bufferBlock.byteOffset;
    }

    public class_9801 method_60804() {
        if (this.field_1554 == 0) {
            return null;
        }

        long offset = this.block.byteOffset;
        class_9799.class_9800 result =
                this.block.owner.getStorage().new BufferBlock(offset, this.field_1554 * this.field_52074, 0);
        int indexCount = this.field_52073.method_31973(this.field_1554);
        VertexFormat.class_5595 indexType = VertexFormat.class_5595.method_31972(this.field_1554);

        return new class_9801(result,
                new class_9801.class_4574(this.field_1565, this.field_1554, indexCount, this.field_52073, indexType));
    }

    public long method_60805() {
        this.method_60802();
        this.method_60806();

        return this.allocateVertex();
    }

    @Override
    public void method_60806() {
        if (this.field_1554 == 0) {
            return;
        }

        if (this.field_52077 != 0) {
            String string = VertexFormatElement.elementsFromMask(this.field_52077)
                    .map(this.field_1565::getElementName).collect(Collectors.joining(", "));
            throw new IllegalStateException("Missing elements in vertex: " + string);
        }

        if (this.field_52073 == VertexFormat.class_5596.field_27377) {
            long vertexAddress = this.allocateVertex();
            // Duplicates the previous vertex by copying its stride bytes into a newly allocated
            // slot.
            MemoryUtil.memCopy(vertexAddress - this.field_52074, vertexAddress, this.field_52074);
        }
    }

    public int getVertexCount() {
        return this.field_1554;
    }

    public boolean isComplete() {
        return this.field_52077 == 0;
    }

    public long vertexAddress(int index) {
        return this.block.owner.getStorage().field_52082
                + this.block.byteOffset
                + (long) index * this.field_52074;
    }

    public void appendVertices(long source, int count) {
        this.method_60802();
        this.method_60806();
        if (this.field_1554 + count > this.block.maxVertexCount) {
            throw new IllegalStateException("Exceeded max vertex count");
        }

        long target = this.vertexAddress(this.field_1554);
        MemoryUtil.memCopy(source, target, (long) count * this.field_52074);

        this.field_1554 += count;
        // Leaves field_52072 on the last appended vertex. With stride 32, 10 existing vertices and
        // count 4, the target is 320 bytes into the block, 128 bytes are copied, and the address
        // ends at target + 96.
        this.field_52072 = target + (long) (count - 1) * this.field_52074;
        // Copied vertices count as complete, so no element is reported missing afterward.
        this.field_52077 = 0;
    }

    private long allocateVertex() {
        if (this.field_1554 + 1 > this.block.maxVertexCount) {
            throw new IllegalStateException("Exceeded max vertex count");
        }

        // Example with stride 32: the first call returns the block start, and the second returns
        // start + 32.
        if (this.field_1554 > 0) {
            this.field_52072 += this.field_52074;
        }

        this.field_1554++;

        return this.field_52072;
    }

}
