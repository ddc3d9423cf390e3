package net.selvotro.feather;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * Manages GPU memory budget with automatic VRAM detection.
 * On NVIDIA and ATI GPUs, queries VRAM using GL_NVX_gpu_memory_info or GL_ATI_meminfo.
 * Falls back to a fixed default budget otherwise.
 */
public final class GpuMemoryBudget implements MemoryBudget {
    private static final NamedPreconditions defaultBudgetKey = Assertions.assertThat("DefaultGPUMemoryBudget");
    private static final Logger LOGGER = DevLog.getLogger("GPUMemoryBudget");

    // NVIDIA GPU memory info enumerants
    private static final int NVX_DEDICATED_VRAM = 0x9048;
    /**
     * Available VRAM is read only in onTrim; creation reads dedicated VRAM instead.
     */
    private static final int NVX_AVAILABLE_VRAM = 0x9049;

    // ATI memory info (alternative)
    private static final int ATI_PARAM_VBO_FREE = 0x87FB;
    private static final int ATI_PARAM_TEXTURE_FREE = 0x87FC;
    private static final int ATI_PARAM_RENDERBUFFER_FREE = 0x87FD;

    // Default budget when detection fails: 256 MB
    private static final long DEFAULT_BUDGET_BYTES = 256 * 1024 * 1024;

    // Percentage of detected VRAM to use (leave headroom for other operations)
    private static final float BUDGET_FRACTION = 0.80f;

    /**
     * The counter is atomic and the budget volatile so allocations on any thread see a budget that
     * onTrim replaced.
     */
    private final AtomicLong usedBytes = new AtomicLong(0);
    private volatile long budgetBytes;
    private final boolean budgetDetected;
    private final BudgetMethod method;

    /**
     * Indicates how the budget was determined.
     */
    enum BudgetMethod {
        /** Budget detected from NVIDIA GL_NVX_gpu_memory_info */
        NVIDIA_NVX,
        /** Budget detected from ATI extensions */
        ATI_MEMINFO,
        /** Using fixed default budget (detection unavailable) */
        FIXED
    }

    private GpuMemoryBudget(long budget, boolean detected, BudgetMethod method) {
        // A negative budget throws, but zero is allowed and makes every positive allocation fail.
        if (budget < 0) {
            defaultBudgetKey.logFormat("Budget must be non-negative, got: {}", budget);
            throw new IllegalArgumentException("Budget must be non-negative, got: " + budget);
        }
        this.budgetBytes = budget;
        this.budgetDetected = detected;
        this.method = method;

        LOGGER.info("GPU memory budget initialized: {} MB (method: {})",
                budget / (1024 * 1024), method);
    }

    /**
     * Create budget with automatic VRAM detection.
     * Must be called on the render thread.
     */
    public static GpuMemoryBudget createDefault() {
        return createWithFallback(DEFAULT_BUDGET_BYTES);
    }

    /**
     * Create budget with custom fallback value.
     * Must be called on the render thread.
     * @param fallbackBytes The budget to use if VRAM detection fails
     */
    public static GpuMemoryBudget createWithFallback(long fallbackBytes) {
        // The extension list and the GL queries need the current GL context, hence the render
        // thread.
        Collection<String> extensions = GlLimits.getExtensions();

        // Try NVIDIA first
        if (extensions.contains("GL_NVX_gpu_memory_info")) {
            long vram = queryNvidiaVram();
            if (vram > 0) {
                // The budget keeps 80% of VRAM, e.g. 8192 MB of VRAM gives 6553 MB after
                // truncation to whole bytes.
                long budget = (long) (vram * BUDGET_FRACTION);
                return new GpuMemoryBudget(budget, true, BudgetMethod.NVIDIA_NVX);
            }
        }

        // Try ATI
        if (extensions.contains("GL_ATI_meminfo")) {
            long vram = queryAtiVram();
            if (vram > 0) {
                long budget = (long) (vram * BUDGET_FRACTION);
                return new GpuMemoryBudget(budget, true, BudgetMethod.ATI_MEMINFO);
            }
        }

        // Fall back to default
        LOGGER.warn("VRAM detection not available, using fixed budget: {} MB",
                fallbackBytes / (1024 * 1024));
        // A negative fallback reaches the constructor and throws.
        return new GpuMemoryBudget(fallbackBytes, false, BudgetMethod.FIXED);
    }

    /**
     * Create budget with a specific fixed value (no detection).
     */
    public static GpuMemoryBudget createFixed(long budgetBytes) {
        return new GpuMemoryBudget(budgetBytes, false, BudgetMethod.FIXED);
    }

    /**
     * Create budget using a percentage of detected VRAM.
     * @param fraction Fraction of VRAM to allocate (0.0 to 1.0)
     * @param fallbackBytes Budget to use if detection fails
     */
    public static GpuMemoryBudget createScaled(float fraction, long fallbackBytes) {
        Collection<String> extensions = GlLimits.getExtensions();

        if (extensions.contains("GL_NVX_gpu_memory_info")) {
            long vram = queryNvidiaVram();
            if (vram > 0) {
                // The fraction is not range-checked: above 1 the budget exceeds VRAM, and below 0
                // the constructor throws.
                long budget = (long) (vram * fraction);
                return new GpuMemoryBudget(budget, true, BudgetMethod.NVIDIA_NVX);
            }
        }

        if (extensions.contains("GL_ATI_meminfo")) {
            long vram = queryAtiVram();
            if (vram > 0) {
                long budget = (long) (vram * fraction);
                return new GpuMemoryBudget(budget, true, BudgetMethod.ATI_MEMINFO);
            }
        }

        // Unlike createWithFallback, this fallback logs no warning.
        return new GpuMemoryBudget(fallbackBytes, false, BudgetMethod.FIXED);
    }

    /**
     * Query total available VRAM from NVIDIA GPU.
     * @return VRAM in bytes, or -1 if query failed
     */
    private static long queryNvidiaVram() {
        try {
            // Clear any pending GL errors
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {}

            // The drain loop above ensures the glGetError that follows reports only this query.
            int vramKb = GL11.glGetInteger(NVX_DEDICATED_VRAM);
            int error = GL11.glGetError();

            if (error == GL11.GL_NO_ERROR && vramKb > 0) {
                // The value is in KiB and is widened before multiplying, so 4194304 KiB gives
                // 4294967296 bytes without int overflow.
                long vramBytes = (long) vramKb * 1024;
                LOGGER.debug("NVIDIA VRAM detected: {} MB", vramBytes / (1024 * 1024));
                return vramBytes;
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to query NVIDIA VRAM: {}", e.getMessage());
        }
        return -1;
    }

    /**
     * Query available texture memory from ATI GPU.
     * @return VRAM in bytes, or -1 if query failed
     */
    private static long queryAtiVram() {
        try {
            // Clear any pending GL errors
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {}

            // The query fills four ints; only the first one is read.
            int[] params = new int[4];
            GL11.glGetIntegerv(ATI_PARAM_TEXTURE_FREE, params);
            int error = GL11.glGetError();

            if (error == GL11.GL_NO_ERROR && params[0] > 0) {
                long vramBytes = (long) params[0] * 1024;
                LOGGER.debug("ATI VRAM detected: {} MB", vramBytes / (1024 * 1024));
                return vramBytes;
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to query ATI VRAM: {}", e.getMessage());
        }
        return -1;
    }

    @Override
    public boolean tryAllocate(long bytes) {
        // Non-positive sizes succeed without changing the counter.
        if (bytes <= 0) return true; // Allocating 0 or negative is a no-op

        long current;
        long newTotal;
        // Compare-and-set loop: if another thread changes the counter between the read and the
        // set, every check is redone on the fresh value.
        do {
            current = usedBytes.get();

            // Check for overflow
            if (bytes > 0 && current > Long.MAX_VALUE - bytes) {
                LOGGER.debug("Allocation of {} bytes denied (would cause overflow)", bytes);
                return false;
            }

            newTotal = current + bytes;
            // The budget is reread on each attempt, so a refresh from onTrim applies at once; it
            // can drop below current usage, and then allocations fail until enough is released.
            if (newTotal > budgetBytes) {
                LOGGER.debug("Allocation of {} bytes denied (would exceed budget: {} / {})",
                        bytes, newTotal, budgetBytes);
                return false;
            }
        } while (!usedBytes.compareAndSet(current, newTotal));

        return true;
    }

    @Override
    public void release(long bytes) {
        if (bytes <= 0) return; // Releasing 0 or negative is a no-op

        long current;
        long newTotal;
        do {
            current = usedBytes.get();
            // Usage is clamped at zero, e.g. used 100 and release 150 gives 0 along with the
            // warning below.
            newTotal = Math.max(0, current - bytes);
        } while (!usedBytes.compareAndSet(current, newTotal));

        if (current - bytes < 0) {
            LOGGER.warn("free() called with {} bytes but only {} were allocated. Clamped to 0.", bytes, current);
        }
    }

    @Override
    public boolean canAllocate(long bytes) {
        long current = usedBytes.get();
        // This is only a snapshot: a later tryAllocate can still fail, and negative sizes are not
        // short-circuited as they are in tryAllocate.
        if (bytes > 0 && current > Long.MAX_VALUE - bytes) {
            return false;
        }
        return (current + bytes) <= budgetBytes;
    }

    @Override
    public long getUsedBytes() {
        return usedBytes.get();
    }

    @Override
    public long getMaxBytes() {
        return budgetBytes;
    }

    /**
     * Reset allocation counter. Use with caution!
     */
    @Override
    public void reset() {
        // Counts are dropped without releasing anything, so later release calls clamp at zero.
        usedBytes.set(0);
    }

    @Override
    public void onTrim() {
        // Refresh budget detection on trim (VRAM availability may change)
        if (budgetDetected) {
            // FIXED budgets are never refreshed.
            long newBudget = -1;
            if (method == BudgetMethod.NVIDIA_NVX) {
                try {
                    // New budget = (counted usage + free VRAM) * 0.8, e.g. 1 GiB used and 3 GiB
                    // free gives 3.2 GiB.
                    int freeKb = GL11.glGetInteger(NVX_AVAILABLE_VRAM);
                    if (GL11.glGetError() == GL11.GL_NO_ERROR && freeKb > 0) {
                        // Budget = current allocations + available VRAM (with fraction)
                        long total = usedBytes.get() + ((long) freeKb * 1024);
                        newBudget = (long) (total * BUDGET_FRACTION);
                    }
                } catch (Exception e) {
                    LOGGER.debug("Failed to refresh NVIDIA VRAM: {}", e.getMessage());
                }
            } else if (method == BudgetMethod.ATI_MEMINFO) {
                try {
                    int[] params = new int[4];
                    GL11.glGetIntegerv(ATI_PARAM_TEXTURE_FREE, params);
                    if (GL11.glGetError() == GL11.GL_NO_ERROR && params[0] > 0) {
                        long total = usedBytes.get() + ((long) params[0] * 1024);
                        newBudget = (long) (total * BUDGET_FRACTION);
                    }
                } catch (Exception e) {
                    LOGGER.debug("Failed to refresh ATI VRAM: {}", e.getMessage());
                }
            }

            // Only a positive reading replaces the budget; a failed query keeps the old value.
            if (newBudget > 0 && newBudget != budgetBytes) {
                LOGGER.debug("Budget refreshed: {} MB -> {} MB",
                        budgetBytes / (1024 * 1024), newBudget / (1024 * 1024));
                budgetBytes = newBudget;
            }
        }
    }

    /**
     * Check how the budget was determined.
     */
    public BudgetMethod getMethod() {
        return method;
    }

    /**
     * Check if the budget was auto-detected (vs. fixed fallback).
     */
    public boolean isDetected() {
        return budgetDetected;
    }

    @Override
    public String describe() {
        // Sizes are shown in whole MB, truncated.
        long mb = 1024 * 1024;
        long used = getUsedBytes() / mb;
        long max = getMaxBytes() / mb;
        float percent = getUsageRatio() * 100;
        return String.format("%d / %d MB (%.1f%%) [%s]", used, max, percent, method);
    }

    @Override
    public String toString() {
        long mb = 1024 * 1024;
        return "DefaultGPUMemoryBudget{" +
                "usage=" + (usedBytes.get() / mb) + "MB" +
                ", budget=" + (budgetBytes / mb) + "MB" +
                ", method=" + method +
                '}';
    }
}
