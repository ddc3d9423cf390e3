/*
 * Presents a GlRhiBuffer as a class_10859 so it can be handed out as GpuBufferSlice ranges,
 * passing its name supplier, size and GL id to the superclass.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.minecraft.class_10859;
import net.minecraft.class_10874;

public class GpuBufferSliceView extends class_10859 {

  private final GlRhiBuffer buffer;

  public GpuBufferSliceView(GlRhiBuffer buffer, class_10874 usage) {
    super(buffer::getName, usage, 0x88, buffer.getSize(), buffer.getId(), null);
    this.buffer = buffer;
  }

  public GlRhiBuffer getBuffer() {
    return buffer;
  }

  public boolean isClosed() {
    // Counts as closed once close has run here or once the wrapped buffer is no longer valid;
    // close never closes the wrapped buffer.
    return this.field_57839 || !buffer.isValid();
  }

  public void close() {
    if (!this.field_57839) {
      this.field_57839 = true;
    }
  }

  @Override
  public GpuBufferSlice slice(long offset, long length) {
    // Example: with size 256, offset 200 and length 100 end at 300, past 256, so it throws.
    if (offset < 0L || length < 0L || offset + length > this.size()) {
      throw new IllegalArgumentException("Offset of " + offset + " and length " + length + " would put new slice outside buffer's range (of 0," + this.size() + ")");
    } else {
      return new GpuBufferSlice(this, offset, length);
    }
  }

  @Override
  public GpuBufferSlice slice() {
    return new GpuBufferSlice(this, 0L, this.size());
  }
}
