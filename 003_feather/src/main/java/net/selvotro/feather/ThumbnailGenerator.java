/*
 * Serves cosmetic thumbnails over an HTTP GET route as 32-bit BMP images. The route handler looks
 * up the cosmetic by slug and builds or accepts render settings. It then loads the cosmetic's
 * texture atlas and queues a request that holds a use of that atlas. On each frame start,
 * processQueue tries the head of the queue. A request stays queued until generateThumbnail reports
 * it finished, then it is removed and its atlas use released. The renderer hands writeThumbnail an
 * output buffer, which gets a BMP header at its front and is streamed back whole as the response.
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

/**
 * Renders a thumbnail in response to a HTTP call.
 *
 * The thumbnail contains a full BMP file generated on demand.
 */
@Singleton
public class ThumbnailGenerator {
    /**
     * Route prefix registered in the constructor; the cosmetic slug follows it as the
     * {cosmeticSlug} path segment.
     */
    public static String thumbnailPath = "/ingame-store/thumbnail/";

    /**
     * Bytes written before the pixel data: a 14-byte file header plus a 108-byte info header (14 +
     * 108 = 122). It is used as the pixel data offset and is subtracted from the buffer capacity
     * to get the pixel data size.
     */
    public static final int BMP_HEADER_SIZE = 122;
    /**
     * BMP compression value meaning explicit red, green, blue and alpha masks are given in the
     * header instead of a fixed channel layout.
     */
    public static final int BI_BITFIELDS = 3;

    private final PlayerCosmeticsStore cosmeticRegistry;
    private final CosmeticsTextureManager atlasCache;

    /**
     * Atlas keys that loadAtlas is currently building or fetching. A successful add is the claim
     * on a key, and the claim is removed when that load ends, so one key is loaded by only one
     * caller at a time.
     */
    private final Set<AtlasKey> inProgressAtlases;

    /**
     * Requests waiting to render. handleRequest adds to the queue, and processQueue removes at
     * most one request per frame.
     */
    private final Queue<ThumbnailRequest> pendingRequests;
    /**
     * Set after a request completes and cleared by the next processQueue call that finds the queue
     * empty. It only changes which early exit processQueue takes on an empty queue.
     */
    private boolean processing;

    /**
     * Renderer created on demand through the resource manager. The factory wraps a new preview
     * renderer, and ThumbnailRenderer::close releases it.
     */
    private final ManagedResource<ThumbnailRenderer> rendererCache = ManagedResource.<ThumbnailRenderer>create(
            GlobalInjector.getInstance(ResourceManager.class),
            "ThumbnailRenderer",
            null,
            120000L,
            () -> new ThumbnailRenderer(PreviewRenderer.create()),
            ThumbnailRenderer::close,
            null
    );

    /**
     * Registering for frame starts and adding the GET route here means the generator starts
     * serving as soon as the injector constructs it; as a singleton it registers once.
     */
    @Inject
    ThumbnailGenerator(PlayerCosmeticsStore cosmeticRegistry, CosmeticsTextureManager atlasCache) {
        this.atlasCache = atlasCache;
        this.cosmeticRegistry = cosmeticRegistry;

        this.inProgressAtlases = ConcurrentHashMap.newKeySet();

        this.pendingRequests = new ConcurrentLinkedQueue<>();

        FrameRenderCallback.frameRenderStart.register(this::processQueue);

        Router.getInstance().addRoute(HttpMethod.GET, thumbnailPath + "{cosmeticSlug}", this::handleRequest);
    }

    /**
     * Validates one thumbnail request and queues it. Each failure sends an error on the response
     * and returns without queuing. width and height are required integers. scale, autoFit and
     * padding are optional, and they overwrite settings.scale, settings.showNametag and
     * settings.volume respectively.
     */
    void handleRequest(HttpRequest context, ResponseCallback response, VoiceUserSettings overrideThumbnailInfo) {
        String slug = context.getHeader("cosmeticSlug");

        CosmeticItem cosmetic = cosmeticRegistry.findBySlug(slug);
        if (cosmetic == null) {
            FeatherLog.FeatherLogger.errorFormatted("ThumbnailGenerator", "{} is not a known cosmetic", slug);
            response.sendError("[Feather::ThumbnailGenerator] " + slug + " is not a known cosmetic");
            return;
        }

        // An override is used as given and is then changed in place by the query params; otherwise
        // fresh settings are built from the cosmetic's presets.
        VoiceUserSettings settings = overrideThumbnailInfo != null
                ? overrideThumbnailInfo
                : createThumbnailInfo(cosmetic);

        // Checking the texture path first turns a cosmetic with no atlas file into an immediate
        // error instead of an atlas build attempt.
        if (atlasCache.getTexturePath(settings.hud) == null) {
            response.sendError("[Feather::ThumbnailGenerator] Cosmetic atlas doesn't exist: " + settings.hud.getSlug());
            return;
        }

        ManagedResource<Atlas> atlas = loadAtlas(settings, response);
        if (atlas == null) return;

        // The constructor takes a use of the atlas, so every exit after this point must close the
        // request, as the catch below does.
        ThumbnailRequest request = new ThumbnailRequest(settings, response, atlas);

        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) param as well as
            // a non-numeric one, so both end in the catch.
            request.width = Integer.parseInt(context.getParam("width"));
            request.height = Integer.parseInt(context.getParam("height"));

            if (context.getParam("scale") != null) {
                settings.scale = Float.parseFloat(context.getParam("scale"));
            }
            if (context.getParam("autoFit") != null) {
                settings.showNametag = Boolean.parseBoolean(context.getParam("autoFit"));
            }
            if (context.getParam("padding") != null) {
                settings.volume = Float.parseFloat(context.getParam("padding"));
            }
        } catch (NumberFormatException e) {
            request.close();
            response.sendError("[Feather::ThumbnailGenerator] Incorrect query param");
            return;
        }

        // No response is sent here; processQueue renders the request on a later frame and responds
        // from there.
        pendingRequests.add(request);
    }

    /**
     * Target of the registered route; it passes no override, so the settings always come from
     * createThumbnailInfo.
     */
    private void handleRequest(HttpRequest context, ResponseCallback response) {
        handleRequest(context, response, null);
    }

    @Nullable
    private ManagedResource<Atlas> loadAtlas(VoiceUserSettings settings, ResponseCallback response) {
        // The key pairs the cosmetic with its single mode, so different modes of one cosmetic get
        // separate atlases and separate claims.
        AtlasKey key = new AtlasKey(settings.hud, new int[]{settings.mode});

        long timeout = 10000;
        long begin = DesktopHelper.getTimeMillis();
        // Spins until this caller claims the key. If another load keeps the key for 10000 ms (10
        // seconds), the request fails with an error instead of waiting longer.
        while (!inProgressAtlases.add(key)) {
            if (DesktopHelper.getTimeMillis() - begin >= timeout) {
                response.sendError("[Feather::ThumbnailGenerator] Failed to load atlas");
                return null;
            }
        }

        ManagedResource<Atlas> atlas;
        try {
            // The atlas is built only when the cache lacks it; an IOException from the build is
            // reported as a missing cosmetic file.
            if (!atlasCache.hasAtlas(key)) {
                try {
                    atlas = this.atlasCache.buildAtlas(key);
                } catch (IOException e) {
                    FeatherLog.FeatherLogger.error("ThumbnailGenerator", "Cosmetic file is not found.");
                    response.sendError("[Feather::ThumbnailGenerator] Failed to load atlas");
                    return null;
                }
            } else {
                atlas = this.atlasCache.getOrLoadAtlas(key);
            }
        } finally {
            inProgressAtlases.remove(key);
        }

        if (atlas == null) {
            response.sendError("[Feather::ThumbnailGenerator] Failed to load atlas");
            return null;
        }

        return atlas;
    }

    /**
     * Handles at most one request per frame. The head is only peeked, so a request that cannot
     * render yet stays first and is retried on the next frame. It is polled and closed, releasing
     * its atlas use, only after generateThumbnail returns true.
     */
    private void processQueue() {
        if (pendingRequests.isEmpty() && !processing) return;
        ThumbnailRequest request = pendingRequests.peek();

        if (request == null) {
            processing = false;
            return;
        }

        if (!generateThumbnail(request)) return;

        processing = true;
        request = pendingRequests.poll();
        if (request != null) request.close();
    }

    /**
     * Returns true when the request is finished, either rendered or answered with an error for
     * lacking a cosmetic. Returns false when processQueue should try it again on a later frame.
     */
    private boolean generateThumbnail(ThumbnailRequest request) {
        if (request.info.hud == null) {
            request.responder.sendError("Thumbnail info does not contain a cosmetic");
            FeatherLog.FeatherLogger.error("ThumbnailGenerator", "Thumbnail info does not contain a cosmetic");
            return true;
        }

        RenderRequest thumbnailRequest = request.info.profile;

        // getOrAllocate creates the renderer if needed; a renderer not yet ready for this profile
        // leaves the request for a later frame.
        if (!rendererCache.getOrAllocate().getGameRenderer().isReady(thumbnailRequest)) return false;

        Atlas atlas = request.atlas.get();
        if (atlas == null) {
            FeatherLog.FeatherLogger.error("ThumbnailGenerator", "Failed to load atlas");

            return false;
        }

        AtlasKey srcKey = atlas.key;
        // A key with the same slug and no modes is redirected to the loaded atlas during
        // rendering, so lookups by that key reach this atlas. The redirect is removed once
        // rendering reports success.
        AtlasKey thumbKey = new AtlasKey(atlas.key.slugSource, null);
        CosmeticsTextureManager.getInstance().addRedirect(thumbKey, srcKey);

        // renderThumbnail passes its output buffer to writeThumbnail; on false the request stays
        // queued and this step runs again on a later frame.
        if (!rendererCache.getNonNull().renderThumbnail(request, buffer -> writeThumbnail(buffer, request))) return false;

        CosmeticsTextureManager.getInstance().removeRedirect(thumbKey);

        return true;
    }

    /**
     * Writes a 122-byte BMP header at the front of the buffer and then streams the whole buffer,
     * capacity bytes, as image/bmp. The bytes from offset 122 onward go out as pixel data. The
     * first rewind makes the header start at byte 0 wherever the renderer left the position.
     */
    private void writeThumbnail(ByteBuffer buffer, ThumbnailRequest request) {
        buffer.rewind();

        buffer.put((byte) 'B');
        buffer.put((byte) 'M');

        // 0x02 - size
        buffer.putInt(buffer.capacity());

        // 0x06
        buffer.putInt(0);

        // 0x0A - pixel data offset
        buffer.putInt(BMP_HEADER_SIZE);

        // 0x0E - header size
        buffer.putInt(108);

        // 0x12 - width & height
        buffer.putInt(request.width);
        // In BMP a positive height means the pixel rows are stored bottom-up.
        buffer.putInt(request.height);

        // 0x1A - how many colour planes
        buffer.putShort((short) 1);

        // 0x1C - how many bits per pixel
        buffer.putShort((short) 32);

        // 0x1E - compression method
        buffer.putInt(BI_BITFIELDS);

        // 0x22 - size of pixel data
        buffer.putInt(buffer.capacity() - BMP_HEADER_SIZE);
        // 0x26 - resolution in X
        buffer.putInt(0);
        // 0x2A - resolution in Y
        buffer.putInt(0);

        // 0x2E - size of colour palette (0 == default)
        buffer.putInt(0);
        // 0x32 - amount of most important colours to display
        buffer.putInt(0);

        // 0x36... red, green, blue, alpha bit masks
        buffer.putInt(0x00FF0000);
        buffer.putInt(0x0000FF00);
        buffer.putInt(0x000000FF);
        buffer.putInt(0xFF000000);

        // 0x46 - colour space type
        buffer.putInt(0x73524742);

        // end unused header data filler (zero)
        for (int i = 0; i < 9; ++i)
            buffer.putInt(0);

        buffer.putInt(0); // gamma r
        buffer.putInt(0); // gamma g
        buffer.putInt(0); // gamma b

        // 0x7A - end of header, pixel data follows

        buffer.rewind();

        // The stream starts at position 0 after the second rewind, so the response carries the
        // header followed by the pixels.
        ByteBufferInputStream inputStream = new ByteBufferInputStream(buffer);

        StreamHolder data = new StreamHolder();
        data.setBufferSize(200);
        data.setSource(ContentType.IMAGE_BMP);
        data.setStream(inputStream);

        request.responder.respond(data);
    }

    /**
     * Picks the settings for a cosmetic. With no thumbnail request, the preset for the cosmetic's
     * type is used as is. Otherwise the named preset is used if presetName is set, or else the
     * type preset, and the thumbnail's overrides are applied on top. Every path sets hud to the
     * cosmetic. A background preset replaces the renderer only when backgroundPresetName resolves
     * to a non-null preset.
     */
    static VoiceUserSettings createThumbnailInfo(CosmeticItem cosmetic) {
        VoiceUserSettings info = null;

        RenderRequest renderRequest = cosmetic.getThumbnail();
        if (renderRequest == null) {
            info = CosmeticPresets.presetOf(cosmetic.getType());

            info.hud = cosmetic;
            return info;
        }

        if (renderRequest.presetName != null) {
            info = CosmeticPresets.presetByName(renderRequest.presetName);
        } else {
            info = CosmeticPresets.presetOf(cosmetic.getType());
        }

        info.applyOverrides(renderRequest);
        info.hud = cosmetic;

        var background = CosmeticPresets.backgroundByName(renderRequest.backgroundPresetName);
        info.renderer = background != null ? background : info.renderer;

        return info;
    }

    public ManagedResource<ThumbnailRenderer> getRendererCache() {
        return rendererCache;
    }

    /**
     * One queued render: the settings, output size, responder and atlas, plus a use handle that
     * keeps the atlas held until close.
     */
    public static class ThumbnailRequest implements AutoCloseable {
        public VoiceUserSettings info;
        public int width;
        public int height;
        public ManagedResource<Atlas> atlas;
        public ResponseCallback responder;

        ManagedResource.ResourceUsage<Atlas> atlasHandle;

        public ThumbnailRequest(VoiceUserSettings info, ResponseCallback responder, ManagedResource<Atlas> atlas) {
            this.info = info;
            this.responder = responder;

            this.atlas = atlas;
            // Fails before any use is taken when the resource holds no atlas, so there is nothing
            // to release on this path.
            if (this.atlas.isNull()) throw new IllegalStateException("Atlas is empty");

            this.atlasHandle = atlas.use();
        }

        @Override
        public void close() {
            // Nulling the handle lets close run more than once; both processQueue and the error
            // path in handleRequest close requests.
            if (this.atlasHandle != null) {
                this.atlasHandle.close();
                this.atlasHandle = null;
            }
        }
    }

    /**
     * Some classes want to access internals of ThumbnailGenerator
     */
    public static class ThumbnailGeneratorHelper {
        /**
         * Static entry points that reach the package-private request handler and preset builder of
         * a given generator.
         */
        public static void handleRequest(ThumbnailGenerator generator, HttpRequest context, ResponseCallback response, VoiceUserSettings overrideThumbnailInfo) {
           generator.handleRequest(context, response, overrideThumbnailInfo);
        }

        public static VoiceUserSettings createThumbnailInfo(CosmeticItem cosmetic) {
            return ThumbnailGenerator.createThumbnailInfo(cosmetic);
        }
    }
}
