/*
 * Resolves icon URLs to bundled resource paths and turns encoded image bytes into OpenGL textures
 * that are cached per key. getTexture first checks an LRU cache. On a miss it reads bytes from the
 * classpath or from disk and passes them to uploadEncodedBytes, which tries a native RGBA decoder
 * into a per-thread direct buffer and falls back to ImageIO plus uploadTexture. Each successful
 * upload records its byte size in textureSizes, which the cache's weigher reads; the cache's
 * removal callback deletes that entry and queues glDeleteTextures through the client's execute.
 * The upload methods issue GL calls directly, so they need a current GL context on the calling
 * thread.
 */
package wish.client.asset;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.selvotro.feather.ModuleType;

import wish.client.cache.WishLruCache;
import wish.client.optimization.WishNativeHeavySystems;

public class WishAssetManager {
    private static WishAssetManager instance;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
     * two managers.
     */
    public static synchronized WishAssetManager getInstance() {
        if (instance == null) {
            instance = new WishAssetManager();
        }
        return instance;
    }

    private WishAssetManager() {
    }

    /**
     * Maps a module slug to its bundled SVG path by removing underscores and lower-casing with the
     * root locale, so PERFORMANCE_OPTIONS becomes mods/performanceoptions.svg; a null or empty
     * slug falls back to the mod menu icon.
     */
    public static String getModIcon(String slug) {
        if (slug == null || slug.isEmpty()) {
            return "resource:/assets/wishclient/textures/gui/icon/homepageicons/modmenu.svg";
        }
        String fileName = slug.replace("_", "").toLowerCase(java.util.Locale.ROOT);
        return "resource:/assets/wishclient/textures/gui/icon/mods/" + fileName + ".svg";
    }

    /**
     * Null-safe overload: a null module type reaches the slug version as null and so yields the
     * mod menu icon.
     */
    public static String getModIcon(ModuleType moduleType) {
        return getModIcon(moduleType == null ? null : moduleType.getSlug());
    }

    /**
     * Rewrites a remote or legacy icon URL to a bundled resource path by testing substrings in a
     * fixed order, so the first matching case wins; null or empty input gives an empty string and
     * an unmatched URL is returned unchanged.
     */
    public static String remapAssetUrl(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        if (url.contains("/homepageicons/")) {
            // Only the last path segment is kept; the four settings-style names collapse to one
            // settings icon, and leave and quit both map to quit.svg.
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            if ("feathersettings.svg".equals(fileName)
                    || "feather.svg".equals(fileName)
                    || "settings.svg".equals(fileName)
                    || "wishsettings.svg".equals(fileName)) {
                return "resource:/assets/wishclient/textures/gui/icon/homepageicons/settings.svg";
            }
            if ("leave.svg".equals(fileName) || "quit.svg".equals(fileName)) {
                return "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg";
            }
            return "resource:/assets/wishclient/textures/gui/icon/homepageicons/" + fileName;
        }
        // Here the leave and quit pair maps the other way, to leave.svg, while the settings names
        // still point into homepageicons.
        if (url.contains("/pausescreenicons/")) {
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            if ("leave.svg".equals(fileName) || "quit.svg".equals(fileName)) {
                return "resource:/assets/wishclient/textures/gui/icon/pausescreenicons/leave.svg";
            }
            if ("feathersettings.svg".equals(fileName)
                    || "feather.svg".equals(fileName)
                    || "settings.svg".equals(fileName)
                    || "wishsettings.svg".equals(fileName)) {
                return "resource:/assets/wishclient/textures/gui/icon/homepageicons/settings.svg";
            }
            return "resource:/assets/wishclient/textures/gui/icon/pausescreenicons/" + fileName;
        }
        // For example, a URL ending in /mods/Zoom_Mod.PNG?v=2 becomes zoommod.png: the query is
        // cut at the question mark, underscores are removed, the name is lower-cased, and .svg is
        // appended only when the name ends in neither .svg nor .png.
        if (url.contains("/assets/game/mods/") || url.contains("/mods/")) {
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf('?'));
            }
            fileName = fileName.replace("_", "").toLowerCase(java.util.Locale.ROOT);
            if (!fileName.endsWith(".svg") && !fileName.endsWith(".png")) {
                fileName = fileName + ".svg";
            }
            return "resource:/assets/wishclient/textures/gui/icon/mods/" + fileName;
        }
        if (url.contains("cosmeticcategory/")) {
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            return "resource:/assets/wish/textures/gui/web/icon/cosmeticcategory/" + fileName;
        }
        // Reached only after the path-based cases, so a URL under /mods/ or /homepageicons/ that
        // contains one of these words has already been handled above.
        if (url.contains("mods-icon") || url.contains("modmenu.svg") || url.contains("feather-mods-icon") || url.contains("feather.svg")) {
            return "resource:/assets/wishclient/textures/gui/icon/homepageicons/modmenu.svg";
        }
        if (url.contains("assets.wishclient") || url.contains("wishclient.com")) {
            return "resource:/assets/wishclient/textures/gui/icon/logo.svg";
        }
        return url;
    }

    static {
        // Runs once when the class initialises, before any of its instance methods, so the ImageIO
        // decoding here can run without a display, provided AWT has not already read the property.
        java.lang.System.setProperty("java.awt.headless", "true");
    }

    /**
     * These limits are passed to WishLruCache: 256 entries and 64 * 1024 * 1024 = 67,108,864
     * bytes.
     */
    private static final int MAX_TEXTURE_CACHE_ENTRIES = 256;
    private static final long MAX_TEXTURE_CACHE_BYTES = 64L * 1024L * 1024L;
    /**
     * Holds the byte size of each uploaded texture, keyed by the texture id written as a decimal
     * string; uploadEncodedBytes fills it and the cache weigher reads it.
     */
    private final java.util.Map<String, Integer> textureSizes = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The weigher returns the recorded size for a texture id, or 65,536 bytes when no size is
     * recorded. The second lambda, given a key and a texture id, drops the size entry and queues
     * the GL delete through execute rather than deleting on the current thread.
     */
    private final WishLruCache<String, Integer> textureCache = new WishLruCache<>(
            MAX_TEXTURE_CACHE_ENTRIES,
            MAX_TEXTURE_CACHE_BYTES,
            texture -> textureSizes.getOrDefault(String.valueOf(texture), 64 * 1024),
            (key, texture) -> {
                // Ids of zero or below never come from a successful upload, so nothing is freed
                // for them.
                if (texture == null || texture <= 0) return;
                textureSizes.remove(String.valueOf(texture));
                net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
                if (client != null) {
                    client.execute(() -> {
                        try {
                            // Any failure in the deferred delete is swallowed so it cannot escape
                            // the queued task.
                            org.lwjgl.opengl.GL11.glDeleteTextures(texture);
                        } catch (Throwable ignored) {
                        }
                    });
                }
            });

    /**
     * Returns a GL texture id for the asset, or 0 when neither source yields bytes or the upload
     * fails. When resourcePath is given it is both the cache key and the first source, and the
     * file path is read only if that resource is missing.
     */
    public int getTexture(String resourcePath, String filePath) {
        if (resourcePath == null && filePath == null) return 0;
        String key = resourcePath != null ? resourcePath : filePath;
        Integer cached = textureCache.get(key);
        // A cache hit skips all I/O and uploading, so repeated calls with the same key return the
        // same texture id.
        if (cached != null) return cached;

        try {
            byte[] bytes = null;
            if (resourcePath != null) {
                try (java.io.InputStream is = WishAssetManager.class.getResourceAsStream(resourcePath)) {
                    if (is != null) {
                        bytes = is.readAllBytes();
                    }
                }
            }
            if (bytes == null && filePath != null) {
                java.io.File file = new java.io.File(filePath);
                if (file.isFile()) {
                    bytes = java.nio.file.Files.readAllBytes(file.toPath());
                }
            }
            // Empty input and failed uploads are not cached, so a later call tries the load again.
            if (bytes == null || bytes.length <= 0) return 0;
            int texture = uploadEncodedBytes(bytes);
            if (texture <= 0) return 0;
            textureCache.put(key, texture);
            return texture;
        } catch (Throwable t) {
            System.err.println("[WishAssetManager] Failed to load asset " + key + ": " + t.getMessage());
            return 0;
        }
    }

    /**
     * Decodes image bytes and uploads them, returning the texture id or 0. The native decoder
     * packs width into the high 32 bits and height into the low 32 bits; a 64x32 image comes back
     * as (64L << 32) | 32 and uploads 64*32*4 = 8192 bytes. A result of 0 falls through to
     * ImageIO.
     */
    public int uploadEncodedBytes(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) return 0;
        try {
            final java.nio.ByteBuffer out = TL_RGBA_OUT.get();
            // The buffer is reused by each call on this thread, so its position and limit are
            // reset before decoding.
            out.clear();
            final long packed = WishNativeHeavySystems.decodeImageRgba(bytes, out);
            if (packed != 0L) {
                final int w = (int) (packed >>> 32);
                final int h = (int) (packed & 0xFFFFFFFFL);
                // The decoded pixels must fit the 4 MiB buffer; 1024x1024x4 = 4,194,304 bytes
                // exactly fits, and larger images take the ImageIO path.
                if (w > 0 && h > 0 && (w * h * 4) <= out.capacity()) {
                    // Exposes only the decoded pixels, starting at position 0, to the upload.
                    out.position(0).limit(w * h * 4);
                    final int texture = uploadRgbaBuffer(w, h, out);
                    if (texture > 0) {
                        textureSizes.put(String.valueOf(texture), w * h * 4);
                        return texture;
                    }
                }
            }

            // Fallback used when the native decoder fails or the image does not fit the buffer;
            // ImageIO returns null for formats it cannot read, which gives 0.
            final java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (image == null) return 0;
            final int texture = uploadTexture(image);
            if (texture > 0) textureSizes.put(String.valueOf(texture), image.getWidth() * image.getHeight() * 4);
            return texture;
        } catch (final Throwable t) {
            System.err.println("[WishAssetManager] uploadEncodedBytes failed: " + t.getMessage());
            return 0;
        }
    }

    /**
     * A 4 * 1024 * 1024 byte direct buffer per thread, so native decoding writes off-heap without
     * a new allocation per call and threads never share one buffer.
     */
    private static final ThreadLocal<java.nio.ByteBuffer> TL_RGBA_OUT = ThreadLocal.withInitial(() ->
            java.nio.ByteBuffer.allocateDirect(4 * 1024 * 1024).order(java.nio.ByteOrder.LITTLE_ENDIAN));

    /**
     * Creates a linear-filtered, edge-clamped texture with a single level from tightly packed RGBA
     * bytes starting at the buffer's position, and leaves the new texture bound.
     */
    public int uploadRgbaBuffer(final int width, final int height, final java.nio.ByteBuffer rgba) {
        if (rgba == null || width <= 0 || height <= 0) return 0;
        final int texture = org.lwjgl.opengl.GL11.glGenTextures();
        org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, texture);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL11.GL_LINEAR);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_LINEAR);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
        // The unpack state is reset so GL reads the rows back-to-back from the start of the
        // buffer, whatever state other code left behind; alignment is then restored to GL's
        // default of 4.
        org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 1);
        org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ROW_LENGTH, 0);
        org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_PIXELS, 0);
        org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_ROWS, 0);
        org.lwjgl.opengl.GL11.glTexImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_RGBA8, width, height, 0, org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, rgba);
        org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 4);
        // Limiting the texture to level 0 matches the absence of generated mipmaps.
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL12.GL_TEXTURE_BASE_LEVEL, 0);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL, 0);
        return texture;
    }

    /**
     * Converts a BufferedImage to RGBA bytes and uploads it with the same GL settings as
     * uploadRgbaBuffer; returns 0 for null or on any failure.
     */
    public int uploadTexture(BufferedImage image) {
        if (image == null) {
            return 0;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            // getRGB yields one packed ARGB int per pixel in the default sRGB model, in row-major
            // order.
            image.getRGB(0, 0, width, height, pixels, 0, width);

            java.nio.ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    // ARGB is reordered into R, G, B, A bytes to match GL_RGBA with
                    // GL_UNSIGNED_BYTE; 0x80FF0000, a half-transparent red, becomes FF 00 00 80.
                    int pixel = pixels[y * width + x];
                    buffer.put((byte) ((pixel >> 16) & 0xFF)); // Red
                    buffer.put((byte) ((pixel >> 8) & 0xFF));  // Green
                    buffer.put((byte) (pixel & 0xFF));         // Blue
                    buffer.put((byte) ((pixel >> 24) & 0xFF)); // Alpha
                }
            }
            // flip sets the limit to the bytes written and the position to 0, so GL reads from the
            // start.
            buffer.flip();

            int textureId = org.lwjgl.opengl.GL11.glGenTextures();
            org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, textureId);

            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL11.GL_LINEAR);
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_LINEAR);
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);

            org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 1);
            org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ROW_LENGTH, 0);
            org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_PIXELS, 0);
            org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_ROWS, 0);

            org.lwjgl.opengl.GL11.glTexImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_RGBA8, width, height, 0, org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, buffer);

            org.lwjgl.opengl.GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 4);
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL12.GL_TEXTURE_BASE_LEVEL, 0); // Base level only
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL, 0); // No mipmap levels above the base

            return textureId;
        } catch (Throwable t) {
            System.err.println("[WishAssetManager] OpenGL upload failed: " + t.getMessage());
            return 0;
        }
    }


    /**
     * Empties the texture cache and then the size table, so later getTexture calls load and upload
     * again.
     */
    public synchronized void disposeAll() {
        textureCache.clear();
        textureSizes.clear();
        System.out.println("[WishAssetManager] Disposed cached GPU textures.");
    }
}
