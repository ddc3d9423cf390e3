package net.selvotro.feather;

import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Logs the GPU memory held by Flow once a minute while any scene has a compositor: the compositors'
 * layer targets by kind, the layer pool, the mask atlas, text masks, cached images and the shape
 * buffer.
 */
final class FlowGpuReport {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("FlowGpuReport");
    private static final long INTERVAL_NANOS = 60_000_000_000L;
    private static final long MIB = 1024L * 1024L;

    private static long lastReport = System.nanoTime();

    private FlowGpuReport() {}

    static void maybeReport(List<RenderScene> scenes) {
        long now = System.nanoTime();
        if (now - lastReport < INTERVAL_NANOS) {
            return;
        }
        lastReport = now;
        long[] bytes = new long[FlowCompositor.SLOT_6];
        int[] kinds = new int[FlowCompositor.SLOT_6];
        int compositors = 0;
        int layers = 0;
        String largest = "";
        for (int ind = 0; ind < scenes.size(); ind++) {
            FlowCompositor compositor = scenes.get(ind).getRenderTarget();
            if (compositor == null) {
                continue;
            }
            compositors++;
            layers += compositor.layerCount();
            compositor.accumulateMemory(bytes);
            compositor.countLayerKinds(kinds);
            String described = compositor.describeLargest();
            if (largest.isEmpty()) {
                largest = described;
            }
        }
        if (compositors == 0) {
            return;
        }
        long total = 0L;
        for (long value : bytes) {
            total += value;
        }
        LOG.info("Flow GPU memory: {} compositors, {} layers ({} / {} / {} / {}, {} capped), layers {} MiB"
                        + " (root {}, other {}, promoted {}, segments {}, groups {}, backdrop {}), largest {}, pool {} MiB,"
                        + " mask atlas {}/{} MiB in {} pages, {} images of {} px, {} text masks, image cache {} MiB, shape buffer {} KiB",
                compositors, layers, kinds[FlowCompositor.SLOT_0], kinds[FlowCompositor.SLOT_1], kinds[FlowCompositor.SLOT_2],
                kinds[FlowCompositor.SLOT_3], kinds[FlowCompositor.SLOT_4], total / MIB,
                bytes[FlowCompositor.SLOT_0] / MIB, bytes[FlowCompositor.SLOT_1] / MIB, bytes[FlowCompositor.SLOT_2] / MIB,
                bytes[FlowCompositor.SLOT_3] / MIB, bytes[FlowCompositor.SLOT_4] / MIB, bytes[FlowCompositor.SLOT_5] / MIB,
                largest.isEmpty() ? "none" : largest, FlowLayer.getPooledBytes() / MIB,
                MaskAtlas.getUsedBytes() / MIB, MaskAtlas.getTotalCapacityBytes() / MIB, MaskAtlas.countPages(),
                GpuImage.getTextureCount(), GpuImage.getTotalPixels(), TextRasterCache.cacheSize(),
                TextureCache.getTotalBytes() / MIB, FlowShapeBuffer.getByteSize() / 1024L);
    }
}
