// Stand-in for the game's render class com.mojang.blaze3d.buffers.GpuBuffer: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.buffers;

public class GpuBuffer {
    // Usage bits, one each, combined into the usage mask.
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_INDEX = 4;
    public static final int USAGE_UNIFORM = 8;
    public static final int USAGE_UNIFORM_TEXEL_BUFFER = 16;
    public static final int USAGE_VERTEX = 32;
    private int usage;
    private long size;
    public GpuBuffer() {}
    public GpuBuffer(int a0, long a1) { this.usage = a0; this.size = a1; }
    public int usage() { return usage; }
    public void close() {}
    public boolean isClosed() { return false; }
    public long size() { return size; }
    // A slice: the whole buffer, or a range of it.
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size); }
    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(this, offset, length); }
    public GpuBufferSlice slice(int offset, int length) { return new GpuBufferSlice(this, offset, length); }
}
