/*
 * Copies single item images out of the GUI item atlas into CPU memory and delivers them as raw
 * RGBA bytes or as PNG bytes. Callers on any thread add requests to a concurrent queue. Each
 * frame, bind moves them into activeRequests and schedules renderTask at GUI_END. At GUI_START,
 * onEvent looks up every active item in the atlas. renderAtlas then declares one temporary target
 * per ready item and records a single compute pass that blits each sub-region and reads it back
 * asynchronously. Requests that are not ready stay active and are retried each frame until they
 * succeed, fail or pass the two-second timeout.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ItemReadback implements CacheHandler {

    private static final NamedPreconditions logger = Assertions.assertThat("ItemReadbackFeature");

    /**
     * Age limit measured from ReadbackRequest.startNanos; renderAtlas fails any request older than
     * this with a timeout error.
     */
    private static final long timeoutNanos = 2_000_000_000L; // 2 seconds

    /**
     * Concurrent because the request methods may run on any thread; only bind drains it.
     */
    private final ConcurrentLinkedQueue<ReadbackRequest> pendingRequests = new ConcurrentLinkedQueue<>();
    /**
     * Plain list that is read and changed only by the frame hooks and the pass they record, never
     * by the request methods.
     */
    private final java.util.ArrayList<ReadbackRequest> activeRequests = new java.util.ArrayList<>();

    /**
     * One task instance is reused for every frame's GUI_END schedule.
     */
    private final RenderTask renderTask = new RenderTask();

    @Inject
    public ItemReadback(FrameExecutor frameExecutor) {
        // Registers with the frame executor's command recorder so the CacheHandler hooks below
        // take part in frame recording.
        frameExecutor.getCommandRecorder().register(this);
    }

    /**
     * Bad input is logged and reported through errorCallback when one is given, never thrown. The
     * ByteBuffer handed to callback is freed as soon as the callback returns, so it must not be
     * kept.
     */
    public void requestBuffer(class_1799 item, Consumer<ByteBuffer> callback, @Nullable Consumer<Exception> errorCallback) {
        if (item == null || item.method_7960()) {
            logger.log("item must not be null or empty");
            if (errorCallback != null) errorCallback.accept(new IllegalArgumentException("item must not be null or empty"));
            return;
        }
        if (callback == null) {
            logger.log("callback must not be null");
            if (errorCallback != null) errorCallback.accept(new IllegalArgumentException("callback must not be null"));
            return;
        }

        // Only bufferCallback is set, so completeReadback takes the raw-bytes branch.
        pendingRequests.add(new ReadbackRequest(item.method_7972(), callback, null, errorCallback));
    }

    /**
     * Same checks as requestBuffer, but the pixels are encoded to PNG by toPng before callback
     * runs.
     */
    public void requestPng(class_1799 item, Consumer<byte[]> callback, @Nullable Consumer<Exception> errorCallback) {
        if (item == null || item.method_7960()) {
            logger.log("item must not be null or empty");
            if (errorCallback != null) errorCallback.accept(new IllegalArgumentException("item must not be null or empty"));
            return;
        }
        if (callback == null) {
            logger.log("callback must not be null");
            if (errorCallback != null) errorCallback.accept(new IllegalArgumentException("callback must not be null"));
            return;
        }

        pendingRequests.add(new ReadbackRequest(item.method_7972(), null, callback, errorCallback));
    }

    @Override public String name() { return "ItemReadback"; }

    @Override public void update2() { }

    @Override
    public void bind(PassScheduler scheduler, ResourceHandleFactory handles) {
        // Drain pending requests into active list
        ReadbackRequest req;
        while ((req = pendingRequests.poll()) != null) {
            activeRequests.add(req);
        }

        // With nothing active, no pass is scheduled and the frame costs nothing.
        if (activeRequests.isEmpty()) return;

        // Schedule a self-contained RenderPass at GUI_END that:
        // 1. Reads the item atlas (accesses the Texture at frame time via getTexture())
        // 2. Imports it into the RDG
        // 3. Creates per-item color targets
        // 4. Adds one compute pass that blits per-item then reads back all
        scheduler.schedule(RenderPhase.GUI_END, renderTask, 0);
    }

    @Override
    public void onEvent(RenderPhase phase, RenderStageContext ctx) {
        if (phase != RenderPhase.GUI_START || activeRequests.isEmpty()) return;

        AtlasResult itemAtlas = getItemAtlas();
        if (itemAtlas == null) return;

        // Ensure all active requests are in the atlas
        for (ReadbackRequest req : activeRequests) {
            // The returned handle is discarded; the lookup is made so the item already has an
            // atlas entry when renderAtlas queries it at GUI_END.
            itemAtlas.getItemHandle(req.item);
        }
    }

    @Override
    public void close() {
        // Dropped requests get no error callback.
        pendingRequests.clear();
        activeRequests.clear();
    }

    // -------------------------------------------------------------------------
    // Per-frame render task
    // -------------------------------------------------------------------------

    class RenderTask extends RenderPass<Void> {
        @Override
        public void render(RenderGraphView graph, Void data) {
            renderAtlas(graph);
        }
    }

    /**
     * Picks the requests to read this frame. Timed-out ones and ones whose handle has no texture
     * are failed and removed. Zero-sized ones are skipped for a later frame. Ones on a different
     * atlas texture than the first usable request are deferred. For example, with three active
     * requests where B has width 0, A and C are read and B waits.
     */
    void renderAtlas(RenderGraphView graph) {
        AtlasResult itemAtlas = getItemAtlas();
        if (itemAtlas == null) {
            // Every active request fails, because nothing here can be retried without an atlas.
            failAll(new IllegalStateException("ItemAtlas not available"));
            return;
        }

        // Get atlas texture at frame time — before any import
        Texture atlasTex = null;
        // Insertion order follows activeRequests, so blits and readbacks run in request order.
        Map<ReadbackRequest, AtlasSlot> readbacks = new LinkedHashMap<>();

        long now = System.nanoTime();
        Iterator<ReadbackRequest> it = activeRequests.iterator();
        while (it.hasNext()) {
            ReadbackRequest req = it.next();
            // For example, a request made 2.5 s ago gives 2.5e9 > 2e9 and fails here.
            if (now - req.startNanos > timeoutNanos) {
                if (req.errorCallback != null) req.errorCallback.accept(new RuntimeException("Timeout waiting for item atlas render"));
                it.remove();
                continue;
            }

            RdgItemHandle handle = itemAtlas.getItemHandle(req.item);
            int w = handle.getWidth(), h = handle.getHeight();
            if (w <= 0 || h <= 0) continue; // not ready yet — retry next frame

            @Nullable Texture t = handle.getTexture();
            if (t == null) {
                logger.log("handle returned null texture");
                if (req.errorCallback != null) req.errorCallback.accept(new RuntimeException("Atlas texture unavailable"));
                it.remove();
                continue;
            }
            // The first usable handle fixes which atlas texture this frame's pass imports.
            if (atlasTex == null) {
                atlasTex = t;
            } else if (t != atlasTex) {
                continue; // defer to next frame for same-atlas consistency
            }

            // Each item gets its own RGBA8 target of exactly its atlas size, so the readback
            // covers only that item.
            RhiTextureDesc texDesc = RhiTextureDesc.texture2D(w, h, InternalFormat.RGBA8).build();
            AtlasSlot slot = new AtlasSlot(w, h);
            slot.texture = graph.declareTexture("ItemReadback/Temp", texDesc);
            readbacks.put(req, slot);
        }

        if (readbacks.isEmpty()) return;

        TextureHandle hAtlas = graph.importTexture("ItemAtlas", atlasTex);
        // Needed by readBackItems to flip atlas rows into texture coordinates.
        int atlasH = atlasTex.getHeight();

        // Single compute pass: blit per-item, then read back all
        try (PassBuilder pb = graph.addComputePass("ItemReadback")) {
            // Declaring every read lets the graph order this pass after whatever writes the atlas
            // and the temporary targets.
            pb.read(hAtlas);
            for (AtlasSlot r : readbacks.values()) {
                pb.read(r.texture);
            }
            // The lambda runs later when the pass executes, capturing this frame's readbacks map.
            pb.execute(enc -> readBackItems(enc, itemAtlas, hAtlas, atlasH, readbacks));
        }
    }

    /**
     * Blits each item's atlas region into its slot, then starts an asynchronous pixel read into a
     * freshly allocated native buffer. Handled requests are removed from activeRequests whether
     * setup succeeded or threw; unready ones stay for a later frame.
     */
    private void readBackItems(DrawCommandEncoder encoder, AtlasResult itemAtlas,
                               TextureHandle hAtlas, int atlasH,
                               Map<ReadbackRequest, AtlasSlot> readbacks) {
        for (Map.Entry<ReadbackRequest, AtlasSlot> e : readbacks.entrySet()) {
            ReadbackRequest req = e.getKey();
            AtlasSlot slot = e.getValue();
            RdgItemHandle handle = itemAtlas.getItemHandle(req.item);
            // A request that is still not ready keeps its place in activeRequests and is tried
            // again next frame.
            if (!handle.isReady()) continue;

            // Four bytes per RGBA8 pixel; a 16×16 item needs 1024 bytes.
            NativeBuffer nativeBuf = NativeBuffer.allocateBytes(slot.width * slot.height * 4);
            try {
                // Blit atlas sub-region to per-item target
                int srcX = handle.getFrameColumn();
                // Flips the row offset; with atlasH 512, frame row 32 and height 16, srcY is 512 −
                // 32 − 16 = 464.
                int srcY = atlasH - handle.getFrameRow() - slot.height;
                encoder.blitTexture(new TextureBlit(
                        hAtlas, TextureRegion.regionFromSize(srcX, srcY, slot.width, slot.height),
                        slot.texture, TextureRegion.fullRegion(), TextureFilter.NEAREST));

                ByteBuffer buf = nativeBuf.byteBuffer();
                // Ownership of nativeBuf passes to completeReadback, which closes it after the
                // callback.
                encoder.readTexturePixels(new PassPayload(slot.texture, buf, PixelFormat2.RGBA, PixelType.UNSIGNED_BYTE))
                        .whenComplete((result, throwable) -> completeReadback(req, result, throwable, nativeBuf, slot.width, slot.height));
            } catch (Exception ex) {
                // When setup throws before the completion is attached, the buffer is freed here
                // instead.
                nativeBuf.close();
                if (req.errorCallback != null) req.errorCallback.accept(ex);
            }

            activeRequests.remove(req);
        }
    }

    /**
     * Size and temporary graph target for one request within one frame.
     */
    static class AtlasSlot {
        final int width, height;
        TextureHandle texture; // per-item target
        AtlasSlot(int w, int h) { width = w; height = h; }
    }

    /**
     * Exactly one outcome per request: an error takes precedence, then the raw-buffer callback,
     * then the PNG callback. Only one of the two success callbacks is ever set by the request
     * methods.
     */
    private void completeReadback(ReadbackRequest req, ByteBuffer result, Throwable throwable,
            NativeBuffer nativeBuf, int w, int h) {
        try {
            if (throwable != null) {
                // Non-Exception throwables are wrapped so they fit the Consumer<Exception> type.
                if (req.errorCallback != null) req.errorCallback.accept(throwable instanceof Exception ? (Exception) throwable : new RuntimeException(throwable));
            } else if (req.bufferCallback != null) {
                req.bufferCallback.accept(result);
            } else if (req.pngCallback != null) {
                try {
                    byte[] png = toPng(result, w, h);
                    req.pngCallback.accept(png);
                } catch (IOException e) {
                    if (req.errorCallback != null) req.errorCallback.accept(e);
                }
            }
        } finally {
            // Close nativeBuf AFTER the consumer has processed the ByteBuffer.
            // Consumer must not hold references to the ByteBuffer after returning.
            nativeBuf.close();
        }
    }

    /**
     * Notifies every active request of the same exception and empties the list.
     */
    private void failAll(Exception ex) {
        for (ReadbackRequest req : activeRequests) {
            if (req.errorCallback != null) req.errorCallback.accept(ex);
        }
        activeRequests.clear();
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    @Nullable
    private static AtlasResult getItemAtlas() {
        // Returns null when the batcher is not available; both callers treat null as "atlas
        // missing".
        GuiBatcher batcher = GuiceServices.getInstance(GuiBatcher.class);
        if (batcher == null) return null;
        return batcher.getTextBatcher().getAtlas();
    }

    /**
     * Converts tightly packed RGBA8 rows, stored bottom row first, into a top-down ARGB image and
     * encodes it as PNG.
     */
    private static byte[] toPng(ByteBuffer pixels, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            // Reverses the row order; with h = 16, image row 0 reads buffer row 15.
            int gy = h - 1 - y;
            for (int x = 0; x < w; x++) {
                // For example, w = 16, gy = 15, x = 2 gives byte offset (15·16 + 2)·4 = 968.
                int i = (gy * w + x) * 4;
                int a = pixels.get(i + 3) & 0xFF, r = pixels.get(i) & 0xFF,
                    g = pixels.get(i + 1) & 0xFF, b = pixels.get(i + 2) & 0xFF;
                // Repacks the RGBA bytes into the ARGB int layout that BufferedImage.setRGB
                // expects.
                img.setRGB(x, y, (a << 24) | (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(img, "PNG", baos);
        return baos.toByteArray();
    }

    /**
     * Immutable request record; exactly one of bufferCallback and pngCallback is non-null.
     */
    static class ReadbackRequest {
        final net.minecraft.class_1799 item;
        final @Nullable Consumer<ByteBuffer> bufferCallback;
        final @Nullable Consumer<byte[]> pngCallback;
        final @Nullable Consumer<Exception> errorCallback;
        final long startNanos;

        ReadbackRequest(net.minecraft.class_1799 item,
                        @Nullable Consumer<ByteBuffer> bufferCallback,
                        @Nullable Consumer<byte[]> pngCallback,
                        @Nullable Consumer<Exception> errorCallback) {
            this.item = item;
            this.bufferCallback = bufferCallback;
            this.pngCallback = pngCallback;
            this.errorCallback = errorCallback;
            // Taken when the request is created, so queue time counts toward the timeout.
            this.startNanos = System.nanoTime();
        }
    }
}
