// Stand-in for VulkanMod's net.vulkanmod.vulkan.memory.buffer.Buffer: a Vulkan buffer's handle, size, usage flags and
// memory type, kept as given.
package net.vulkanmod.vulkan.memory.buffer;

import net.vulkanmod.vulkan.memory.MemoryTypes;

public class Buffer {
    public final int usage;
    public final MemoryTypes type;
    private final long id;
    private final long bufferSize;

    public Buffer(long id, long bufferSize, int usage, MemoryTypes type) {
        this.id = id;
        this.bufferSize = bufferSize;
        this.usage = usage;
        this.type = type;
    }

    public long getId() {
        return this.id;
    }

    public long getBufferSize() {
        return this.bufferSize;
    }
}
