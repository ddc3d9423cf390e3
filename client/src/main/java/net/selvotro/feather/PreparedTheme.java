package net.selvotro.feather;

import com.google.gson.JsonObject;

import io.github.humbleui.skija.Image;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import lombok.Value;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * An applied theme's assets, loaded once and then only read: the bitmaps, the fonts and the
 * prepared backdrop. Loading is isolated per asset, so a missing, refused or undecodable file
 * leaves that one thing at its fallback. Everything that was loaded is released on close.
 */
final class PreparedTheme implements ThemeService2.ThemeHandle {
    static final Logger LOG = LoggerFactory2.createAllLevelLogger("PreparedTheme");

    private static final String BACKDROP_PREFIX = "theme-backdrop:";
    private static final String PATTERN_PREFIX = "theme-pattern:";

    /** The theme's own fonts, or null when they are absent or unreadable (the fallback stands). */
    final FlowFonts.@Nullable FontTheme bodyFont;
    final FlowFonts.@Nullable FontTheme headingFont;

    /**
     * The layered background, prepared: the image already blurred and scaled, the cell pattern
     * rendered, the fill and the vignette built.
     */
    @Nullable
    final Backdrop backdrop;

    private final Map<String, String> imageSourcesBySha;
    private final Map<String, String> textureSourcesById;
    private final Map<String, DrawableImage> sources;
    private final FlowImageCache cache;
    @Nullable
    private Consumer<PreparedTheme> onClose;
    private boolean closed;

    private PreparedTheme(ThemeLoader loader) {
        this.bodyFont = loader.bodyFont;
        this.headingFont = loader.headingFont;
        this.backdrop = loader.backdrop;
        this.imageSourcesBySha = loader.imageSourcesBySha;
        this.textureSourcesById = loader.textureSourcesById;
        this.sources = loader.sources;
        this.cache = loader.cache;
        // Register the bitmaps under their source keys.
        for (Map.Entry<String, DrawableImage> source : this.sources.entrySet()) {
            ImageCache.add(source.getKey(), source.getValue());
        }
    }

    static PreparedTheme load(ResolvedTheme theme, JsonObject files,
            ThemeAssets.@Nullable ThemeDirectory root) {
        ThemeLoader loader = new ThemeLoader(root);
        // Without the theme's directory or Skia nothing is loaded; every other failure is
        // handled asset by asset below.
        if (root != null && SkiaBackend.isAvailable()) {
            // Each group is guarded on its own, so a failure in one still lets the later groups
            // load. The backdrop reads the same "images" entry as the images step.
            loader.guard("fonts", () -> loader.loadFonts(JsonUtils.getObject(files, "fonts")));
            loader.guard("textures", () -> loader.loadTextures(theme,
                    JsonUtils.getObject(files, "textures")));
            loader.guard("images", () -> loader.loadImages(theme, JsonUtils.getObject(files, "images")));
            loader.guard("backdrop", () -> loader.loadBackdrop(theme,
                    JsonUtils.getObject(files, "images")));
        }
        return new PreparedTheme(loader);
    }

    /** The source key behind an image sha, or "" when unknown. */
    String lookupImageSource(String sha256) {
        // Callers receive "" rather than null for an unknown sha.
        return this.imageSourcesBySha.getOrDefault(sha256, "");
    }

    /** The source key behind a texture id for this theme, or "" when unknown. */
    String lookupTextureSource(String textureId) {
        return this.textureSourcesById.getOrDefault(textureId, "");
    }

    long getCacheSize() {
        return this.cache.getTotalBytes();
    }

    void setOnClose(@Nullable Consumer<PreparedTheme> onClose) {
        this.onClose = onClose;
    }

    /**
     * Synchronized and guarded by closed, so a second call does nothing. onClose runs before
     * anything is released, so the listener still sees live assets.
     */
    @Override
    public synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.onClose != null) {
            this.onClose.accept(this);
        }
        for (Map.Entry<String, DrawableImage> source : this.sources.entrySet()) {
            ImageCache.remove(source.getKey(), source.getValue());
        }
        this.cache.close();
        if (this.bodyFont != null) {
            this.bodyFont.close();
        }
        if (this.headingFont != null) {
            this.headingFont.close();
        }
    }

    /** The prepared layered background: the fill, the image, the pattern and the vignette. */
    @Value
    static class Backdrop {
        /** The solid or gradient fill behind everything, or null to leave the transparency. */
        @Nullable
        Marker5 fill;
        /** The tiled cell pattern, or null when there is none. */
        @Nullable
        DrawableImage pattern;
        /** The pattern tile's size. */
        float patternTile;
        float patternOpacity;
        /** The decorative image, or null when there is none. */
        @Nullable
        DrawableImage image;
        String imageFit;
        float imageOpacity;
        /** A radial darkening at the edges, or null when off. */
        @Nullable
        Marker5 vignette;
    }

    /**
     * Loads every usable asset of one theme into maps; {@link #bodyFont}, {@link #sources}, the
     * backdrop and the cache are then handed to the prepared theme.
     */
    static final class ThemeLoader {
        private final ThemeAssets.@Nullable ThemeDirectory root;
        private final Map<String, ImageLoader.DecodedImage> readyImages = new HashMap<>();
        /**
         * The cache's loader only hands out pixels that registerImage has placed in readyImages
         * just before. Any other key completes exceptionally, so this cache never reads files
         * itself. 16777216 is 16 MiB (16 × 1024 × 1024), the figure the drop warning reports as 16
         * MB.
         */
        final FlowImageCache cache = new FlowImageCache(
                source -> {
                    // Removing, not reading, hands each decoded image over exactly once. A second
                    // acquire of the same key without a fresh put fails.
                    ImageLoader.DecodedImage ready = readyImages.remove(source);
                    CompletableFuture<ImageLoader.DecodedImage> result = new CompletableFuture<>();
                    if (ready != null) {
                        result.complete(ready);
                    } else {
                        result.completeExceptionally(new IOException("Not a prepared theme image"));
                    }
                    return result;
                },
                Runnable::run, 16777216L, 16777216L);
        final Map<String, String> imageSourcesBySha = new HashMap<>();
        final Map<String, String> textureSourcesById = new HashMap<>();
        final Map<String, DrawableImage> sources = new HashMap<>();
        FlowFonts.@Nullable FontTheme bodyFont;
        FlowFonts.@Nullable FontTheme headingFont;
        @Nullable Backdrop backdrop;

        ThemeLoader(ThemeAssets.@Nullable ThemeDirectory root) {
            this.root = root;
        }

        void guard(String what, Runnable load) {
            try {
                load.run();
            } catch (RuntimeException | LinkageError e) {
                LOG.error("Loading theme {} failed; they keep their fallback", what, e);
            }
        }

        void loadFonts(@Nullable JsonObject fonts) {
            this.bodyFont = ThemeFontLoader.loadFaces(this.root, JsonUtils.getArray(fonts, "body"));
            this.headingFont = ThemeFontLoader.loadFaces(this.root, JsonUtils.getArray(fonts, "heading"));
        }

        void loadTextures(ResolvedTheme theme, @Nullable JsonObject textures) {
            if (textures == null) {
                return;
            }
            int loaded = 0;
            for (String id : collectTextureIds(theme, ResolvedTheme.Fill.FillType.NINE_SLICE)) {
                JsonObject file = JsonUtils.getObject(textures, id);
                // ++loaded is reached only when the id has a file entry, so missing ids don't use
                // up the 64 slots. Past 64 the loop keeps going but skips every remaining id.
                if (file == null || ++loaded > 64) {
                    continue;
                }
                Path path = ThemeAssets.resolveThemePath(this.root, JsonUtils.getString(file, "path"));
                byte[] bytes = path == null ? null : ThemeAssets.readCapped(path, 262144L);
                int[] size = bytes == null ? null : ImageSizeReader.readPngSize(bytes);
                // Refused if the file is unreadable, not PNG, over 512 px on a side or fails the
                // sha256 check.
                if (size == null || Math.max(size[0], size[1]) > 512
                        || !ThemeAssets.matchesSha256(bytes, JsonUtils.getString(file, "sha256"))) {
                    LOG.warn("Theme texture {} refused (missing, too large, not PNG or not the launcher's file)",
                            sanitizeId(id));
                    continue;
                }
                String source = ThemeAssets.toSafeUri(path);
                DrawableImage image = registerImage(source,
                        decodeImage(bytes, 1.0f, 0.0f));
                if (image != null) {
                    this.sources.put(source, image);
                    this.textureSourcesById.put(id, source);
                }
            }
        }

        void loadImages(ResolvedTheme theme, @Nullable JsonObject images) {
            if (images == null) {
                return;
            }
            int loaded = 0;
            for (String sha256 : collectTextureIds(theme, ResolvedTheme.Fill.FillType.IMAGE)) {
                // Every id counts toward the limit of 4, even one whose file is later refused or
                // fails to decode.
                if (++loaded > 4) {
                    break;
                }
                Path path = imagePath(images, sha256);
                byte[] bytes = path == null ? null : readImageBytes(path);
                if (bytes == null) {
                    continue;
                }
                // Non-null here because readImageBytes has already refused images whose size can't
                // be read.
                int[] size = ImageSizeReader.readImageSize(bytes);
                String source = ThemeAssets.toSafeUri(path);
                DrawableImage image = registerImage(source, decodeImage(bytes,
                        ImageScaler.fitMaxSide(size[0], size[1], 512),
                        0.0f));
                if (image != null) {
                    this.sources.put(source, image);
                    this.imageSourcesBySha.put(sha256, source);
                }
            }
        }

        void loadBackdrop(ResolvedTheme theme, @Nullable JsonObject images) {
            ResolvedTheme.Background background = theme.getBackground();
            if (background == null) {
                return;
            }
            DrawableImage image = null;
            String sha256 = background.getImage();
            Path path = sha256 != null && images != null ? imagePath(images, sha256) : null;
            byte[] bytes = path == null ? null : readImageBytes(path);
            if (bytes != null) {
                int[] size = ImageSizeReader.readImageSize(bytes);
                // 8294400 bytes is 1920 × 1080 × 4.
                float scale = ImageScaler.fitByteBudget(size[0], size[1], 8294400L);
                float blur = Math.max(0, Math.min(64.0f, background.getImageBlur()));
                // The sigma scales the blur from a 1280-wide reference to this bitmap.
                float sigma = (blur / 2.0f) * Math.max(size[0], size[1]) * scale / 1280.0f;
                // The prefix keeps the backdrop's key apart from the same file loaded unblurred by
                // loadImages. The "#blur" suffix gives each blur strength its own entry.
                image = registerImage(BACKDROP_PREFIX + ThemeAssets.toSafeUri(path) + "#blur" + blur,
                        decodeImage(bytes, scale, sigma));
            }
            DrawableImage pattern = null;
            float cell = CellPatternRenderer.clampSize(background.getPatternSize());
            String type = background.getPatternType();
            if (type != null && !type.equals("none")) {
                int color = background.getPatternColor();
                Image tile = CellPatternRenderer.render(type, color, cell);
                if (tile != null) {
                    // The key covers type, colour and cell size, so two differently drawn tiles
                    // never share a cache entry.
                    String source = PATTERN_PREFIX + type + "-" + Integer.toHexString(color) + "-" + cell;
                    // The byte count is computed in long so width × height × 4 cannot overflow
                    // int.
                    pattern = registerImage(source, new ImageLoader.DecodedImage(tile.getWidth(),
                            tile.getHeight(), (long) tile.getWidth() * tile.getHeight() * 4, tile,
                            source.hashCode()));
                }
            }
            // A fill or vignette alone produces no backdrop.
            if (image == null && pattern == null) {
                // Neither an image nor a pattern: no backdrop.
                return;
            }
            // The pattern tile spans cellCount cells. A NaN opacity falls back to 1 and a missing
            // fit to "cover".
            this.backdrop = new Backdrop(createFill(background.getFill()), pattern,
                    cell * CellPatternRenderer.cellCount(cell), clamp01(background.getPatternOpacity(), 1.0f),
                    image, background.getImageFit() == null ? "cover" : background.getImageFit(),
                    clamp01(background.getImageOpacity(), 1.0f), createVignette(background.getVignette()));
        }

        private @Nullable Path imagePath(JsonObject images, String sha256) {
            return ThemeAssets.resolveThemePath(this.root,
                    JsonUtils.getString(JsonUtils.getObject(images, sha256), "path"));
        }

        private byte @Nullable [] readImageBytes(Path path) {
            byte[] bytes = ThemeAssets.readCapped(path, 16777216L);
            int[] size = bytes == null ? null : ImageSizeReader.readImageSize(bytes);
            if (size == null || Math.max(size[0], size[1]) > 2560) {
                LOG.warn("Theme image refused (missing, too large or not a static PNG, JPEG or WebP)");
                return null;
            }
            return bytes;
        }

        private ImageLoader.@Nullable DecodedImage decodeImage(byte[] bytes, float scale,
                float blurSigma) {
            ImageLoader.DecodedImage full;
            try {
                full = ImageDecoder.decodeImage(bytes, "theme");
            } catch (IOException | RuntimeException e) {
                LOG.warn("Theme image refused (it does not decode: {})", e.getClass().getSimpleName());
                return null;
            }
            Image source = (Image) full.getPixels();
            Image result = ImageScaler.blurAndScale(source, scale, blurSigma);
            // The scaler can return its input unchanged. Closing the source in that case would
            // close the result too.
            if (result != source) {
                source.close();
            }
            if (result == null) {
                return null;
            }
            return new ImageLoader.DecodedImage(result.getWidth(), result.getHeight(),
                    (long) result.getWidth() * result.getHeight() * 4, result, full.getContentHash());
        }

        private @Nullable DrawableImage registerImage(String source, ImageLoader.@Nullable DecodedImage pixels) {
            if (pixels == null) {
                return null;
            }
            // Put before acquire: the cache's loader takes the pixels back out of readyImages
            // under this same key.
            this.readyImages.put(source, pixels);
            DrawableImage image = this.cache.acquire(source);
            if (!image.isReady()) {
                LOG.warn("Theme image dropped: over the theme's {} MB of decoded pixels",
                        Long.valueOf(16L));
                return null;
            }
            return image;
        }
    }

    /**
     * The ids a theme renders with the given fill, collected from every container and button
     * state, and for nine-slice fills also from the scrollbar.
     */
    static Set<String> collectTextureIds(ResolvedTheme theme, ResolvedTheme.Fill.FillType type) {
        // Insertion order with no duplicates: the first place an id appears fixes its turn against
        // the loaders' caps, and an id used by several surfaces is loaded once.
        Set<String> ids = new LinkedHashSet<>();
        for (ResolvedTheme.Surface surface : theme.getContainers().values()) {
            addSurfaceIds(ids, surface, type);
        }
        for (ResolvedTheme.ButtonSurfaces button : theme.getButtons().values()) {
            // Null buttons are skipped here. Null containers and states are handled in
            // addSurfaceIds.
            if (button == null) {
                continue;
            }
            addSurfaceIds(ids, button.getNormal(), type);
            addSurfaceIds(ids, button.getHover(), type);
            addSurfaceIds(ids, button.getPressed(), type);
            addSurfaceIds(ids, button.getDisabled(), type);
        }
        if (type == ResolvedTheme.Fill.FillType.NINE_SLICE) {
            addId(ids, theme.getScrollbarThumb());
            addId(ids, theme.getScrollbarTrack());
        }
        return ids;
    }

    private static void addSurfaceIds(Set<String> ids, ResolvedTheme.@Nullable Surface surface,
            ResolvedTheme.Fill.FillType type) {
        ResolvedTheme.Fill fill = surface == null ? null : surface.getFill();
        if (fill != null && fill.getType() == type) {
            addId(ids, fill.getAsset());
        }
    }

    private static void addId(Set<String> ids, @Nullable String id) {
        if (id != null && !id.isEmpty()) {
            ids.add(id);
        }
    }

    /**
     * A resolved fill as a {@link Marker5}: a solid colour, a linear gradient or hard stripes;
     * a single colour when a gradient lacks usable stops, null for other fill types.
     */
    @Nullable
    static Marker5 createFill(ResolvedTheme.@Nullable Fill fill) {
        if (fill == null) {
            return null;
        }
        int[] colors = fill.getColors();
        switch (fill.getType()) {
            case SOLID:
                return SolidColor.of(fill.getColor());
            case LINEAR:
                // A gradient needs at least two colours and exactly one stop per colour. Otherwise
                // the first colour is used, or null if there are none.
                if (colors.length < 2 || fill.getStops().length != colors.length) {
                    return colors.length == 0 ? null : SolidColor.of(colors[0]);
                }
                return new Gradient(fill.getAngle(), colors, fill.getStops());
            case STRIPES:
                // Hard colour bands: each colour gets two stops, at its band's start and end.
                if (colors.length < 2) {
                    return colors.length == 0 ? null : SolidColor.of(colors[0]);
                }
                int[] bands = new int[colors.length * 2];
                float[] edges = new float[colors.length * 2];
                for (int ind = 0; ind < colors.length; ind++) {
                    bands[ind * 2] = colors[ind];
                    bands[ind * 2 + 1] = colors[ind];
                    // For example, three colours give the edges 0, 1/3, 1/3, 2/3, 2/3, 1. Repeated
                    // positions make hard boundaries instead of blends.
                    edges[ind * 2] = (float) ind / colors.length;
                    edges[ind * 2 + 1] = (float) (ind + 1) / colors.length;
                }
                return new Gradient(fill.getAngle(), bands, edges);
            default:
                return null;
        }
    }

    /** The vignette as a black radial gradient from 45% to the edges, or null when off. */
    @Nullable
    static Marker5 createVignette(float strength) {
        // A fallback of 0 means a NaN strength turns the vignette off.
        float alpha = clamp01(strength, 0.0f);
        if (alpha <= 0.0f) {
            return null;
        }
        // Locale.ROOT keeps '.' as the decimal separator in the CSS alpha. %% is a literal percent
        // sign.
        return ClassNames.parseFill(String.format(Locale.ROOT,
                "radial-gradient(ellipse at 50%% 50%%, rgba(0, 0, 0, 0) 45%%, rgba(0, 0, 0, %.3f) 100%%)",
                alpha));
    }

    /** NaN falls back; any other number is clamped to [0, 1]. */
    static float clamp01(float value, float fallback) {
        return Float.isNaN(value) ? fallback : Math.max(0.0f, Math.min(1.0f, value));
    }

    /** The id as logged: cut to 64 characters, anything unusual replaced by '?'. */
    static String sanitizeId(String id) {
        String cut = id.length() > 64 ? id.substring(0, 64) : id;
        // Only letters, digits and ". _ : -" are kept.
        return cut.replaceAll("[^A-Za-z0-9._:-]", "?");
    }
}
