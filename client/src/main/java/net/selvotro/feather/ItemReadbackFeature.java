/*
 * Renders item icons through the GUI item atlas and returns their pixels to callers as raw RGBA
 * bytes or as PNG data. The request methods validate their input and add to a concurrent queue.
 * bind() moves those requests into a render-side list and schedules a GUI_END pass, and
 * onPhaseContext() asks the atlas for each icon at GUI_START. renderAtlas() then builds one pass
 * that blits each ready icon into its own temporary texture and reads it back asynchronously.
 * Requests that cannot be drawn yet stay listed for later frames until they succeed, fail or time
 * out.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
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
public class ItemReadbackFeature implements RenderFeature {
    private static final FeatherAssert logger = Assertions.forName("ItemReadbackFeature");
    /**
     * This is two seconds. renderAtlas() compares each request's age against the same literal, so
     * a request made 2.1 s before the pass fails with a timeout.
     */
    private static final long TIMEOUT_NANOS = 2_000_000_000L;

    /**
     * The request methods fill this queue and bind() drains it. Because it is a concurrent queue,
     * it accepts adds from threads other than the one draining it.
     */
    private final ConcurrentLinkedQueue<ReadbackRequest> pendingRequests;
    /**
     * Holds the requests waiting on the atlas. An entry leaves on timeout, on a null texture, on a
     * missing atlas, on close(), or once copyItems() has issued or failed its copy.
     */
    private final ArrayList<ReadbackRequest> readyRequests;
    private final ItemAtlasTask atlasTask;

    @Inject
    public ItemReadbackFeature(FrameExecutor executor) {
        this.pendingRequests = new ConcurrentLinkedQueue();
        this.readyRequests = new ArrayList();
        this.atlasTask = new ItemAtlasTask();
        executor.getPassRegistry().register(this);
    }

    /**
     * A null or empty item, or a null callback, is only logged and passed to errorCallback when
     * one is given, and nothing is queued. handleReadback() closes the native buffer the pixels
     * were read into as soon as the callback returns.
     */
    public void requestRawPixels(class_1799 item, Consumer<ByteBuffer> callback, @Nullable Consumer<Exception> errorCallback) {
        if (item != null && !item.method_7960()) {
            if (callback == null) {
                logger.fail("callback must not be null");
                if (errorCallback != null) {
                    errorCallback.accept(new IllegalArgumentException("callback must not be null"));
                }
            } else {
                this.pendingRequests.add(new ReadbackRequest(item.method_7972(), callback, null, errorCallback));
            }
        } else {
            logger.fail("item must not be null or empty");
            if (errorCallback != null) {
                errorCallback.accept(new IllegalArgumentException("item must not be null or empty"));
            }
        }
    }

    /**
     * Runs the same checks as requestRawPixels(). toPng() encodes the image on the readback
     * completion path.
     */
    public void requestPng(class_1799 item, Consumer<byte[]> callback, @Nullable Consumer<Exception> errorCallback) {
        if (item != null && !item.method_7960()) {
            if (callback == null) {
                logger.fail("callback must not be null");
                if (errorCallback != null) {
                    errorCallback.accept(new IllegalArgumentException("callback must not be null"));
                }
            } else {
                this.pendingRequests.add(new ReadbackRequest(item.method_7972(), null, callback, errorCallback));
            }
        } else {
            logger.fail("item must not be null or empty");
            if (errorCallback != null) {
                errorCallback.accept(new IllegalArgumentException("item must not be null or empty"));
            }
        }
    }

    @Override
    public String getName() {
        return "ItemReadback";
    }

    @Override
    public void initialize() {
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        ReadbackRequest req;
        while((req = this.pendingRequests.poll()) != null) {
            this.readyRequests.add(req);
        }

        if (!this.readyRequests.isEmpty()) {
            // The pass is scheduled only when something is waiting.
            queue.enqueue(RenderPhase.GUI_END, this.atlasTask, 0);
        }
    }

    @Override
    public boolean shouldRun(RenderPhase phase) {
        return phase == RenderPhase.GUI_START;
    }

    @Override
    public void onPhaseContext(RenderPhase phase, ComponentHolder2 context) {
        // At GUI_START every waiting item is requested from the atlas. With no atlas this step is
        // skipped, and renderAtlas() then fails all waiting requests.
        if (phase == RenderPhase.GUI_START && !this.readyRequests.isEmpty()) {
            ItemAtlas2 atlas = getItemAtlas();
            if (atlas == null) {
                return;
            }

            for(ReadbackRequest r : this.readyRequests) {
                atlas.requestIcon(r.item);
            }

        }
    }

    @Override
    public void close() {
        this.pendingRequests.clear();
        this.readyRequests.clear();
    }

    class ItemAtlasTask extends RenderPass2<Void> {
        @Override
        public void build(RenderGraphBuilder builder, Void data) {
            ItemReadbackFeature.this.renderAtlas(builder);
        }
    }

    /**
     * Collects the drawable requests into slots, then declares one pass that reads the atlas and
     * writes each slot's temporary texture, with copyItems() as its recorded work.
     */
    void renderAtlas(RenderGraphBuilder builder) {
        ItemAtlas2 atlas = getItemAtlas();
        if (atlas == null) {
            this.failPending(new IllegalStateException("ItemAtlas not available"));
        } else {
            RhiTexture atlasTexture = null;
            Map<ReadbackRequest, AtlasSlot> slots = new LinkedHashMap();
            long now = System.nanoTime();
            Iterator<ReadbackRequest> it = this.readyRequests.iterator();

            // The outer loop runs only once: the inner loop scans the list, and every path after
            // it returns.
            while(true) {
                while(it.hasNext()) {
                    ReadbackRequest req = it.next();
                    if (now - req.createdNanos > 2000000000L) {
                        if (req.errorCallback != null) {
                            req.errorCallback.accept(new RuntimeException("Timeout waiting for item atlas render"));
                        }

                        it.remove();
                    } else {
                        ItemRenderHandle handle = atlas.requestIcon(req.item);
                        // getFrameCount() and getCurrentFrame() serve as the icon's width and
                        // height here. While either one is zero or less, the request stays in the
                        // list for a later frame.
                        int w = handle.getFrameCount();
                        int h = handle.getCurrentFrame();
                        if (w > 0 && h > 0) {
                            RhiTexture tex = handle.getTexture();
                            if (tex == null) {
                                logger.fail("handle returned null texture");
                                if (req.errorCallback != null) {
                                    req.errorCallback.accept(new RuntimeException("Atlas texture unavailable"));
                                }

                                it.remove();
                            } else {
                                // Only icons on the first texture seen are batched, because the
                                // pass reads a single atlas texture. Icons on any other texture
                                // are skipped and stay listed.
                                if (atlasTexture == null) {
                                    atlasTexture = tex;
                                } else if (tex != atlasTexture) {
                                    continue;
                                }

                                // Each icon gets its own RGBA8 temporary texture of w by h, usable
                                // both as the copy destination and as the readback source.
                                TextureDesc desc = TextureDesc.texture2d(w, h, TextureFormat2.RGBA8_UNORM).withUsage(new TextureUsage[]{TextureUsage.TRANSFER_SRC, TextureUsage.TRANSFER_DST}).build();
                                ItemReadbackFeature.AtlasSlot slot = new ItemReadbackFeature.AtlasSlot(w, h);
                                slot.tempHandle = builder.load("ItemReadback/Temp", desc);
                                slots.put(req, slot);
                            }
                        }
                    }
                }

                if (slots.isEmpty()) {
                    return;
                }

                TextureHandle atlasHandle = builder.load("ItemAtlas", atlasTexture.getHandle());
                int atlasHeight = atlasTexture.getHeight();

                try (PassBuilder pass = builder.createPass("ItemReadback")) {
                    pass.onScreenChanged(atlasHandle);

                    for(AtlasSlot slot : slots.values()) {
                        pass.onScreenChanged(slot.tempHandle);
                    }

                    pass.onScreenEvent((cmdList) -> {
                        this.copyItems(cmdList, atlas, atlasHandle, atlasHeight, slots);
                    });
                }

                return;
            }
        }
    }

    /**
     * Runs as the pass's recorded work. A handle that is not ready yet is skipped and stays in
     * readyRequests. Every other request is removed once its copy is issued or its error is
     * reported.
     */
    private void copyItems(RenderBackend cmdList, ItemAtlas2 atlas, TextureHandle atlasHandle, int atlasHeight, Map<ReadbackRequest, AtlasSlot> slots) {
        for (Map.Entry<ReadbackRequest, AtlasSlot> entry : slots.entrySet()) {
            ReadbackRequest req = entry.getKey();
            AtlasSlot slot = entry.getValue();
            ItemRenderHandle handle = atlas.requestIcon(req.item);
            if (!handle.isReady()) {
                continue;
            }
            // Four bytes per RGBA8 pixel, so a 16x16 icon needs 1024 bytes.
            int bufferSize = slot.width * slot.height * 4;
            NativeBuffer nativeBuffer = NativeBuffer.allocateBytes(bufferSize);

            try {
                // getWidth() and getHeight() are used as the icon's x and y position inside the
                // atlas.
                int atlasX = handle.getWidth();
                int atlasY = handle.getHeight();
                // The atlas is stored bottom-up, so flip the row origin
                int glY = atlasHeight - atlasY - slot.height;
                // For atlasHeight 256, atlasY 32 and a height of 16, the source rectangle starts
                // at row 208.
                BlitRequest copyInfo = new BlitRequest(atlasHandle, ClipRegion.ofSize(atlasX, glY, slot.width, slot.height), slot.tempHandle, ClipRegion.getUnbounded(), FilterMode2.NEAREST);
                cmdList.setProgram(copyInfo);
                ByteBuffer readBuffer = nativeBuffer.asByteBuffer();
                ReadbackTextureInfo readInfo = new ReadbackTextureInfo(slot.tempHandle, readBuffer, TextureFormat2.RGBA8_UNORM);
                // On success handleReadback() closes the buffer, and if an exception is thrown
                // here the catch block closes it.
                cmdList.readPixelsAsync(readInfo).whenComplete((result, err) -> {
                    this.handleReadback(req, result, err, nativeBuffer, slot.width, slot.height);
                });
            } catch (Exception e) {
                nativeBuffer.close();
                if (req.errorCallback != null) {
                    req.errorCallback.accept(e);
                }
            }
            this.readyRequests.remove(req);
        }
    }

    /**
     * An error takes priority over data, and a Throwable that is not an Exception is wrapped in a
     * RuntimeException. The raw callback is checked before the PNG one, and a PNG encoding failure
     * goes to errorCallback. The finally block closes the buffer in every case.
     */
    private void handleReadback(ReadbackRequest req, ByteBuffer result, Throwable err, NativeBuffer nativeBuffer, int width, int height) {
        try {
            if (err != null) {
                if (req.errorCallback != null) {
                    req.errorCallback.accept(err instanceof Exception ? (Exception)err : new RuntimeException(err));
                }
            } else if (req.rawCallback != null) {
                req.rawCallback.accept(result);
            } else if (req.pngCallback != null) {
                try {
                    byte[] png = toPng(result, width, height);
                    req.pngCallback.accept(png);
                } catch (IOException e) {
                    if (req.errorCallback != null) {
                        req.errorCallback.accept(e);
                    }
                }
            }
        } finally {
            nativeBuffer.close();
        }
    }

    /**
     * Reports one shared cause to every waiting request, then empties the list so no request is
     * reported twice.
     */
    private void failPending(Exception cause) {
        for(ReadbackRequest req : this.readyRequests) {
            if (req.errorCallback != null) {
                req.errorCallback.accept(cause);
            }
        }

        this.readyRequests.clear();
    }

    /**
     * Returns null when no GuiBatchRenderer is registered, and callers treat that as the atlas
     * being unavailable.
     */
    @Nullable
    private static ItemAtlas2 getItemAtlas() {
        GuiBatchRenderer guiBatcher = ServiceLocator.getInstance(GuiBatchRenderer.class);
        if (guiBatcher == null) {
            return null;
        }

        return guiBatcher.getRectBatch().getAtlas();
    }

    private static byte[] toPng(ByteBuffer pixels, int width, int height) throws IOException {
        // Type 2 is BufferedImage.TYPE_INT_ARGB.
        BufferedImage image = new BufferedImage(width, height, 2);

        for(int y = 0; y < height; ++y) {
            // Rows are read bottom-up: with a height of 16, output row 0 comes from source row 15.
            int srcRow = height - 1 - y;

            for(int x = 0; x < width; ++x) {
                int i = (srcRow * width + x) * 4;
                int r = pixels.get(i) & 255;
                int g = pixels.get(i + 1) & 255;
                int b = pixels.get(i + 2) & 255;
                int a = pixels.get(i + 3) & 255;
                // Packs the bytes as ARGB, so RGBA (255, 0, 0, 128) becomes 0x80FF0000.
                image.setRGB(x, y, a << 24 | r << 16 | g << 8 | b);
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(image, "PNG", baos);
        return baos.toByteArray();
    }

    /**
     * renderAtlas() assigns tempHandle right after construction.
     */
    static class AtlasSlot {
        final int width;
        final int height;
        TextureHandle tempHandle;

        AtlasSlot(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The public request methods set exactly one of rawCallback and pngCallback. createdNanos
     * marks the start of the timeout.
     */
    static class ReadbackRequest {
        final class_1799 item;
        @Nullable
        final Consumer<ByteBuffer> rawCallback;
        @Nullable
        final Consumer<byte[]> pngCallback;
        @Nullable
        final Consumer<Exception> errorCallback;
        final long createdNanos;

        ReadbackRequest(class_1799 item, @Nullable Consumer<ByteBuffer> rawCallback, @Nullable Consumer<byte[]> pngCallback, @Nullable Consumer<Exception> errorCallback) {
            this.item = item;
            this.rawCallback = rawCallback;
            this.pngCallback = pngCallback;
            this.errorCallback = errorCallback;
            this.createdNanos = System.nanoTime();
        }
    }
}
