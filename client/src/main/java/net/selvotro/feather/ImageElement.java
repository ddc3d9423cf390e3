/*
 * Element that draws an image, fetched by its source string from the scene's image cache, with
 * object-fit scaling, optional tiling, smoothing, a mask brush and a fade-in. Styled properties
 * reach private fields through the static handlers, and changing src reloads the image only when
 * the value differs. The image is acquired while attached to a scene and released on detach. A
 * listener on the image restarts the fade clock and forces a redraw. draw fits or tiles the image
 * inside the padded content box and pushes an alpha layer while the fade runs.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.Optional;

import org.appliedenergistics.yoga.YogaEdge;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class ImageElement extends Box {
    public enum ObjectFit {
        FILL,
        CONTAIN,
        COVER
    }

    public static final PropertyKey<String> sourceProperty = OptionFactory.create(
            ImageElement.class, "src", "");

    public static final PropertyKey<ObjectFit> objectFitProperty = OptionFactory.create(
            ImageElement.class, "object-fit", ObjectFit.FILL);

    public static final PropertyKey<Boolean> smoothingProperty = OptionFactory.create(
            ImageElement.class, "image-smoothing", true);

    /** Fade-in duration in seconds. 0 disables the fade. */
    public static final PropertyKey<Float> fadeInProperty = OptionFactory.create(
            ImageElement.class, "fade-in", 0f);

    /** Tile height; {@code <= 0} draws the image once at the fitted rect. */
    public static final PropertyKey<Float> tileSizeProperty = OptionFactory.create(
            ImageElement.class, "tile-size", 0f);

    public static final PropertyKey<Marker5> maskColorProperty = OptionFactory.create(
            ImageElement.class, "mask-color", StyledPropertyMetadata.<Marker5>builder()
                    .defaultValue(Optional.empty())
                    .build());

    static {
        // Each handler maps the property's Optional value onto its field, falling back to the
        // property's own default when the value is absent. fade-in converts seconds to
        // milliseconds, so 0.25 becomes 250.
        sourceProperty.onOwnerHandler(ImageElement.class,
                (box, value) -> box.applySource(value.orElse("")));
        objectFitProperty.onOwnerHandler(ImageElement.class,
                (box, value) -> box.objectFit = value.orElse(ObjectFit.FILL));
        smoothingProperty.onOwnerHandler(ImageElement.class,
                (box, value) -> box.smoothing = value.orElse(true));
        fadeInProperty.onOwnerHandler(ImageElement.class,
                (box, value) -> box.fadeDurationMillis = value.orElse(0f) * 1000f);
        tileSizeProperty.onOwnerHandler(ImageElement.class,
                (box, value) -> box.tileSize = value.orElse(0f));
        maskColorProperty.onOwnerHandler(ImageElement.class,
                (box, value) -> box.maskBrush = value.orElse(null));
    }

    /**
     * A single stored instance, so that removeListener gets the same object that addListener
     * registered. A fresh method reference each time might not match.
     */
    private final Runnable fadeStartCallback = ImageElement.this::markFadeStart;

    @Nullable
    private DrawableImage image;
    /**
     * Last applied src. applySource compares against it, so setting the same value again does not
     * reload.
     */
    private String currentSource = "";
    private ObjectFit objectFit = ObjectFit.FILL;
    private boolean smoothing = true;
    private float fadeDurationMillis;
    private float tileSize;
    @Nullable
    private Marker5 maskBrush;
    /**
     * Time the fade starts from. getFadeOpacity measures elapsed time from here.
     */
    private long fadeStartMillis;
    /**
     * Scratch array reused by draw for computeFitRect's result, so no array is allocated per
     * frame.
     */
    private final float[] outputRect = new float[4];

    public ImageElement() {
        super("Image");
    }

    public ImageElement(String source) {
        this();
        setSource(source);
    }

    public String getSource() {
        return getOptional(sourceProperty).orElse("");
    }

    public void setSource(@Nullable String value) {
        setValue(sourceProperty, value == null ? "" : value);
    }

    public ObjectFit getObjectFit() {
        return objectFit;
    }

    public void setObjectFit(ObjectFit objectFit) {
        setValue(objectFitProperty, objectFit);
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public void setSmoothing(boolean smoothing) {
        setValue(smoothingProperty, smoothing);
    }

    /** Tile height; {@code <= 0} disables tiling. */
    public float getTileSize() {
        return tileSize;
    }

    public void setTileSize(float tileSize) {
        setValue(tileSizeProperty, tileSize);
    }

    /** Mask brush the image is drawn through. */
    public void setMaskColor(@Nullable Marker5 maskBrush) {
        if (maskBrush == null) {
            clearValue(maskColorProperty);
        } else {
            setValue(maskColorProperty, maskBrush);
        }
    }

    /** Fade-in duration in seconds. 0 disables the fade. */
    public void setFadeIn(float seconds) {
        setValue(fadeInProperty, seconds);
    }

    @Nullable
    public DrawableImage getImage() {
        return image;
    }

    public boolean hasLoadedImage() {
        return this.image != null && this.image.isReady();
    }

    /** Current fade-in opacity in {@code [0, 1]} at {@code nowMillis}; {@code 1} when no fade is active. */
    public float getFadeOpacity(long nowMillis) {
        if (this.fadeDurationMillis <= 0f) return 1.0f;
        // Example: a 0.5 s fade gives a duration of 500 ms; 250 ms after the start the opacity is
        // 0.5, and from 500 ms on it stays at 1.
        return Math.min(1.0f, Math.max(0.0f, (nowMillis - this.fadeStartMillis) / this.fadeDurationMillis));
    }

    /** True while the fade-in is still in progress. */
    public boolean isFading(long nowMillis) {
        // False while no image is loaded or ready, even if the fade clock has not run out.
        return hasLoadedImage() && getFadeOpacity(nowMillis) < 1.0f;
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // loadImage returns early without a scene, so attaching is where a source set earlier
        // first gets loaded.
        loadImage();
    }

    @Override
    protected void onDetach() {
        // The image is released before the base detach runs.
        releaseImage();
        super.onDetach();
    }

    private void applySource(String newSource) {
        // An unchanged source keeps the current image; a new one releases the old image before
        // acquiring the next.
        if (newSource.equals(this.currentSource)) return;
        this.currentSource = newSource;
        releaseImage();
        loadImage();
    }

    /** Acquires the cache entry for {@link #currentSource}; no-op without a scene, source or if already loaded. */
    private void loadImage() {
        if (this.image != null || this.currentSource.isEmpty()) return;
        RenderScene scene = getScene();
        if (scene == null) return;

        DrawableImage acquired = scene.getOrCreateCache().acquire(this.currentSource);
        this.image = acquired;

        // The listener is added before the fade start is chosen, so a later call from the image
        // resets fadeStartMillis.
        acquired.addListener(this.fadeStartCallback);

        // An image that is already ready starts far in the past so it shows fully opaque at once
        this.fadeStartMillis = acquired.isReady() ? Long.MIN_VALUE / 2 : 0L;
        requestRender();
    }

    private void releaseImage() {
        DrawableImage imageToRelease = this.image;
        if (imageToRelease == null) return;
        // The field is cleared first so that loadImage can acquire a new entry afterwards.
        this.image = null;

        imageToRelease.removeListener(this.fadeStartCallback);

        imageToRelease.release();
        requestRender();
    }

    private void markFadeStart() {
        // Starts the fade from now and forces a redraw so it becomes visible.
        this.fadeStartMillis = Platform2.millis();
        requestRender();
    }

    private void requestRender() {
        // The whole node: markDirtyIfNeeded alone leaves a flow page's recorded draw as it was, so an
        // image loaded after the node's draw was not drawn.
        invalidateAll();
    }

    @Override
    public void draw(DrawContext context) {
        super.draw(context);

        DrawableImage img = this.image;
        // Nothing is drawn for a missing or unready image, an image with no size, or a content box
        // with no room.
        if (img == null || !img.isReady()) return;

        int sourceW = img.getWidth();
        int sourceH = img.getHeight();
        if (sourceW <= 0 || sourceH <= 0) return;

        float elementW = getLayoutWidth();
        float elementH = getLayoutHeight();
        float paddingLeft = getLayoutNode().getLayoutPadding(YogaEdge.LEFT);
        float paddingTop = getLayoutNode().getLayoutPadding(YogaEdge.TOP);
        float paddingRight = getLayoutNode().getLayoutPadding(YogaEdge.RIGHT);
        float paddingBottom = getLayoutNode().getLayoutPadding(YogaEdge.BOTTOM);
        // Example: a width of 100 with 10 padding on each side gives a content width of 80.
        float contentW = elementW - paddingLeft - paddingRight;
        float contentH = elementH - paddingTop - paddingBottom;
        if (contentW <= 0 || contentH <= 0) return;

        long nowMillis = Platform2.millis();
        float fadeOpacity = getFadeOpacity(nowMillis);
        boolean fading = fadeOpacity < 1.0f;

        if (fading) {
            context.pushAlpha(fadeOpacity);
            // Asks for another paint after the next millisecond, so the fade keeps advancing until
            // the opacity reaches 1.
            scheduleRepaint(nowMillis + 1L);
        }

        context.fillRoundedRect(0, 0, elementW, elementH, getRadii());

        try {
            // Tiles keep the image's aspect ratio: a tile size of 20 and a 200x100 image give
            // tiles 40 wide by 20 high. Rows and columns start at the padding, and the last tile
            // may reach past the content edge.
            if (this.tileSize > 0f) {
                float tileH = this.tileSize;
                float tileW = tileH * sourceW / sourceH;
                for (float ty = paddingTop; ty < paddingTop + contentH; ty += tileH) {
                    for (float tx = paddingLeft; tx < paddingLeft + contentW; tx += tileW) {
                        context.drawImageClipped(img, 0, 0, sourceW, sourceH,
                                tx, ty, tx + tileW, ty + tileH,
                                this.smoothing, null, this.maskBrush);
                    }
                }
            } else {
                // Without tiling, the image goes into a single rect chosen by object-fit.
                float[] rect = this.outputRect;
                computeFitRect(this.objectFit, sourceW, sourceH,
                        paddingLeft, paddingTop, contentW, contentH, rect);
                context.drawImageClipped(img, 0, 0, sourceW, sourceH,
                        rect[0], rect[1], rect[2], rect[3],
                        this.smoothing, null, this.maskBrush);
            }
        } finally {
            // One entry is popped in every case, and a second one, matching pushAlpha, only when
            // fading.
            context.popTransform();
            if (fading) context.popTransform();
        }
    }

    /** Picks {@code fit}'s centered destination rect, writing it into {@code out} as {@code [x0, y0, x1, y1]}. */
    public static void computeFitRect(ObjectFit fit, float sourceW, float sourceH,
                                      float ox, float oy, float boxW, float boxH, float[] out) {
        // FILL stretches the image over the whole box; a source with no size falls back to the
        // same rect.
        if (fit == ObjectFit.FILL || sourceW <= 0 || sourceH <= 0) {
            out[0] = ox;
            out[1] = oy;
            out[2] = ox + boxW;
            out[3] = oy + boxH;
            return;
        }

        float scaleX = boxW / sourceW;
        float scaleY = boxH / sourceH;
        // Example with a 200x100 image in a 100x100 box at 0,0: CONTAIN uses a scale of 0.5 and
        // gives [0, 25, 100, 75]. COVER uses a scale of 1 and gives [-50, 0, 150, 100].
        float scale = (fit == ObjectFit.CONTAIN) ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        float destW = sourceW * scale;
        float destH = sourceH * scale;
        out[0] = ox + (boxW - destW) / 2f;
        out[1] = oy + (boxH - destH) / 2f;
        out[2] = out[0] + destW;
        out[3] = out[1] + destH;
    }
}
