/*
 * Presents a GlBuffer as a class_10859 whose size and GL id are read from the GlBuffer at
 * construction. close only sets the inherited field_57839 flag, and both slice methods return
 * GpuBufferSlice views that point back at this object.
 */
package net.selvotro.feather;

import net.minecraft.class_10859;
import net.minecraft.class_10874;

public class GlGpuBuffer extends class_10859 {

    private final GlBuffer glBuffer;

    public GlGpuBuffer(final GlBuffer glBuffer, class_10874 usage) {
        super(() -> "FGlBuffer", usage, 0x88, (int) glBuffer.getSize(), glBuffer.getId(), null);
        this.glBuffer = glBuffer;
    }

    @Override
    public boolean isClosed() {
        // Reports closed once close has run or once the wrapped GlBuffer reports itself invalid.
        return this.field_57839 || !this.glBuffer.isValid();
    }

    @Override
    public void close() {
        if (!this.field_57839) {
            this.field_57839 = true;
        }
    }

    @Override
    public com.mojang.blaze3d.buffers.GpuBufferSlice slice(int offset, int length) {
        // With size 256, offset 200 plus length 100 reaches 300 > 256 and throws; offset 0 with
        // length 256 is accepted.
        if (offset < 0 || length < 0 || offset + length > this.size())
            throw new IllegalArgumentException("Offset of " + offset + " and length " + length + " would put new slice outside buffer's range (of 0," + this.size() + ")");
        return new com.mojang.blaze3d.buffers.GpuBufferSlice(this, offset, length);
    }

    @Override
    public com.mojang.blaze3d.buffers.GpuBufferSlice slice() {
        return new com.mojang.blaze3d.buffers.GpuBufferSlice(this, 0, this.size());
    }
}
