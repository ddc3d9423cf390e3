// Stand-in for the game's render class com.mojang.blaze3d.buffers.GpuBufferSlice: a plain placeholder with only the members the client code uses; no game logic.
// A range of a buffer: the buffer, the offset and the length.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
    private GpuBuffer buffer;
    private long offset;
    private long length;
    public GpuBufferSlice() {}
    public GpuBufferSlice(GpuBuffer buffer, long offset, long length) { this.buffer = buffer; this.offset = offset; this.length = length; }
    public GpuBuffer buffer() { return buffer; }
    public long length() { return length; }
    public long offset() { return offset; }
}
