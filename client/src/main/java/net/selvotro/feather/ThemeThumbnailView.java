/*
 * Shows a theme preview tile that starts as a placeholder coloured from the theme's swatches and
 * switches to a composed screen once a thumbnail look is available. A look already known to
 * ThemeThumbnails is applied in the constructor. Otherwise requestLoad, once the view is attached
 * to a render scene, asks for the look, and the reply is posted back through the scheduler
 * captured at request time. applyThumbnail swaps the stylesheet on the screen, rebuilds the art
 * layer and flips the hidden class between the two boxes. Detaching unsubscribes the listener and
 * resets the request flag, so a later attach can request again.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.function.Consumer;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

@ProfileClass
final class ThemeThumbnailView extends Box {
    static final String THUMBNAIL_LAYOUT_PATH = "dawn:ui/themes/thumb.xml";

    /** Style class that hides either the placeholder or the composed screen. */
    private static final String HIDDEN_CLASS = "hidden";
    private final ThemeThumbnails thumbnails;
    private final String themeRef;
    /**
     * Passed with the ref to ThemeThumbnails.request.
     */
    private final long version;

    /** Dot pattern colour and grid cell size. */
    static final class ThumbnailDots {
        private final int argb;
        private final float cell;

        public ThumbnailDots(final int argb, final float cell) {
            this.argb = argb;
            this.cell = cell;
        }

        public int getArgb() {
            return this.argb;
        }

        public float getCell() {
            return this.cell;
        }

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ThumbnailDots)) return false;
            final ThumbnailDots other = (ThumbnailDots) o;
            // Cells compare with Float.compare, matching the floatToIntBits hash, so NaN cells are
            // equal and 0.0 differs from -0.0.
            if (this.getArgb() != other.getArgb()) return false;
            if (Float.compare(this.getCell(), other.getCell()) != 0) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getArgb();
            result = result * PRIME + Float.floatToIntBits(this.getCell());
            return result;
        }

        public String toString() {
            return "YThemeThumbnail.Dots(argb=" + this.getArgb() + ", cell=" + this.getCell() + ")";
        }
    }

    private final Box placeholder;
    private final Box screen;
    private final Box art;
    /**
     * Kept as one instance so that unsubscribe receives the same object that request registered.
     */
    private final Consumer<ThemeThumbnails.Look> loadedListener = this::onLoaded;

    @Nullable
    private ThemeThumbnails.Look currentThumbnail;
    @Nullable
    private Stylesheet currentHolder;
    /**
     * Set by requestLoad and cleared on detach, so each attachment requests at most once.
     */
    private boolean loadRequested;
    /** Read from the load callback, which may run on another thread. */
    @Nullable
    private volatile Scheduler scheduler;
    private boolean attached2;


    ThemeThumbnailView(final ThemeThumbnails thumbnails, final String ref, final long version, final List<Integer> swatches) {
        super("Theme Thumbnail");
        this.thumbnails = thumbnails;
        this.themeRef = ref;
        this.version = version;
        this.getStyleSet().addName("theme-thumb");

        this.placeholder = UiHelper.createPanel("Thumbnail Placeholder", "thumb-placeholder");
        // OR-ing 0xFF000000 forces full alpha onto the swatch RGB.
        UiHelper.setBackgroundColor(this.placeholder, 0xFF000000 | swatchColor(swatches, 0));
        final Box window = UiHelper.createPanel("Thumbnail Placeholder Window", "thumb-placeholder-window");
        UiHelper.setBackgroundColor(window, 0xFF000000 | swatchColor(swatches, 1));
        final Box line = UiHelper.createPanel("Thumbnail Placeholder Line", "thumb-placeholder-line");
        UiHelper.setBackgroundColor(line, 0xFF000000 | swatchColor(swatches, 2));
        final Box button = UiHelper.createPanel("Thumbnail Placeholder Button", "thumb-placeholder-button");
        UiHelper.setBackgroundColor(button, 0xFF000000 | swatchColor(swatches, 3));
        window.addChild(line);
        window.addChild(button);
        this.placeholder.addChild(window);
        this.addChild(this.placeholder);

        this.screen = UiHelper.createPanel("Thumbnail Screen", "thumb-screen", ThemeThumbnailView.HIDDEN_CLASS);
        this.art = UiHelper.createPanel("Thumbnail Art", "thumb-art");
        this.screen.addChild(this.art);
        UiLoader.loadTemplate(THUMBNAIL_LAYOUT_PATH).instantiate(this.screen);
        this.addChild(this.screen);

        // A cached look replaces the placeholder without needing a load request.
        final ThemeThumbnails.Look known = thumbnails.getLook(ref);
        if (known != null) {
            this.applyThumbnail(known);
        }

        this.register(d -> {
            this.attached2 = true;
            Disposables.track(
                Disposable.fromAction(() -> {
                    this.attached2 = false;
                    this.loadRequested = false;
                    this.thumbnails.unsubscribe(this.themeRef, this.loadedListener);
                }),
                d
            );
        });
    }

    private static int swatchColor(final List<Integer> swatches, final int index) {
        // Indices past the end reuse the last swatch: with two swatches, index 3 reads index 1; an
        // empty list gives 0x171717 for every part.
        return swatches.isEmpty() ? 0x171717 : swatches.get(Math.min(index, swatches.size() - 1));
    }

    String getThemeRef() {
        return this.themeRef;
    }

    boolean isShowingThumbnail() {
        return this.currentThumbnail != null && !this.screen.getStyleSet().containsName(HIDDEN_CLASS) && this.placeholder.getStyleSet().containsName(HIDDEN_CLASS);
    }

    @Nullable
    ThemeThumbnails.Look getCurrentThumbnail() {
        return this.currentThumbnail;
    }

    void requestLoad() {
        if (this.loadRequested || !this.attached2 || this.getRenderScene() == null) {
            return;
        }
        this.loadRequested = true;
        // The scheduler is stored before request, so a listener call made during request already
        // finds it.
        this.scheduler = this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);
        this.thumbnails.request(this.themeRef, this.version, this.loadedListener);
    }

    private void onLoaded(final ThemeThumbnails.Look loaded) {
        final Scheduler scheduler = this.scheduler;
        // No scheduler means no load was requested, so the look is dropped.
        if (scheduler == null) {
            return;
        }
        scheduler.scheduleDirect(() -> {
            // Rechecked on the scheduler thread: a detach in between, or the same look already
            // shown, skips the apply.
            if (this.attached2 && loaded != this.currentThumbnail) {
                this.applyThumbnail(loaded);
            }
        });
    }

    private void applyThumbnail(final ThemeThumbnails.Look next) {
        // The old sheet is unapplied before the new one is applied; an unchanged sheet is left
        // alone.
        if (this.currentHolder != next.getSheet()) {
            if (this.currentHolder != null) {
                this.currentHolder.unapply(this.screen);
            }
            next.getSheet().apply(this.screen);
            this.currentHolder = next.getSheet();
        }
        // Art is rebuilt only for a different look, while the hidden classes are set every time.
        if (this.currentThumbnail != next) {
            populateArt(this.art, next.getImage(), next.getImageOpacity(), next.getImageFit(), next.getPattern());
        }
        this.currentThumbnail = next;
        UiHelper.toggleCssClass(this.screen, HIDDEN_CLASS, false);
        UiHelper.toggleCssClass(this.placeholder, HIDDEN_CLASS, true);
    }

    /**
     * Rebuilds the art layer: the optional image at the given opacity and fit, then the
     * optional dot pattern on top.
     */
    static void populateArt(
        final Box art,
        @Nullable final String image,
        final float imageOpacity,
        final String imageFit,
        @Nullable final ThumbnailDots pattern
    ) {
        // Clearing first keeps repeated calls from stacking layers.
        art.removeAllChildren();
        if (image != null) {
            final ImageElement view = new ImageElement(image);
            // Only the fit value "center" gives CONTAIN; any other value, including null, gives
            // COVER.
            view.setObjectFit("center".equals(imageFit) ? ImageElement.ObjectFit.CONTAIN : ImageElement.ObjectFit.COVER);
            view.setPositionType(YogaPositionType.ABSOLUTE);
            view.setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0.0F));
            view.setValue(OPACITY, imageOpacity);
            view.getStyleSet().addName("thumb-image");
            art.addChild(view);
        }
        if (pattern != null) {
            art.addChild(new ThumbnailPattern(pattern));
        }
    }

    /** Draws a grid of rounded dots inset by half a cell from each edge. */
    static final class ThumbnailPattern extends SceneNode {
        private final ThumbnailDots dots;

        ThumbnailPattern(final ThumbnailDots dots) {
            super("Thumbnail Pattern");
            this.dots = dots;
            this.setPositionType(YogaPositionType.ABSOLUTE);
            this.setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0.0F));
        }

        @Override
        public void draw(final DrawContext context) {
            final float width = this.getLayoutWidth();
            final float height = this.getLayoutHeight();
            final float cell = this.dots.getCell();
            // Dot size is a fifth of the cell but at least 1: a cell of 10 gives 2-unit dots with
            // corner radius 1.
            final float size = Math.max(1F, cell * 0.2F);
            final CornerRadii round = new CornerRadii(size / 2);
            final SolidColor brush = SolidColor.of(this.dots.getArgb());
            // Dots start half a cell in and stop once a dot would cross the far inset: for width
            // 40 and cell 10, x takes 5, 15 and 25, since 35 + 2 exceeds 35.
            for (float y = cell / 2; y + size <= height - cell / 2; y += cell) {
                for (float x = cell / 2; x + size <= width - cell / 2; x += cell) {
                    context.drawRoundedRect(x, y, size, size, brush, round);
                }
            }
        }
    }
}
