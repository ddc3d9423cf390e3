/*
 * Serves cosmetic thumbnails as BMP images over a GET endpoint: handleRequest turns each request
 * into a GenerationRequest, and enqueue checks it and adds it to a concurrent queue. Each frame,
 * bind tunes how many requests may start from the last frame time, then drains the queue in order
 * through processRequest. A request either finishes (failed, or its render pass queued) and is
 * removed, or waits and blocks the rest of the queue until a later frame. The render pass later
 * calls writeBitmapResponse, which writes the BMP headers into the front of the read-back buffer
 * and hands it to the request's callback. Requests hold a use handle on their atlas until closed.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ThumbnailGenerator implements RenderFeature {
    public static final String THUMBNAIL_PATH = "/ingame-store/thumbnail/";

    /**
     * A 14-byte BMP file header plus a 108-byte V4 info header, 122 bytes in total, reserved at
     * the start of the pixel buffer.
     */
    public static final int HEADER_SIZE = 14 + 108;

    private static final int MIN_PER_FRAME = 1;
    private static final int MAX_PARALLELISM = 8;
    /**
     * 33,000,000 ns is 33 ms; a frame longer than that shrinks the per-frame budget.
     */
    private static final long SLOW_FRAME_NANOS = 33_000_000L;
    private static final float DECREASE_STEP = 0.5f;
    private static final float INCREASE_STEP = 0.1f;

    private static final long REQUEST_TIMEOUT_MS = 30_000L;

    /**
     * Half the processors, clamped to 1..8. With 8 processors this is min(8, max(1, 4)) = 4; with
     * 2 or fewer it is 1.
     */
    public static final int MAX_PER_FRAME = Math.min(MAX_PARALLELISM, Math.max(MIN_PER_FRAME, Runtime.getRuntime().availableProcessors() / 2));

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ThumbnailGenerator");

    private final CosmeticsHandler cosmetics;
    private final TextureManager textureManager;
    private final CosmeticLayerRenderer previewPlayerBatcher;
    private final CosmeticThumbnailRenderer thumbnailPassPipeline;

    /**
     * Concurrent because enqueue runs from the endpoint handler while bind drains the queue during
     * rendering.
     */
    private final Queue<GenerationRequest> pendingRequests;

    /**
     * Stays true for one more bind after the last request is processed, so the early return in
     * bind happens a frame later.
     */
    private boolean hasPendingWork;

    /**
     * Kept as a float so it can move in fractional steps; only its whole part is used as the limit
     * each frame.
     */
    private float budgetPerFrame;
    private long lastFrameNanos;

    @Inject
    ThumbnailGenerator(CosmeticsHandler cosmeticsHandler, TextureManager cosmeticsTextureManager, CosmeticLayerRenderer previewPlayerBatcher, CosmeticThumbnailRenderer thumbnailPassPipeline, FrameExecutor executor) {
        this.textureManager = cosmeticsTextureManager;
        this.cosmetics = cosmeticsHandler;
        this.previewPlayerBatcher = previewPlayerBatcher;
        this.thumbnailPassPipeline = thumbnailPassPipeline;

        this.pendingRequests = new ConcurrentLinkedQueue<>();
        
        this.budgetPerFrame = MAX_PER_FRAME;
        this.lastFrameNanos = System.nanoTime();

        // The path variable cosmeticSlug is what enqueue later reads from the request context.
        EndpointRegistry2.getInstance().register(HttpMethod2.GET, THUMBNAIL_PATH + "{cosmeticSlug}", this::handleRequest);
        executor.getPassRegistry().register(this);
    }

    @Override
    public void close() {
        // Fails every queued request and releases its atlas handle, so no caller is left waiting
        // once the feature closes.
        GenerationRequest request;
        while ((request = pendingRequests.poll()) != null) {
            request.callback.onFailure("ThumbnailGenerator is shutting down");
            request.close();
        }
    }

    @Override
    public String getName() {
        return "Thumbnails";
    }

    @Override
    public void initialize() {
    }

    @Override
    public void bind(RenderQueue2 queue, ResourceLoader resourcePool) {
        // Timing is updated on every bind, even when there is no work, so the next frame time
        // measures only one frame.
        long currentTime = System.nanoTime();
        long frameTime = currentTime - this.lastFrameNanos;
        this.lastFrameNanos = currentTime;

        // Shrink the per-frame budget on slow frames, grow it back while work is queued
        if (frameTime > SLOW_FRAME_NANOS) {
            // Example from a budget of 4: one slow frame gives 3.5, which limits that frame to 3
            // requests; about five fast frames with queued work are needed to get back to 4.
            this.budgetPerFrame = Math.max(MIN_PER_FRAME, this.budgetPerFrame - DECREASE_STEP);
        } else if (!this.pendingRequests.isEmpty()) {
            this.budgetPerFrame = Math.min(MAX_PER_FRAME, this.budgetPerFrame + INCREASE_STEP);
        }

        if (this.pendingRequests.isEmpty() && !this.hasPendingWork) {
            return;
        }

        int maxThisFrame = (int) this.budgetPerFrame;
        int processedCount;

        // Peek then poll: a request leaves the queue only after processRequest returns true. A
        // false result means it is not ready, and the loop stops so queue order is kept.
        for (processedCount = 0; processedCount < maxThisFrame && !this.pendingRequests.isEmpty(); ++processedCount) {
            GenerationRequest generationRequest = this.pendingRequests.peek();
            if (generationRequest == null || !this.processRequest(queue, generationRequest)) {
                break;
            }
            this.pendingRequests.poll();
            // Closing releases the atlas use handle as soon as the request is done with or its
            // pass has been queued.
            generationRequest.close();
        }

        this.hasPendingWork = processedCount > 0 || !this.pendingRequests.isEmpty();
    }

    /**
     * Checks run before anything is queued: unknown slug, missing atlas sprite file, bad width or
     * height. Each failure answers the callback at once. A non-null infoOverride is changed in
     * place by the scale, autoFit and padding parameters.
     */
    void enqueue(Preferences context, ResultCallback callback, RenderSettings infoOverride) {
        String cosmeticSlug = context.lookup("cosmeticSlug");
        Cosmetic cosmetic = this.cosmetics.getCosmetic(cosmeticSlug);

        if (cosmetic == null) {
            LOGGER.error("{} is not a known cosmetic", cosmeticSlug);
            callback.onFailure("[Wish::ThumbnailGenerator] " + cosmeticSlug + " is not a known cosmetic");
            return;
        }

        RenderSettings thumbnailInfo = infoOverride != null ? infoOverride : createThumbnailInfo(cosmetic);

        if (this.textureManager.findSpriteFile(thumbnailInfo.extra) == null) {
            // This case uses reportError rather than onFailure, and no request exists yet, so
            // there is nothing to close.
            callback.reportError("[Wish::ThumbnailGenerator] Cosmetic atlas doesn't exist: " + thumbnailInfo.extra.getSlug());
            return;
        }

        // The atlas may be null or empty here; processRequest tries again to get it before
        // rendering.
        LockedLifetime<AnimationAtlas> atlas = this.getOrCreateAtlas(thumbnailInfo);
        GenerationRequest request = new GenerationRequest(thumbnailInfo, callback, atlas);

        try {
            // Integer.parseInt throws NumberFormatException on a missing (null) value, so a
            // missing width or height ends up in the same failure reply as a malformed one.
            request.width = Integer.parseInt(context.resolveAlias("width"));
            request.height = Integer.parseInt(context.resolveAlias("height"));
            if (context.resolveAlias("scale") != null) {
                thumbnailInfo.multiplier = Float.parseFloat(context.resolveAlias("scale"));
            }
            if (context.resolveAlias("autoFit") != null) {
                thumbnailInfo.active = Boolean.parseBoolean(context.resolveAlias("autoFit"));
            }
            if (context.resolveAlias("padding") != null) {
                thumbnailInfo.amount = Float.parseFloat(context.resolveAlias("padding"));
            }
        } catch (NumberFormatException exception) {
            callback.onFailure("[Wish::ThumbnailGenerator] Incorrect query param");
            request.close();
            return;
        }

        // Runs after parsing, so zero, negative or oversized sizes get the same reply as
        // unparseable ones.
        if (!isValidBitmapSize(request.width, request.height)) {
            callback.onFailure("[Wish::ThumbnailGenerator] Incorrect query param");
            request.close();
            return;
        }

        this.pendingRequests.add(request);
    }

    private void handleRequest(Preferences context, ResultCallback callback) {
        this.enqueue(context, callback, null);
    }

    /**
     * The long multiply keeps the size check from overflowing. Example: 1024×1024 needs 4,194,304
     * + 122 bytes and passes; 32768×32768 needs 4,294,967,296 bytes plus the header, which exceeds
     * Integer.MAX_VALUE and is rejected.
     */
    private static boolean isValidBitmapSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // The 32-bit BMP file size field must be able to hold header plus RGBA pixel data
        return (long) width * (long) height * 4L + HEADER_SIZE <= Integer.MAX_VALUE;
    }

    /**
     * Returns true when the request is finished with (failed or its pass queued) and false when it
     * should be retried on a later frame. Final failures are checked first, so a timed-out or
     * failed request is dropped rather than retried forever.
     */
    private boolean processRequest(RenderQueue2 queue, GenerationRequest request) {
        if (request.info.extra == null) {
            request.callback.onFailure("Thumbnail info does not contain a cosmetic");
            LOGGER.error("Thumbnail info does not contain a cosmetic");
            return true;
        }

        // Timeout counts from construction, 30 s, including time spent waiting in the queue for
        // skin, atlas or slot.
        if (request.isTimedOut()) {
            request.callback.reportError("Thumbnail generation timed out");
            LOGGER.warn("Thumbnail request for {} timed out", request.info.extra.getSlug());
            return true;
        }

        if (this.textureManager.hasFailed(request.info.extra)) {
            request.callback.onFailure("Cosmetic atlas failed to build: " + request.info.extra.getSlug());
            LOGGER.error("Cosmetic {} is blacklisted, cannot generate thumbnail", request.info.extra.getSlug());
            return true;
        }

        boolean isPlayerSkinReady = this.previewPlayerBatcher.shouldRender(request.info.profile);
        if (!isPlayerSkinReady) {
            return false;
        }

        // An atlas that was missing or empty at enqueue time is fetched again here; if it is still
        // unavailable the request waits.
        if (!request.hasAtlas()) {
            LockedLifetime<AnimationAtlas> atlas = this.getOrCreateAtlas(request.info);
            if (atlas == null || !request.setAtlas(atlas)) {
                return false;
            }
        }

        AnimationAtlas atlas;
        // The guard is held only while reading the atlas reference; the request's use handle is
        // what keeps it alive afterwards.
        try (LockedLifetime.LockGuard ignored = request.atlas.acquireGuard()) {
            atlas = request.atlas.get();
        }

        if (atlas == null) {
            request.callback.reportError("Atlas became unavailable: " + request.info.extra.getSlug());
            LOGGER.error("Atlas for {} became null after being set", request.info.extra.getSlug());
            return true;
        }

        // A negative index means no thumbnail slot is free this frame, so the request waits in the
        // queue.
        int slotIndex = this.thumbnailPassPipeline.findFreeSlot();
        
        if (slotIndex < 0) {
            return false;
        }

        // The target must allow transfer as a source so its pixels can be read back into the
        // buffer given to writeBitmapResponse.
        TextureDesc output = TextureDesc.renderTarget(request.width, request.height, TextureFormat2.RGBA8_UNORM)
                .withUsage(TextureUsage.TRANSFER_SRC)
                .build();

        // The lambda ties the read-back to this request's width, height and callback; the pass
        // calls it with the pixel buffer and a close action.
        CosmeticThumbnailRenderer.ThumbnailData data = new CosmeticThumbnailRenderer.ThumbnailData(
            request,
            output,
            (buffer, callback) -> this.writeBitmapResponse(request, buffer, callback),
            slotIndex
        );

        queue.enqueue(
                RenderPhase.GUI_START,
                this.thumbnailPassPipeline,
                data,
            -1000
        );

        return true;
    }

    @Nullable
    private LockedLifetime<AnimationAtlas> getOrCreateAtlas(RenderSettings thumbnailInfo) {
        // The atlas key combines the cosmetic with a frame selection built from the settings'
        // count.
        CosmeticPlacement descriptor = new CosmeticPlacement(thumbnailInfo.extra, new FrameSelection(thumbnailInfo.count));
        return this.textureManager.getAtlas(descriptor);
    }

    /**
     * Expects a buffer whose first HEADER_SIZE bytes are free for headers and whose capacity is
     * the whole file size. Rewinding first makes the headers overwrite those front bytes;
     * rewinding again afterwards lets the stream read the file from byte 0.
     */
    private void writeBitmapResponse(GenerationRequest request, ByteBuffer rawTextureData, Runnable closeCallback) {
        rawTextureData.rewind();

        // 14-byte file header followed by a 108-byte V4 info header; pixel data starts at HEADER_SIZE
        rawTextureData.put((byte) 'B');
        rawTextureData.put((byte) 'M');
        // The file size is taken from the buffer capacity, so the buffer must be exactly headers
        // plus pixels.
        rawTextureData.putInt(rawTextureData.capacity());
        rawTextureData.putInt(0);
        rawTextureData.putInt(HEADER_SIZE);
        // The V4 header follows in BMP order: its size, width, height, plane count, bit count,
        // compression, image size, two resolutions, two colour counts, four channel masks, colour
        // space type, nine endpoint ints and three gamma ints.
        rawTextureData.putInt(108);
        rawTextureData.putInt(request.width);
        rawTextureData.putInt(request.height);
        rawTextureData.putShort((short) 1);
        rawTextureData.putShort((short) 32);
        rawTextureData.putInt(3);
        // Image size is the capacity minus the 122 header bytes, i.e. width × height × 4 for
        // 32-bit pixels.
        rawTextureData.putInt(rawTextureData.capacity() - HEADER_SIZE);
        rawTextureData.putInt(0);
        rawTextureData.putInt(0);
        rawTextureData.putInt(0);
        rawTextureData.putInt(0);
        // One mask per 8-bit channel, shifting 255 by 0, 8, 16 and 24 bits.
        rawTextureData.putInt(255);
        rawTextureData.putInt(255 << 8);
        rawTextureData.putInt(255 << 16);
        rawTextureData.putInt(255 << 24);
        rawTextureData.putInt(1934772034);
        for (int ind = 0; ind < 9; ind++) {
            rawTextureData.putInt(0);
        }
        rawTextureData.putInt(0);
        rawTextureData.putInt(0);
        rawTextureData.putInt(0);

        rawTextureData.rewind();

        Resource response = new ResponseBuffer();
        response.setStatusCode(200);
        response.loadFrom(ContentType.IMAGE_BMP);
        // The close action passed in goes to the stream, so whatever it frees is handled when the
        // response stream is closed.
        response.loadStream(new ByteBufferInputStream(rawTextureData, closeCallback));
        request.callback.onResult(response);
    }

    /**
     * Without thumbnail JSON the icon-type preset is used as is. With JSON, a named preset is
     * chosen when presetName is set (otherwise the type preset), the JSON is applied on top, and a
     * named background replaces the anchor only when that name resolves.
     */
    static RenderSettings createThumbnailInfo(Cosmetic cosmetic) {
        RenderSettings result = null;
        PortraitRenderOptions thumbnailJson = cosmetic.getThumbnail();
        if (thumbnailJson == null) {
            result = ThumbnailPresets.presetByType(cosmetic.getIcon());
            result.extra = cosmetic;
            return result;
        } else if (thumbnailJson.presetName != null) {
            result = ThumbnailPresets.presetByName(thumbnailJson.presetName);
        } else {
            result = ThumbnailPresets.presetByType(cosmetic.getIcon());
        }

        result.applyJson(thumbnailJson);
        result.extra = cosmetic;

        ColoredSprite background = ThumbnailPresets.backgroundByName(thumbnailJson.backgroundPresetName);

        result.anchor = background != null ? background : result.anchor;

        return result;
    }

    /**
     * One queued thumbnail job. It owns a use handle on its atlas from construction or setAtlas
     * until close.
     */
    public static class GenerationRequest implements AutoCloseable {
        public RenderSettings info;
        public int width;
        public int height;
        @Nullable
        public LockedLifetime<AnimationAtlas> atlas;
        public ResultCallback callback;
        /** Use handle on the atlas; released in {@link #close()}. */
        ManagedResource.ResourceUse<AnimationAtlas> atlasHandle;
        private final long createdAt;

        public GenerationRequest(RenderSettings info, ResultCallback handlerCallback, @Nullable LockedLifetime<AnimationAtlas> atlas) {
            this.info = info;
            this.callback = handlerCallback;
            this.atlas = atlas;
            this.createdAt = System.currentTimeMillis();
            // A use is acquired only for a non-empty atlas; otherwise atlasHandle stays null until
            // setAtlas succeeds.
            if (atlas != null && !atlas.isEmpty()) {
                this.atlasHandle = atlas.acquireUse();
            }
        }

        public boolean isTimedOut() {
            return System.currentTimeMillis() - this.createdAt > REQUEST_TIMEOUT_MS;
        }

        /**
         * Rejects null or empty atlases without changing the request, so processRequest keeps
         * retrying.
         */
        public boolean setAtlas(LockedLifetime<AnimationAtlas> atlas) {
            if (atlas == null || atlas.isEmpty()) {
                return false;
            }
            this.atlas = atlas;
            this.atlasHandle = atlas.acquireUse();
            return true;
        }

        public boolean hasAtlas() {
            return this.atlas != null && !this.atlas.isEmpty();
        }

        @Override
        public void close() {
            // Nulling the handle after closing makes a second close do nothing; this matters
            // because a request can be closed in bind, in enqueue or in the shutdown drain.
            if (this.atlasHandle != null) {
                this.atlasHandle.close();
                this.atlasHandle = null;
            }
        }
    }
    
    /**
     * Public static wrappers that give outside code access to the package-private enqueue and
     * createThumbnailInfo.
     */
    public static class ThumbnailGeneratorHelper {
        
        public static void enqueue(ThumbnailGenerator generator, Preferences context, ResultCallback callback, RenderSettings infoOverride) {
            generator.enqueue(context, callback, infoOverride);
        }
        
        public static RenderSettings createThumbnailInfo(Cosmetic cosmetic) {
            return ThumbnailGenerator.createThumbnailInfo(cosmetic);
        }
    }
}
