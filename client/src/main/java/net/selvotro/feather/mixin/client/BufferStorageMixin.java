/*
 * Replaces the buffer mapping done by method_71016 with RHI-backed mapping. With staging disabled,
 * the original is tried first and its result is returned. Only an IllegalStateException from it
 * falls through to the paths below, and with staging enabled the original is never called. Bit 1
 * of flags asks for read and bit 2 for write. Any map that includes read maps the RHI buffer in
 * place, while a write-only map hands out a separate staging block instead of the target's memory.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import net.selvotro.feather.BufferAllocator;
import net.selvotro.feather.BufferMapFlags;
import net.selvotro.feather.RhiBridge;
import net.selvotro.feather.GpuBuffer2;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.StagingAllocation;
import net.selvotro.feather.StagingBufferConfig;
import net.selvotro.feather.StagingUploader;
import net.selvotro.feather.TransferQueue;
import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_10859;
import net.minecraft.class_10874;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(targets = "net/minecraft/class_11266$class_11268")
public class BufferStorageMixin {

    @Unique private static final Logger logger = LoggerFactory2.createAllLevelLogger("MixinBufferStorageMutable");
    /**
     * Shared by all instances and set before logging, so only the first failed original mapping is
     * reported and later failures fall through without a log line.
     */
    @Unique private static boolean mappingFailureWarned = false;

    @WrapMethod(method = "method_71016")
    public class_10859.class_11269 wrapMap(
            class_10874 directStateAccess,
            class_10859 buffer,
            long baseOffset,
            long mappedLength,
            int flags,
            Operation<class_10859.class_11269> original) {

        // Try the original mapping path if staging buffer is disabled
        if (!StagingBufferConfig.isStagingBufferEnabled()) {
            try {
                return original.call(directStateAccess, buffer, baseOffset, mappedLength, flags);
            } catch (IllegalStateException e) {
                if (!mappingFailureWarned) {
                    mappingFailureWarned = true;
                    logger.warn("Buffer mapping failed, maps go through staging copies", e);
                }
            }
        }

        // Example: flags 3 sets both bits and takes the direct branch with READ and WRITE; flags 2
        // takes the staging branch; flags 0 is rejected just below.
        boolean read = (flags & 1) != 0;
        boolean write = (flags & 2) != 0;
        if (!read && !write) throw new IllegalArgumentException("Map access has neither read nor write");

        if (read) {
            GpuBuffer2 rhiBuffer = RhiBridge.unwrapRhiBuffer(buffer);
            // A read map needs the RHI buffer behind the vanilla one, because it maps that
            // buffer's memory in place.
            if (rhiBuffer == null) throw new IllegalStateException("Buffer " + buffer.field_57842 + " has no RHI wrapper");
            ByteBuffer mapped = rhiBuffer.mapRange(baseOffset, mappedLength,
                write ? EnumSet.of(BufferMapFlags.READ, BufferMapFlags.WRITE)
                    : EnumSet.of(BufferMapFlags.READ));
            if (mapped == null) throw new IllegalStateException("Can't map buffer " + buffer.field_57842);
            // Closing the returned view runs releaseHandle on the RHI buffer, which ends the
            // mapping.
            return new class_10859.class_11269(
                    rhiBuffer::releaseHandle,
                    buffer,
                    mapped);
        } else {
            // Write-only maps go through a staging allocation that is uploaded on close
            DebugFlags device = DebugFlags.getInstance();
            BufferAllocator pool = device.getDebugInfo();
            TransferQueue transferQueue = device.getUploadQueue();
            // The block is mappedLength bytes long, and the caller writes into its mapped memory
            // rather than into the target buffer.
            StagingAllocation allocation = pool.allocateBlock(mappedLength, 4L);
            // The transfer queue and allocation are captured now. The returned view points at the
            // staging buffer, wrapped back into the vanilla type, instead of at the target.
            return new class_10859.class_11269(
                    () -> stageCopy(transferQueue, allocation, buffer, baseOffset, mappedLength),
                    (class_10859) RhiBridge.wrapRhiBuffer(allocation.getBuffer().getBuffer()),
                    allocation.getMappedBuffer()
            );
        }
    }

    /**
     * Queues a copy of the allocation into the slice of the target buffer that starts at offset
     * and spans size bytes, through the given transfer queue.
     */
    private static void stageCopy(TransferQueue transferQueue, StagingAllocation allocation, class_10859 buffer, long offset, long size) {
        StagingUploader.upload(transferQueue, allocation, RhiBridge.toRhiBufferView(buffer.slice(offset, size)));
    }
}
