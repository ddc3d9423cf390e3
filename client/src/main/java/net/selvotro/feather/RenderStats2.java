/*
 * recordDraw and recordBatch increment plain static counters, and endFrame copies them into the
 * volatile last fields and zeroes them, so readers see completed previous-frame totals.
 */
package net.selvotro.feather;

/**
 * 渲染统计计数器
 *
 * <p>按帧累计两个计数，每帧末切换为上一帧的统计值。
 * 在非开发模式下，所有方法均为空操作。</p>
 */
public final class RenderStats2 {
    /**
     * Fixed once at class initialization for the rest of the process.
     */
    private static final boolean ENABLED = WishFlags.isDevMode();

    public static volatile int lastDrawCount;
    public static volatile int lastBatchCount;

    private static int drawCount;
    private static int batchCount;

    private RenderStats2() {}

    public static void recordDraw() {
        if (!ENABLED) return;
        drawCount++;
    }

    public static void recordBatch() {
        if (!ENABLED) return;
        batchCount++;
    }

    /**
     * 切换统计值并清零当前计数。
     */
    public static void endFrame() {
        if (!ENABLED) return;
        lastDrawCount = drawCount;
        lastBatchCount = batchCount;
        drawCount = 0;
        batchCount = 0;
    }
}
