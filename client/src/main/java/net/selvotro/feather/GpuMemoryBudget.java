package net.selvotro.feather;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * GPU memory budget with VRAM detection and allocation tracking.
 *
 * <p><b>Features:</b></p>
 * <ul>
 *   <li>Automatic VRAM detection using GL_NVX_gpu_memory_info</li>
 *   <li>Falls back to fixed budget if detection unavailable</li>
 *   <li>Thread-safe allocation tracking via AtomicLong</li>
 *   <li>Dynamic budget refresh support (optional)</li>
 * </ul>
 *
 * <p><b>Detection Strategy:</b></p>
 * <ol>
 *   <li>Check for GL_NVX_gpu_memory_info extension (NVIDIA)</li>
 *   <li>Check for GL_ATI_meminfo extension (AMD)</li>
 *   <li>Use provided fallback budget</li>
 * </ol>
 */
public final class GpuMemoryBudget implements MemoryBudget {

    private static final FeatherAssert assertLog = Assertions.forName("DefaultGPUMemoryBudget");
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("GPUMemoryBudget");

    // NVIDIA GL_NVX_gpu_memory_info constants
    private static final int NVX_TOTAL_MEMORY_KB = 0x9048;
    private static final int NVX_AVAILABLE_MEMORY_KB = 0x9049;

    // AMD GL_ATI_meminfo constants
    private static final int ATI_TEXTURE_FREE_MEMORY = 0x87FC;

    private static final int ATI_VBO_FREE_MEMORY = 0x87FB;

    private static final int ATI_RENDERBUFFER_FREE_MEMORY = 0x87FD;

    // Default budget: 256MB
    private static final long DEFAULT_BUDGET_BYTES = 256L * 1024 * 1024;

    // Budget percentage of detected VRAM to claim
    private static final float BUDGET_FRACTION = 0.80f;

    /**
     * Usage changes only through compare-and-set; the budget is volatile so a refresh in onUpdate
     * is seen by other threads' checks.
     */
    private final AtomicLong usedBytes = new AtomicLong(0);
    private volatile long budgetBytes;
    private final boolean dynamicBudget;
    private final QueryMethod queryMethod;

    /**
     * Method used for VRAM detection.
     */
    enum QueryMethod {
        NVIDIA_NVX,
        ATI_MEMINFO,
        VULKAN,
        FIXED
    }

    /**
     * Zero is accepted, and then every positive allocation is denied.
     */
    private GpuMemoryBudget(long budget, boolean dynamicBudget, QueryMethod queryMethod) {
        if (budget < 0) {
            assertLog.fail("Budget must be non-negative, got: {}", budget);
            throw new IllegalArgumentException("Budget must be non-negative, got: " + budget);
        }

        this.budgetBytes = budget;
        this.dynamicBudget = dynamicBudget;
        this.queryMethod = queryMethod;

        LOGGER.info("GPU memory budget initialized: {} MB (method: {})",
                   budget / (1024 * 1024), queryMethod);
    }

    /**
     * Create instance with auto-detected budget (256MB fallback).
     */
    public static GpuMemoryBudget createDefault() {
        return detectWithFallback(DEFAULT_BUDGET_BYTES);
    }

    /**
     * Create instance with auto-detected budget and custom fallback.
     *
     * @param fallbackBytes budget to use if detection fails
     */
    public static GpuMemoryBudget detectWithFallback(long fallbackBytes) {
        // Non-OpenGL devices skip detection and never refresh.
        if (!DebugFlags.isOpenGl()) {
            return new GpuMemoryBudget(fallbackBytes, false, QueryMethod.FIXED);
        }

        var extensions = GlLimits.getExtensions();

        // Try NVIDIA extension
        if (extensions.contains("GL_NVX_gpu_memory_info")) {
            long detectedVRAM = queryNvidiaVram();
            if (detectedVRAM > 0) {
                // Computed in float, so large sizes round: 8589934592 bytes times 0.8f gives
                // 6871947776, logged as 6553 MB.
                long budget = (long)(detectedVRAM * BUDGET_FRACTION);
                return new GpuMemoryBudget(budget, true, QueryMethod.NVIDIA_NVX);
            }
        }

        // Try AMD extension
        if (extensions.contains("GL_ATI_meminfo")) {
            // This reads free texture memory, not total, so the budget reflects what was already
            // in use at detection time.
            long detectedVRAM = queryAtiVram();
            if (detectedVRAM > 0) {
                long budget = (long)(detectedVRAM * BUDGET_FRACTION);
                return new GpuMemoryBudget(budget, true, QueryMethod.ATI_MEMINFO);
            }
        }

        // Fallback to fixed budget
        LOGGER.warn("VRAM detection not available, using fixed budget: {} MB",
                   fallbackBytes / (1024 * 1024));
        return new GpuMemoryBudget(fallbackBytes, false, QueryMethod.FIXED);
    }

    /**
     * Create instance with fixed budget (no detection).
     *
     * @param budgetBytes the budget in bytes
     */
    public static GpuMemoryBudget createFixed(long budgetBytes) {
        return new GpuMemoryBudget(budgetBytes, false, QueryMethod.FIXED);
    }

    /**
     * Create instance with auto-detected budget at specific percentage.
     *
     * @param percent percentage of detected VRAM to use (0.0 to 1.0)
     * @param fallbackBytes budget to use if detection fails
     */
    public static GpuMemoryBudget detectWithPercent(float percent, long fallbackBytes) {
        // percent is not range-checked: when detection succeeds, a negative value makes the
        // constructor throw and a value above 1 gives more than was detected. Unlike
        // detectWithFallback, falling back here logs nothing.
        if (!DebugFlags.isOpenGl()) {
            return new GpuMemoryBudget(fallbackBytes, false, QueryMethod.FIXED);
        }

        Collection<String> extensions = GlLimits.getExtensions();

        if (extensions.contains("GL_NVX_gpu_memory_info")) {
            long detectedVRAM = queryNvidiaVram();
            if (detectedVRAM > 0) {
                long budget = (long)(detectedVRAM * percent);
                return new GpuMemoryBudget(budget, true, QueryMethod.NVIDIA_NVX);
            }
        }

        if (extensions.contains("GL_ATI_meminfo")) {
            long detectedVRAM = queryAtiVram();
            if (detectedVRAM > 0) {
                long budget = (long)(detectedVRAM * percent);
                return new GpuMemoryBudget(budget, true, QueryMethod.ATI_MEMINFO);
            }
        }

        return new GpuMemoryBudget(fallbackBytes, false, QueryMethod.FIXED);
    }

    /**
     * Query total VRAM using NVIDIA extension.
     */
    private static long queryNvidiaVram() {
        try {
            // Clear any pending errors
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // drain
            }

            // With the queue drained above, the error read next belongs to this query alone.
            int totalKB = GL11.glGetInteger(NVX_TOTAL_MEMORY_KB);
            int error = GL11.glGetError();

            if (error == GL11.GL_NO_ERROR && totalKB > 0) {
                // Multiplying by a long keeps large sizes from wrapping: 8388608 KB becomes
                // 8589934592 bytes, beyond the int range.
                long totalBytes = totalKB * 1024L;
                LOGGER.debug("NVIDIA VRAM detected: {} MB", totalBytes / (1024 * 1024));
                return totalBytes;
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to query NVIDIA VRAM: {}", e.getMessage());
        }
        // Callers treat any value of zero or less as no detection.
        return -1;
    }

    /**
     * Query free VRAM using AMD extension.
     */
    private static long queryAtiVram() {
        try {
            // Clear any pending errors
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // drain
            }

            // ATI extension uses texture memory query
            int[] params = new int[4];
            // The query fills four values, hence the four-slot array; only the first is read.
            GL11.glGetIntegerv(ATI_TEXTURE_FREE_MEMORY, params);
            int error = GL11.glGetError();

            if (error == GL11.GL_NO_ERROR && params[0] > 0) {
                long totalBytes = params[0] * 1024L;
                LOGGER.debug("ATI VRAM detected: {} MB", totalBytes / (1024 * 1024));
                return totalBytes;
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to query ATI VRAM: {}", e.getMessage());
        }
        return -1;
    }

    @Override
    public boolean tryAllocate(long bytes) {
        // Requests of zero or fewer bytes succeed without changing usage.
        if (bytes <= 0) {
            return true;
        }

        while (true) {
            long current = usedBytes.get();

            // Check for overflow
            if (bytes > 0 && current > Long.MAX_VALUE - bytes) {
                LOGGER.debug("Allocation of {} bytes denied (would cause overflow)", bytes);
                return false;
            }

            long newUsage = current + bytes;

            if (newUsage > budgetBytes) {
                LOGGER.debug("Allocation of {} bytes denied (would exceed budget: {} / {})",
                    bytes, newUsage, budgetBytes);
                return false;
            }

            // A failed swap means another thread changed usage since the read, so the loop
            // re-reads and re-checks; two racing calls cannot both claim the same remaining space.
            if (usedBytes.compareAndSet(current, newUsage)) {
                return true;
            }
            // CAS failed, retry
        }
    }

    @Override
    public void release(long bytes) {
        if (bytes <= 0) {
            return;
        }

        while (true) {
            long current = usedBytes.get();
            // Clamps at zero: releasing 100 with 60 in use leaves 0 and logs a warning.
            long newUsage = Math.max(0, current - bytes);

            if (usedBytes.compareAndSet(current, newUsage)) {
                // Log if we're freeing more than allocated (indicates a bug)
                if (current - bytes < 0) {
                    LOGGER.warn("free() called with {} bytes but only {} were allocated. Clamped to 0.",
                        bytes, current);
                }
                return;
            }
            // CAS failed, retry
        }
    }

    @Override
    public boolean hasCapacityFor(long bytes) {
        // A snapshot only; a later tryAllocate can still be denied.
        long current = usedBytes.get();

        // Guard against overflow
        if (bytes > 0 && current > Long.MAX_VALUE - bytes) {
            return false;
        }

        return current + bytes <= budgetBytes;
    }

    @Override
    public long getUsage() {
        return usedBytes.get();
    }

    @Override
    public long getBudget() {
        return budgetBytes;
    }

    @Override
    public void reset() {
        // Outstanding allocations are forgotten; releasing them later clamps at zero and warns.
        usedBytes.set(0);
    }

    @Override
    public void onUpdate() {
        // Try to refresh budget if dynamic
        if (!dynamicBudget) {
            return;
        }

        long newBudget = -1;

        if (queryMethod == QueryMethod.NVIDIA_NVX) {
            // Neither refresh drains pending errors first, so an earlier error makes the refresh
            // keep the old budget.
            try {
                int availableKB = GL11.glGetInteger(NVX_AVAILABLE_MEMORY_KB);
                int error = GL11.glGetError();

                if (error == GL11.GL_NO_ERROR && availableKB > 0) {
                    // Calculate new budget based on available memory
                    // plus our current usage
                    long availableBytes = (long)availableKB * 1024;
                    // Current usage is added back since it is already held. With 4294967296 bytes
                    // available and 1073741824 used, the float product is 4294967296 (4096 MB).
                    newBudget = (long)((availableBytes + usedBytes.get()) * BUDGET_FRACTION);
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to refresh NVIDIA VRAM: {}", e.getMessage());
            }
        } else if (queryMethod == QueryMethod.ATI_MEMINFO) {
            try {
                int[] params = new int[4];
                GL11.glGetIntegerv(ATI_TEXTURE_FREE_MEMORY, params);
                int error = GL11.glGetError();

                if (error == GL11.GL_NO_ERROR && params[0] > 0) {
                    // params[0] is free memory in KB
                    long availableBytes = (long)params[0] * 1024;
                    newBudget = (long)((availableBytes + usedBytes.get()) * BUDGET_FRACTION);
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to refresh ATI VRAM: {}", e.getMessage());
            }
        }

        // A failed query leaves newBudget at -1, keeping the current budget.
        if (newBudget > 0 && newBudget != budgetBytes) {
            LOGGER.debug("Budget refreshed: {} MB -> {} MB",
                budgetBytes / (1024 * 1024), newBudget / (1024 * 1024));
            // A budget lowered below current usage frees nothing; allocations are denied until
            // releases bring usage back under it.
            budgetBytes = newBudget;
        }
    }

    /**
     * Get the detection method used.
     */
    public QueryMethod getQueryMethod() {
        return queryMethod;
    }

    /**
     * Check if budget can be dynamically refreshed.
     */
    public boolean isDynamicBudget() {
        return dynamicBudget;
    }

    @Override
    public String describeUsage() {
        long usageMB = getUsage() / (1024 * 1024);
        long budgetMB = getBudget() / (1024 * 1024);
        return String.format("%d / %d MB (%.1f%%) [%s]",
            usageMB, budgetMB, getUsageRatio() * 100, queryMethod);
    }

    @Override
    public String toString() {
        return "DefaultGPUMemoryBudget{" +
            "usage=" + (usedBytes.get() / (1024 * 1024)) + "MB" +
            ", budget=" + (budgetBytes / (1024 * 1024)) + "MB" +
            ", method=" + queryMethod +
            '}';
    }
}
