package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Uploads a staging allocation to its destination buffer, dropping the write when the
 * allocation's memory is no longer valid.
 */
public final class StagingUploader {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishStagingMapUpload");

    /**
     * The flag is static and never cleared, so only the first dropped write is logged.
     */
    private static boolean warned = false;

    private StagingUploader() {}

    /**
     * Copies the staging allocation into the destination buffer if it is still valid,
     * otherwise drops the write.
     *
     * @return whether the staging data was copied
     */
    public static boolean upload(TransferQueue transferQueue, StagingAllocation allocation, @Nullable BufferView dst) {
        // An invalid allocation is neither closed nor copied, and the method returns false.
        if (!allocation.isValid()) {
            if (!warned) {
                warned = true;
                LOGGER.warn(
                        "A buffer map outlived its frame-transient staging memory; its writes were dropped ({} bytes)",
                        allocation.getBuffer().getSize());
            }
            return false;
        }
        // The allocation is closed before the copy is queued, and its buffer is still passed to
        // copyBuffer; dst may be null.
        allocation.close();
        transferQueue.copyBuffer(allocation.getBuffer(), dst);
        return true;
    }
}
