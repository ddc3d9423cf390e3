/*
 * Wraps both mapping methods of class_11266$class_11267. Persistent mapping is tried only for
 * write usage and yields null on failure. Range mapping depends on the RHI buffer behind the
 * class_10859: mappable buffers keep the original path, reads map the RHI buffer, and write-only
 * requests get staging memory that is uploaded on close.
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
import net.selvotro.feather.StagingUploader;
import net.selvotro.feather.TransferQueue;
import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_10859;
import net.minecraft.class_10874;

import org.apache.logging.log4j.Logger;
import org.jspecify.annotations.Nullable;
import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(targets = "net/minecraft/class_11266$class_11267")
public class ImmutableBufferMapper {

	@Unique private static final Logger logger = LoggerFactory2.createAllLevelLogger("MixinBufferStorageImmutable");
	/**
	 * Static and never reset, so only the first persistent-mapping failure is logged.
	 */
	@Unique private static boolean mappingFailureLogged = false;

	@WrapMethod(method = "method_71021")
	private @Nullable ByteBuffer mapPersistent(
		class_10874 dsa, int usage, int buffer, long size,
		Operation<ByteBuffer> original
	) {
		// Without GL_MAP_WRITE_BIT no persistent mapping is made; null returns before the original
		// is called.
		if ((usage & GL30C.GL_MAP_WRITE_BIT) == 0) {
			return null;
		}

		try {
			return original.call(dsa, usage, buffer, size);
		} catch (IllegalStateException e) {
			if (!mappingFailureLogged) {
				mappingFailureLogged = true;
				logger.warn("Persistent buffer mapping failed, writes go through staging copies", e);
			}

			return null;
		}
	}

	/**
	 * Maps a buffer range. Mappable RHI buffers use the original path, reads map the RHI buffer directly,
	 * and write-only mappings get a staging allocation that is uploaded to the buffer when the mapping is closed.
	 */
	@WrapMethod(method = "method_71016")
	public class_10859.class_11269 mapBufferAccess(
		class_10874 directStateAccess, class_10859 buffer, long offset, long size, int usage,
		Operation<class_10859.class_11269> original
	) {
		boolean read = (usage & GL30C.GL_MAP_READ_BIT) != 0;
		boolean write = (usage & GL30C.GL_MAP_WRITE_BIT) != 0;
		// At least one access bit is required; with both set on a non-mappable buffer, the read
		// branch maps with READ and WRITE.
		if (!read && !write) {
			throw new IllegalArgumentException("Map access has neither read nor write");
		}

		GpuBuffer2 rhiBuffer = RhiBridge.unwrapRhiBuffer(buffer);
		if (rhiBuffer == null) {
			throw new IllegalStateException("Buffer " + buffer.field_57842 + " has no RHI wrapper");
		}

		if (rhiBuffer.isMappable()) {
			return original.call(directStateAccess, buffer, offset, size, usage);
		}

		// reads map the RHI buffer itself
		if (read) {
			ByteBuffer mapped = rhiBuffer.mapRange(offset, size,
				write ? EnumSet.of(BufferMapFlags.READ, BufferMapFlags.WRITE) : EnumSet.of(BufferMapFlags.READ));

			if (mapped == null) {
				throw new IllegalStateException("Can't map buffer " + buffer.field_57842);
			}

			// Closing this mapping calls releaseHandle on the RHI buffer.
			return new class_10859.class_11269(rhiBuffer::releaseHandle, buffer, mapped);
		}

		DebugFlags device = DebugFlags.getInstance();
		BufferAllocator pool = device.getDebugInfo();
		TransferQueue transferQueue = device.getUploadQueue();

		// Write-only path: the caller writes into a block requested with size and 4L, and the
		// target stays unchanged until close runs the upload.
		StagingAllocation allocation = pool.allocateBlock(size, 4L);

		// The mapping reports the staging buffer, rewrapped as a class_10859, rather than the
		// caller's buffer.
		return new class_10859.class_11269(
			() -> uploadStagingCopy(transferQueue, allocation, buffer, offset, size),
			(class_10859) RhiBridge.wrapRhiBuffer(allocation.getBuffer().getBuffer()),
			allocation.getMappedBuffer()
		);
	}

	private static void uploadStagingCopy(TransferQueue transferQueue, StagingAllocation allocation, class_10859 buffer, long offset, long size) {
		// Copies the staging allocation into buffer's slice at offset of length size, as an RHI
		// buffer view, through the queue captured at map time.
		StagingUploader.upload(transferQueue, allocation, RhiBridge.toRhiBufferView(buffer.slice(offset, size)));
	}

}
