/*
 * Serves rendered cosmetic thumbnails as BMP images through a GET route whose last path segment is
 * the cosmetic slug. handleRequest resolves the cosmetic and its preset, loads the cosmetic's
 * atlas, reads width, height and optional scale, autoFit and padding from the query, and queues a
 * ThumbnailRequest. processQueue runs at the end of each tick and finishes at most one queued
 * request per tick; a render that can't proceed stays at the head and is retried on a later tick.
 * writeBitmap stamps a bitmap header over the start of the rendered buffer and streams it back.
 * The queue and the in-progress key set are concurrent collections shared by the route handler and
 * the tick callback.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ThumbnailGenerator {

    /**
     * Public and mutable; its value is read once, when the constructor registers the route.
     */
    public static String thumbnailPath = "/ingame-store/thumbnail/";

    /**
     * Equals the bytes writeBitmap puts before the pixels: a 14-byte file header (2 + 4 + 4 + 4)
     * plus the 108-byte info header that follows it.
     */
    public static final int V5_HEADER_SIZE = 122;
    public static final int BI_BITFIELDS = 3;

    private final CosmeticManager cosmeticManager;

    private final AtlasManager atlasManager;
    /**
     * Keys whose atlas is being loaded; loadAtlas adds a key to claim it and removes it when done.
     */
    private final Set<AtlasKey> inProgressKeys;
    private final Queue<ThumbnailRequest> requestQueue;
    /**
     * Read and written only in processQueue; it keeps that method running one extra tick after the
     * queue empties, then is reset to false.
     */
    private boolean rendering;

    /**
     * Pool of renderers built from RenderConfig.create(), with ThumbnailRenderer::close given for
     * disposal; tryRender borrows from it on each attempt.
     */
    private final ResourceCache<ThumbnailRenderer> rendererPool = ResourceCache.create(
            ProviderFactory.provide(ThumbnailRendererKey.class),
            "ThumbnailRenderer",
            null,
            120000L,
            () -> new ThumbnailRenderer(RenderConfig.create()),
            ThumbnailRenderer::close,
            null);

    @Inject
    ThumbnailGenerator(CosmeticManager cosmeticManager, AtlasManager atlasManager) {
        this.atlasManager = atlasManager;
        this.cosmeticManager = cosmeticManager;
        this.inProgressKeys = ConcurrentHashMap.newKeySet();
        this.requestQueue = new ConcurrentLinkedQueue<>();

        // Each tick end calls processQueue, so queued requests are drained one per tick from here
        // on.
        TickEvent.END.register(this::processQueue);

        // GET requests on the thumbnail path reach the two-argument handleRequest, which passes a
        // null preset.
        CosmeticRegistry.getInstance().addVariant(Profile.GET, thumbnailPath + "{cosmeticSlug}", this::handleRequest);
    }

    /**
     * A caller-supplied preset is used as is; otherwise one is built from the cosmetic. Either way
     * the query parameters below write into that same preset object. Each failure answers with a
     * text message and queues nothing.
     */
    void handleRequest(HttpRequest request, HttpResponse response, CosmeticPreset preset) {
        String slug = request.pathParam("cosmeticSlug");
        Cosmetic cosmetic = this.cosmeticManager.findCosmetic(slug);

        if (cosmetic == null) {
            DebugLogger.LOG.info("ThumbnailGenerator", "{} is not a known cosmetic", slug);
            response.sendText("[Feather::ThumbnailGenerator] " + slug + " is not a known cosmetic");
            return;
        }

        // From here on preset.cosmetic, not the looked-up cosmetic, decides which atlas is checked
        // and loaded.
        final CosmeticPreset thumbnailInfo = preset != null ? preset : buildThumbnailInfo(cosmetic);

        if (this.atlasManager.find(thumbnailInfo.cosmetic) == null) {
            response.sendText("[Feather::ThumbnailGenerator] Cosmetic atlas doesn't exist: "
                    + thumbnailInfo.cosmetic.getSlug());
            return;
        }

        ResourceCache<Atlas> atlas = this.loadAtlas(thumbnailInfo, response);
        if (atlas == null) {
            return;
        }

        // The constructor throws IllegalStateException if the atlas cache is empty, and this
        // method doesn't catch it.
        ThumbnailRequest thumbnailRequest = new ThumbnailRequest(thumbnailInfo, response, atlas);

        try {
            // A missing width or height makes parseInt see null, which throws
            // NumberFormatException and lands in the catch below.
            thumbnailRequest.width = Integer.parseInt(request.queryParam("width"));
            thumbnailRequest.height = Integer.parseInt(request.queryParam("height"));

            if (!isValidSize(thumbnailRequest.width, thumbnailRequest.height)) {
                // The request already holds an atlas lease, so each rejection after this point
                // closes it before replying.
                thumbnailRequest.close();
                response.sendText("[Feather::ThumbnailGenerator] Incorrect query param");
                return;
            }

            if (request.queryParam("scale") != null) {
                thumbnailInfo.scale = Float.parseFloat(request.queryParam("scale"));
            }

            // parseBoolean never throws; any value other than true, ignoring case, sets autoFit to
            // false.
            if (request.queryParam("autoFit") != null) {
                thumbnailInfo.autoFit = Boolean.parseBoolean(request.queryParam("autoFit"));
            }

            if (request.queryParam("padding") != null) {
                thumbnailInfo.padding = Float.parseFloat(request.queryParam("padding"));
            }
        } catch (NumberFormatException e) {
            thumbnailRequest.close();
            response.sendText("[Feather::ThumbnailGenerator] Incorrect query param");
            return;
        }

        requestQueue.add(thumbnailRequest);
    }

    private void handleRequest(HttpRequest request, HttpResponse response) {
        handleRequest(request, response, null);
    }

    /**
     * Example: 1920 by 1080 needs 8,294,400 + 122 bytes and passes; 32768 by 32768 needs
     * 4,294,967,296 + 122, above Integer.MAX_VALUE, and is rejected. The long casts keep the
     * product from wrapping before the comparison.
     */
    private static boolean isValidSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // 32 bits per pixel plus the bitmap header must fit into a single buffer
        return (long) width * (long) height * 4L + V5_HEADER_SIZE <= Integer.MAX_VALUE;
    }

    @Nullable
    private ResourceCache<Atlas> loadAtlas(CosmeticPreset thumbnailInfo, HttpResponse response) {
        // Only the preset's single variant id goes into the key.
        AtlasKey key = new AtlasKey(thumbnailInfo.cosmetic, new int[]{thumbnailInfo.variantId});

        long start = TimeSource.now();
        long timeout = 10000L;

        // spin until no other request holds this key, or the timeout passes
        boolean acquired;
        // add both tests and claims the key in one atomic call, so two callers can't both leave
        // the loop holding the same key. The wait compares TimeSource.now() against start,
        // stopping after 10000 of its units.
        while (!(acquired = this.inProgressKeys.add(key)) && TimeSource.now() - start < timeout) {
        }
        if (!acquired) {
            response.sendText("[Feather::ThumbnailGenerator] Failed to load atlas");
            return null;
        }

        ResourceCache<Atlas> cachedAtlas = null;
        try {
            // A not-yet-loaded atlas is loaded here and a loaded one is fetched from the manager;
            // a null from either path is answered below.
            if (!this.atlasManager.isLoaded(key)) {
                try {
                    cachedAtlas = this.atlasManager.load(key);
                } catch (IOException e) {
                    DebugLogger.LOG.warn("ThumbnailGenerator", "Cosmetic file is not found.");
                    response.sendText("[Feather::ThumbnailGenerator] Failed to load atlas");
                    return null;
                }
            } else {
                cachedAtlas = this.atlasManager.get(key);
            }
        } finally {
            // Releasing in finally frees the key on the IOException return too, so waiting callers
            // aren't held until their timeout.
            this.inProgressKeys.remove(key);
        }

        if (cachedAtlas == null) {
            response.sendText("[Feather::ThumbnailGenerator] Failed to load atlas");
            return null;
        }

        return cachedAtlas;
    }

    private void processQueue() {
        // Nothing to do when the queue is empty and rendering is already false.
        if (this.requestQueue.isEmpty() && !this.rendering) return;

        ThumbnailRequest thumbnailRequest = this.requestQueue.peek();
        if (thumbnailRequest == null) {
            this.rendering = false;
            return;
        }

        // A false result leaves the request at the head, so it is retried next tick and holds back
        // those behind it.
        if (tryRender(thumbnailRequest)) {
            this.rendering = true;

            // Only a finished request is removed and closed, which releases its atlas lease.
            ThumbnailRequest finished = this.requestQueue.poll();
            if (finished != null) {
                finished.close();
            }
        }
    }

    private boolean tryRender(ThumbnailRequest thumbnailRequest) {
        // A preset with no cosmetic can't be rendered; it answers with text and returns true so
        // processQueue drops it.
        if (thumbnailRequest.thumbnailInfo.cosmetic == null) {
            thumbnailRequest.responder.sendText("Thumbnail info does not contain a cosmetic");
            DebugLogger.LOG.warn("ThumbnailGenerator", "Thumbnail info does not contain a cosmetic");
            return true;
        }

        // A renderer that isn't ready for the model path yet defers the request to a later tick.
        if (!this.rendererPool.borrow().getRenderer().prepare(thumbnailRequest.thumbnailInfo.modelPath)) {
            return false;
        }

        Atlas atlas = thumbnailRequest.atlas.get();

        if (atlas == null) {
            DebugLogger.LOG.warn("ThumbnailGenerator", "Failed to load atlas");
            return false;
        }

        // link base atlas to the variant atlas
        AtlasKey variantKey = atlas.key;
        // The base key has the same cosmetic with a null variant array; render runs while it is
        // linked to the variant's key, and the link is dropped only after a successful render.
        AtlasKey key = new AtlasKey(atlas.key.cosmetic, null);
        AtlasManager.getInstance().link(key, variantKey);

        // writeBitmap is the callback that receives the rendered ByteBuffer and sends the
        // response.
        if (!this.rendererPool.getValue().render(thumbnailRequest,
                (buffer) -> this.writeBitmap(buffer, thumbnailRequest))) {
            return false;
        }

        AtlasManager.getInstance().unlink(key);

        return true;
    }

    private void writeBitmap(ByteBuffer buffer, ThumbnailRequest thumbnailRequest) {
        // Rewinding first puts the header at offset 0, over the buffer's first V5_HEADER_SIZE
        // bytes; the final rewind lets the input stream read the whole file from its start.
        buffer.rewind();
        buffer.put((byte) 66); // Specifies the file type
        buffer.put((byte) 77); // Specifies the file type
        buffer.putInt(buffer.capacity()); // Specifies the size, in bytes, of the bitmap file
        buffer.putInt(0); // Reserved
        buffer.putInt(V5_HEADER_SIZE); // Specifies the offset, in bytes, from the bitmapfileheader to the bitmap bits
        buffer.putInt(108); // Specifies the number of bytes required by the struct
        buffer.putInt(thumbnailRequest.width); // Specifies width in pixels
        buffer.putInt(thumbnailRequest.height); // Specifies height in pixels
        buffer.putShort((short) 1); // Specifies the number of color planes, must be 1
        buffer.putShort((short) 32); // Specifies the number of bit per pixel
        buffer.putInt(BI_BITFIELDS); // Specifies the type of compression
        buffer.putInt(buffer.capacity() - V5_HEADER_SIZE); // Size of image data in bytes (0 - for uncompressed images)
        buffer.putInt(0); // X pixels per meter
        buffer.putInt(0); // Y pixels per meter
        buffer.putInt(0); // Number of colors in the color palette, or 0 to default to 2n
        buffer.putInt(0); // Number of important colors used, or 0 when every color is important; generally ignored
        buffer.putInt(0x00ff0000); // Special color mask
        buffer.putInt(0x0000ff00);
        buffer.putInt(0x000000ff);
        buffer.putInt(0xff000000);
        buffer.putInt(0x73524742);
        // These nine zero ints and the three after them complete the 108 bytes counted from the
        // header-size field.
        for(int i = 0; i < 9; ++i) {
            buffer.putInt(0);
        }
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.rewind();

        // Wraps the finished buffer in a ByteBufferInputStream, marks it with the BMP listener and
        // sends it through the request's stored response.
        ImageSource source = new ImageStreamSource();
        source.setBufferSize(200);
        source.setListener(ImageListener.IMAGE_BMP);
        source.setInputStream(new ByteBufferInputStream(buffer));

        thumbnailRequest.responder.send(source);
    }

    /**
     * Without a variant the preset comes from the cosmetic's platform type; with one, a named
     * preset wins over the type preset, the variant is applied, and its background replaces the
     * preset's only when backgroundForName finds one.
     */
    static CosmeticPreset buildThumbnailInfo(Cosmetic cosmetic) {
        CosmeticVariant variant = cosmetic.getVariant();
        if (variant == null) {
            CosmeticPreset preset = CosmeticPresets.presetForType(cosmetic.getPlatform());
            preset.cosmetic = cosmetic;
            return preset;
        }

        CosmeticPreset preset = variant.presetName != null
                ? CosmeticPresets.presetForName(variant.presetName)
                : CosmeticPresets.presetForType(cosmetic.getPlatform());
        preset.applyVariant(variant);
        preset.cosmetic = cosmetic;

        TextureInfo background = CosmeticPresets.backgroundForName(variant.backgroundName);
        preset.background = background != null ? background : preset.background;

        return preset;
    }

    public ResourceCache<ThumbnailRenderer> getRendererPool() {
        return this.rendererPool;
    }

    /**
     * One queued render job; creating it acquires a lease on the atlas cache, and close releases
     * that lease.
     */
    public static class ThumbnailRequest implements AutoCloseable {

        public CosmeticPreset thumbnailInfo;
        public int width;
        public int height;
        public ResourceCache<Atlas> atlas;
        public HttpResponse responder;

        ResourceCache.Lease<Atlas> atlasLease;

        public ThumbnailRequest(CosmeticPreset thumbnailInfo, HttpResponse responder, ResourceCache<Atlas> atlas) {
            this.thumbnailInfo = thumbnailInfo;
            this.responder = responder;
            this.atlas = atlas;

            if (atlas.isEmpty()) {
                throw new IllegalStateException("Atlas is empty");
            }

            this.atlasLease = atlas.acquire();
        }

        @Override
        public void close() {
            // Nulling the lease makes a second close do nothing.
            if (this.atlasLease != null) {
                this.atlasLease.close();
                this.atlasLease = null;
            }
        }
    }

    /**
     * Public static wrappers over the package-private handleRequest and buildThumbnailInfo.
     */
    public static class ThumbnailGeneratorAccess {
        public static void handleRequest(ThumbnailGenerator generator,
                                         HttpRequest request,
                                         HttpResponse response,
                                         CosmeticPreset thumbnailInfo) {
            generator.handleRequest(request, response, thumbnailInfo);
        }

        public static CosmeticPreset buildThumbnailInfo(Cosmetic cosmetic) {
            return ThumbnailGenerator.buildThumbnailInfo(cosmetic);
        }
    }

}
