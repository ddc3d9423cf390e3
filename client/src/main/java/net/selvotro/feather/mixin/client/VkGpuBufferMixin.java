/*
 * Gives VulkanMod's VkGpuBuffer two interfaces: rhiImmediateOffset reports its shadowed offset
 * field, and rhiWrap builds a GpuBuffer2 describing the underlying Buffer through DebugFlags. The
 * wrapper is cached per instance and rebuilt when getBuffer() returns a buffer with a different
 * id.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BufferDesc;
import net.selvotro.feather.BufferUsage;
import net.selvotro.feather.ImmediateOffsetProvider;
import net.selvotro.feather.MemoryType;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.GpuBuffer2;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.RhiWrapper;
import net.vulkanmod.render.engine.VkGpuBuffer;
import net.vulkanmod.vulkan.memory.MemoryTypes;
import net.vulkanmod.vulkan.memory.buffer.Buffer;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@ModuleId( id = "vulkanmod==1" )
@Mixin( value = VkGpuBuffer.class, remap = false )
public abstract class VkGpuBufferMixin
    implements ImmediateOffsetProvider, RhiWrapper
{

    @Shadow
    public abstract Buffer getBuffer();

    @Shadow
    int offset;

    /**
     * Stays null until the first rhiWrap call, and also after a wrap that returned null.
     */
    @Unique
    private @Nullable GpuBuffer2 cachedBuffer;

    /**
     * Holds the id the cached wrapper was built for; it counts only together with a non-null
     * cachedBuffer.
     */
    @Unique
    private long cachedVkBufferId;

    @Override
    public long rhiImmediateOffset() {
        return offset;
    }

    @Override
    public @Nullable GpuBuffer2 rhiWrap() {
        Buffer buffer = getBuffer();
        long vkBuffer = buffer.getId();
        // Because a non-null cache is required, a null result from wrapVkBuffer is retried on the
        // next call instead of being returned again.
        if( cachedBuffer != null && cachedVkBufferId == vkBuffer )
            return cachedBuffer;
        // The buffer's usage is an int flag mask. Map the known bits to the matching
        // BufferUsage entries; other bits are dropped.
        int usage = buffer.usage;
        // HOST_MEM buffers map to CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY and every other memory type to
        // GPU_ONLY.
        BufferDesc.Builder builder = BufferDesc.builder()
            .size( buffer.getBufferSize() )
            .memoryType( buffer.type == MemoryTypes.HOST_MEM
                ? MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY
                : MemoryType.GPU_ONLY );
        // For example, a usage of 0x83 sets bits 2, 1 and 0x80, which gives TRANSFER_DST,
        // TRANSFER_SRC and VERTEX.
        if( ( usage & 2 ) != 0 )
            builder.addUsage( BufferUsage.TRANSFER_DST );
        if( ( usage & 1 ) != 0 )
            builder.addUsage( BufferUsage.TRANSFER_SRC );
        if( ( usage & 0x80 ) != 0 )
            builder.addUsage( BufferUsage.VERTEX );
        if( ( usage & 0x40 ) != 0 )
            builder.addUsage( BufferUsage.INDEX );
        if( ( usage & 0x10 ) != 0 )
            builder.addUsage( BufferUsage.UNIFORM_BUFFER );
        if( ( usage & 4 ) != 0 )
            builder.addUsage( BufferUsage.UNIFORM_TEXEL_BUFFER );

        cachedVkBufferId = vkBuffer;
        // The id is passed both as its decimal string and as the raw value, and the result is
        // stored before it is returned.
        return cachedBuffer = DebugFlags.getInstance().wrapVkBuffer( Long.toString( vkBuffer ), vkBuffer, builder.build() );
    }

}
