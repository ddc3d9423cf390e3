/*
 * Lets a class_10859 buffer be wrapped as a GpuBuffer2 on demand. rhiWrap builds a BufferDesc from
 * the buffer's size, its usage bits and whether field_60010 is set. It passes the GL id in
 * field_57842 and that description to DebugFlags.getInstance().wrapGlBufferId, then caches the
 * result so later calls return the same wrapper.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.nio.ByteBuffer;

import net.selvotro.feather.BufferDesc;
import net.selvotro.feather.BufferUsage;
import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.GpuBuffer2;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.RhiWrapper;
import net.minecraft.class_10859;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10859.class)
public abstract class GpuBufferMixin2 extends GpuBuffer implements RhiWrapper {
    @Shadow
    @Final
    public int field_57842;

    @Unique
    private GpuBuffer2 feather$rhiBuffer;

    public GpuBufferMixin2(int usage, long size) {
        super(usage, size);
    }

    @Shadow
    protected ByteBuffer field_60010;

    @Nullable
    @Override
    public GpuBuffer2 rhiWrap() {
        // Check if we already wrapped
        if (feather$rhiBuffer != null) {
            return feather$rhiBuffer;
        }

        int usage = this.usage();
        // The memory type comes from the same usage mask through RhiBridge.toMemoryType, while the
        // flags below add the individual usages.
        BufferDesc.Builder builder = BufferDesc.builder()
                .size(this.size())
                .memoryType(RhiBridge.toMemoryType(usage));

        // Check for persistent mapping
        builder.persistentMapping(this.field_60010 != null);

        // Translate Usage
        if ((usage & GpuBuffer.USAGE_COPY_DST) != 0) builder.addUsage(BufferUsage.TRANSFER_DST);
        // Each bit is tested on its own. For example, USAGE_COPY_DST | USAGE_VERTEX adds both
        // TRANSFER_DST and VERTEX, and usage bits not listed here add nothing.
        if ((usage & GpuBuffer.USAGE_COPY_SRC) != 0) builder.addUsage(BufferUsage.TRANSFER_SRC);

        if ((usage & GpuBuffer.USAGE_VERTEX) != 0) builder.addUsage(BufferUsage.VERTEX);
        if ((usage & GpuBuffer.USAGE_INDEX) != 0) builder.addUsage(BufferUsage.INDEX);
        if ((usage & GpuBuffer.USAGE_UNIFORM) != 0) builder.addUsage(BufferUsage.UNIFORM_BUFFER);
        if ((usage & GpuBuffer.USAGE_UNIFORM_TEXEL_BUFFER) != 0) builder.addUsage(BufferUsage.UNIFORM_TEXEL_BUFFER);

        int glId = this.field_57842;
        // The wrapper is stored before it is returned, so repeat calls skip both the description
        // and the wrap.
        this.feather$rhiBuffer = DebugFlags.getInstance().wrapGlBufferId(glId, builder.build());
        return this.feather$rhiBuffer;
    }
}
