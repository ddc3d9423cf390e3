/*
 * Shows a rotating store collection as a card of slides with matching dots, a name, a countdown
 * pill and a refresh button. The constructor loads a template, finds its named nodes and registers
 * subscriptions that push view-model streams into node display, text and slide selection. Each
 * subscription is tracked on the container, so it is disposed with it. A frame callback ticks the
 * view model and checks whether the card fits below the given above nodes, and that result
 * combines with observeHasItems to show or hide the card. Each completed cycle fetches the current
 * item and hands it back through setLoadedItem.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaDisplay;

public class StoreCollectionCard extends Box {

    private static final String STORE_COLLECTION_LAYOUT = "dawn:ui/menu/store-collection.xml";

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("StoreCollectionView");

    /** Active slide and dot class names. */
    private static final String ACTIVE_CLASS = "active";

    /** Static layout classes. */
    private static final String SLIDE_CLASS = "collection-slide";
    private static final String DOT_CLASS = "collection-dot";

    /** Shared slide fallback for collections without a thumbnail. */
    private static final String STUB_ICON_URL = "resource:/assets/dawn/textures/gui/web/icon/stub-icon.svg";

    /** Gap kept between the card and the nodes above it. */
    private static final float SPACING = 8.0f;

    private final FeaturedRotation viewModel;

    private final SceneNode slides;

    private final SceneNode dots;

    private final List<ImageElement> slideNodes = new ArrayList<>();

    private final List<Box> dotNodes = new ArrayList<>();

    /**
     * Kept in a field so the same reference is both added to and removed from the scene.
     */
    private final RenderScene.FrameCallback frameCallback = this::onFrame;

    private final List<SceneNode> aboveNodes;

    /**
     * Starts true, so the card may show before the first frame check runs.
     */
    private final ObservedValue<Boolean> visible = ObservedValue.of(true);

    /**
     * Holds the last positive layout height, so a zero height, as while the card is hidden, does
     * not make it appear to fit.
     */
    private float cachedHeight;

    public StoreCollectionCard(FeaturedRotation viewModel, SceneNode... above) {
        super("Store Collection Card");

        this.viewModel = viewModel;
        this.aboveNodes = Arrays.asList(above);

        UiRoot names = UiLoader.loadTemplate("wish:ui/menu/store-collection.xml")
                .instantiate(this);

        this.slides = names.getNode("slides", SceneNode.class);
        this.dots = names.getNode("dots", SceneNode.class);

        TextElement name = names.getNode("collectionName", TextElement.class);
        TextElement timer = names.getNode("collectionTimer", TextElement.class);
        Box timerPill = names.getNode("collectionTimerPill", Box.class);
        names.getNode("collectionTimerIcon", TextElement.class)
                .setContent(TextSequence.of(String.valueOf('\uf017')));
        names.getNode("collectionAction", Button.class).setAction(this.viewModel::refresh);

        setInteractive(false);

        this.register(container -> {
            Scheduler structure = getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);
            Scheduler property = getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP);

            // The card displays as FLEX only when the view model has items and the frame check
            // found room; distinctUntilChanged skips repeated values.
            Disposables.track(bindObservable(
                            Observable.combineLatest(this.viewModel.observeHasItems(), this.visible.observeValue(),
                                            (shown, fits) -> shown && fits ? YogaDisplay.FLEX : YogaDisplay.NONE)
                                    .distinctUntilChanged()
                                    .observeOn(structure),
                            Node2.DISPLAY),
                    container);

            Disposables.track(this.viewModel.observeSlugs()
                    .observeOn(structure)
                    .subscribe(this::updateSlides), container);

            Disposables.track(name.bindObservable(this.viewModel.observeItemName()
                            .map(TextSequence::of)
                            .observeOn(property),
                    TextElement.TEXT), container);

            Disposables.track(timer.bindObservable(this.viewModel.observeCountdownText()
                            .map(TextSequence::of)
                            .observeOn(property),
                    TextElement.TEXT), container);

            // The countdown pill is hidden whenever the countdown text is empty.
            Disposables.track(timerPill.bindObservable(this.viewModel.observeCountdownText()
                            .map(text -> text.isEmpty() ? YogaDisplay.NONE : YogaDisplay.FLEX)
                            .distinctUntilChanged()
                            .observeOn(structure),
                    Node2.DISPLAY), container);

            Disposables.track(this.viewModel.observeSlideIndex()
                    .observeOn(property)
                    .subscribe(this::selectSlide), container);

            // switchMapMaybe drops an unfinished fetch when a new cycle completes. Fetch errors
            // are logged and turned into an empty result, so the stream keeps running.
            Observable items = this.viewModel.observeCycleCompleted()
                    .switchMapMaybe(request -> this.viewModel.fetchCurrentItem()
                    .toMaybe()
                    .doOnError(error -> LOGGER.warn("Store collection failed to load", error))
                    .onErrorComplete())
                    .observeOn(structure);

            FeaturedRotation rotation = this.viewModel;

            Disposables.track(items.subscribe(item -> rotation.setLoadedItem((Optional) item)), container);

            // The frame callback is only added if a scene exists at registration, and its removal
            // is tracked on the container.
            RenderScene scene = getScene();

            if (scene != null) {
                scene.addFrameCallback(this.frameCallback);
                container.add(Disposable.fromAction(() -> scene.removeFrameCallback(this.frameCallback)));
            }
        });
    }

    /**
     * Returns false in every case, after ticking the view model and updating visible.
     */
    private boolean onFrame(long frameTimeNanos) {
        this.viewModel.tick(Platform2.millis(), class_310.method_1551().method_1569());
        this.visible.set(this.isClearOfBlocks());
        return false;
    }

    private boolean isClearOfBlocks() {
        SceneNode page = this.getParent()
                .orElse(null);

        if (page == null) {
            return true;
        }

        if (this.getLayoutHeight() > 0) {
            this.cachedHeight = this.getLayoutHeight();
        }

        // top is where the card would start if its bottom sat SPACING above the page's bottom
        // edge. For a page at y 0 with height 600 and a card of height 120, top is 472. An above
        // node at y 400 with height 70 reaches 478 with spacing, so the card does not fit.
        float top = FlowEventProcessor.getAbsoluteY(page) + page.getLayoutHeight() - SPACING - this.cachedHeight;

        for (int ind = 0; ind < this.aboveNodes.size(); ind++) {
            SceneNode block = this.aboveNodes.get(ind);

            if (isVisibleNode(block)
                    && FlowEventProcessor.getAbsoluteY(block) + block.getLayoutHeight() + SPACING > top) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks up the ancestor chain so nodes inside hidden parents are
     * skipped even if their own Yoga display still reports flex.
     */
    private static boolean isVisibleNode(SceneNode node) {
        for (SceneNode current = node; current != null; current = current.getParent().orElse(null)) {
            if (current.getDisplay() == YogaDisplay.NONE) {
                return false;
            }
        }
        // A node with zero layout height is treated as not visible, so empty nodes never block the
        // card.
        return node.getLayoutHeight() > 0;
    }

    /** Rebuilds slide and dot rows for the current collection. */
    private void updateSlides(List<String> slugs) {
        this.slides.removeAllChildren();
        this.dots.removeAllChildren();
        this.slideNodes.clear();
        this.dotNodes.clear();

        // Adds one slide and one dot per slug in the same order, so index i refers to the same
        // item in both lists.
        for (String slug : slugs) {
            ImageElement slide = new ImageElement();
            slide.getStyleSet()
                    .addName(SLIDE_CLASS);
            slide.setObjectFit(ImageElement.ObjectFit.CONTAIN);

            String url = this.viewModel.thumbnailUrlFor(slug);

            slide.setSource(url == null ? STUB_ICON_URL : url);
            this.slides.addChild(slide);
            this.slideNodes.add(slide);

            Box dot = new Box("Collection Dot");

            dot.getStyleSet()
                    .addName(DOT_CLASS);
            this.dots.addChild(dot);
            this.dotNodes.add(dot);
        }

        // With no slugs both lists are empty, and selecting index 0 changes nothing.
        this.selectSlide(0);
    }

    /** Marks the selected slide and dot active. */
    private void selectSlide(int active) {
        // Indexes dotNodes with the slide index, relying on updateSlides keeping both lists the
        // same length. An index outside the range leaves every node inactive.
        for (int index = 0; index < this.slideNodes.size(); index++) {
            boolean selected = index == active;

            setActiveState(this.slideNodes.get(index), selected);
            setActiveState(this.dotNodes.get(index), selected);
        }
    }

    private static void setActiveState(SceneNode node, boolean present) {
        if (present) {
            node.getStyleSet()
                    .addName(ACTIVE_CLASS);
        } else {
            node.getStyleSet()
                    .removeName(ACTIVE_CLASS);
        }
    }
}
