/*
 * Builds a chat overlay as a layout tree and redraws it each frame from render(SubmitDesc). The
 * tree is a ChatScene root registered in the LayerRegistry, holding the message view, a
 * hidden-chat notice and a ChatBar. The constructor wires a ChatViewModel over the source
 * messages, then bindSubscriptions pushes option and module changes into it on the main scheduler,
 * and bindStyles attaches reactive colours and shadows. render sets node visibility, feeds tick,
 * focus and height to the view model, updates smooth scroll and clipping, and then draws. close
 * unregisters the layer and disposes the root, the view model and every subscription collected in
 * one CompositeDisposable.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_332;

import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;

public class ChatWidget implements AutoCloseable {
    /**
     * Text node shown where the messages would be when chat is hidden and the widget is focused;
     * its content is set in render.
     */
    private final TextElement hiddenNotice;
    private final ChatScene root;
    private final LayerRegistry layers;
    private final ChatOptionsProperties options;
    final CustomChatModule chat;
    /**
     * Constructor-supplied callback, rerun whenever the scrollback limit option emits.
     */
    private final Runnable capEnforcer;
    private final ChatViewModel messages;
    private final ChatView chatView;
    /**
     * Shared with the ChatBar; its state subject carries the search text that searchFilter turns
     * into a filter, and its screen-open subject receives search key presses.
     */
    private final DisplayStateProvider searchSubject;
    private final ChatBar scrollBar;
    /**
     * Collects every subscription and mirrored value created here, so close can dispose them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Computed once at construction; when true, render skips drawing the root unless the view
     * model reports it is animating.
     */
    private final boolean animationDisabled = !ChatScene.isFlowCompositorRequested();
    /**
     * Observers that touch the view model or nodes are moved onto this scheduler before they run.
     */
    private final Scheduler mainScheduler;

    public void render(SubmitDesc submitDesc) {
        var hidden = this.chat.getSettings().chatHidden;
        var chatScale = this.options.getChatScale().get().floatValue();
        // A scale of zero or less hides all three nodes; for example scale 0 makes shown false, so
        // every setNodeDisplay call below gets false.
        boolean shown = chatScale > 0.0F;

        // The message view needs only a visible, unhidden chat; the scroll bar also needs focus;
        // the notice needs hidden chat and focus, so the notice and the other two are never shown
        // together.
        setNodeDisplay(this.chatView, shown && !hidden);
        setNodeDisplay(this.scrollBar, shown && !hidden && submitDesc.isFocused());
        setNodeDisplay(this.hiddenNotice, shown && hidden && submitDesc.isFocused());

        if (hidden) {
            // Rebuilt every frame while hidden so the text names the key currently bound to
            // toggling chat.
            this.hiddenNotice.setContent(TextSequence.of(
                    "Chat hidden. Press " + this.chat.getSettings().toggleChatKey.getName() + " outside chat to show it."
            ));
        }

        // The scale is clamped to at least 0.01 so the bar never receives zero or a negative value
        // even though it is hidden in that case.
        this.scrollBar.applyScale(Math.max(0.01F, chatScale), this.options.getChatLineSpacing().get().floatValue());
        // Tick, pause state and view height go into the view model before the smooth scroll below,
        // which runs against them; focus counts as paused.
        this.messages.getCurrentTick().set(submitDesc.getTickCount());
        this.messages.pausedState().set(submitDesc.isFocused());
        this.messages.updateViewHeight(submitDesc.getHeight());

        // Smooth scrolling is requested only when unfocused, not hidden and the module enables
        // smooth chat; the returned value becomes the view's scroll position.
        float animation = this.messages
                .updateSmoothScroll(System.currentTimeMillis(), !submitDesc.isFocused() && !hidden && this.chat.shouldSmoothChat());
        this.chatView.setScrollPosition(animation, submitDesc.isFocused());
        // Clip height is visible line count times line height, for example 10 lines of 9 points
        // gives 90; the second argument is true when unfocused.
        root.setClip(messages.visibleLineCountState().get() * messages.lineHeightState().get(), !submitDesc.isFocused());

        // Messages are updated before the early return, so the model stays current even on frames
        // that draw nothing.
        this.messages.updateMessages();
        if (this.animationDisabled && !this.messages.isAnimating()) {
            return;
        }

        this.root.render(submitDesc.getGuiGraphics());
    }

    /**
     * Writes the display value only when it differs, so an unchanged state costs no setDisplay
     * call.
     */
    private static void setNodeDisplay(Node2 node, boolean display) {
        YogaDisplay value = display ? YogaDisplay.FLEX : YogaDisplay.NONE;
        if (node.getDisplay() != value) {
            node.setDisplay(value);
        }
    }

    @SuppressWarnings("Convert2MethodRef")
    public ChatWidget(ChatOptionsProperties optionsBridge,
                      CustomChatModule customChat,
                      ChildList<ChatMessage> sourceMessages,
                      Runnable ensureMessageCap) {
        // The scheduler is taken first because every binding made at the end of the constructor
        // observes on it.
        this.mainScheduler = WishMod.getScheduler().mainThread();
        this.root = new ChatScene(optionsBridge, customChat);
        this.layers = GuiceServices.getInstance(LayerRegistry.class);
        // Registered under the name "Chat"; close unregisters the same root.
        this.layers.register("Chat", this.root);
        this.options = optionsBridge;
        this.chat = customChat;
        this.capEnforcer = ensureMessageCap;

        this.searchSubject = new DisplayStateProvider();
        // chat is assigned before this call because createFeatureSource reads it, and the view
        // model must exist before ChatView, which takes it.
        this.messages = new ChatViewModel(sourceMessages, this.createFeatureSource(), customChat);

        // The message view is pinned absolutely to the bottom-left corner and does not grow with
        // flex layout.
        this.chatView = new ChatView(this.messages);
        this.chatView.setFlexGrow(0.0F);
        this.chatView.setPositionType(YogaPositionType.ABSOLUTE);
        this.chatView.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(0.0F));
        this.chatView.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0.0F));
        this.root.getRoot().addChild(this.chatView);

        this.hiddenNotice = new TextElement(TextSequence.EMPTY);
        this.hiddenNotice.setPositionType(YogaPositionType.ABSOLUTE);
        // The notice sits 8 points in from the left at the bottom edge.
        this.hiddenNotice.setPosition(YogaEdge.LEFT, LayoutValue.ofPoints(8.0F));
        this.hiddenNotice.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0.0F));
        this.hiddenNotice.setValue(TextElement.COLOR, SolidColor.of(-1));
        this.root.getRoot().addChild(this.hiddenNotice);

        this.scrollBar = new ChatBar(this.searchSubject, customChat);
        this.scrollBar.setPositionType(YogaPositionType.ABSOLUTE);
        // The same clamped scale and line spacing that render reapplies each frame are set once
        // here for the first layout.
        this.scrollBar.applyScale(
                Math.max(0.01F, this.options.getChatScale().get().floatValue()),
                this.options.getChatLineSpacing().get().floatValue()
        );
        this.root.getRoot().addChild(this.scrollBar);

        // Bindings come last because they reference chatView (its font size feeds the line height)
        // and scrollBar, which must already be built.
        this.bindSubscriptions();
        this.bindStyles(this.chatView, this.scrollBar);
    }

    @Override
    public void close() {
        // Teardown runs in order: the layer is removed, then the root, the view model and finally
        // all tracked subscriptions are released.
        this.layers.unregister(this.root);
        this.root.close();
        this.messages.close();
        this.disposables.dispose();
    }

    @SuppressWarnings({
            "Convert2MethodRef", "RedundantSuppression", "RedundantLambdaEscape"
    })
    private void bindSubscriptions() {
        // Each emission of the update counter triggers a relayout of the view model on the main
        // thread.
        Disposables.track(
                this.chat.getUpdateCounter().observeValue().observeOn(this.mainScheduler).subscribe(revision -> {
                    this.messages.relayout();
                } /* trigger relayout on update ^ */),
                this.disposables
        );

        // View width follows chat scale and width through scaleStream, already throttled and
        // deduplicated there.
        Observable<Float> viewWidth = this.scaleStream().observeOn(this.mainScheduler);
        ChatViewModel messages = this.messages;
        Objects.requireNonNull(messages);
        Disposables.track(viewWidth.subscribe(width -> messages.setViewWidth(width.floatValue())), this.disposables);
        Disposables.track(
                this.lineHeightStream().observeOn(this.mainScheduler)
                        .subscribe(value -> this.messages.lineHeightState().set(value)),
                this.disposables
        );
        // combinedFilter already observes on the main scheduler, so no observeOn is added here.
        Disposables.track(this.combinedFilter().subscribe(filter -> this.messages.getFilterState().set(filter)), this.disposables);
        // Toggling search activates or deactivates the bar and pushes empty text, which
        // searchFilter turns into ALLOW_ALL, clearing any previous search.
        Disposables.track(this.chat.getSearchEnabled().observeValue().observeOn(this.mainScheduler).subscribe(val -> {
            this.scrollBar.setActive(val);
            this.searchSubject.getStateSubject().onNext(TextSequence.EMPTY);
        }), this.disposables);
        Observable<Boolean> searchKey = this.chat.observeSearchKey().observeOn(this.mainScheduler);
        Subject screenOpen = this.searchSubject.getScreenOpenSubject();
        Objects.requireNonNull(screenOpen);
        Disposables.track(searchKey.subscribe(key -> screenOpen.onNext(key)), this.disposables);
        Disposables.track(chat.getScrollbackLimit().observeValue().observeOn(this.mainScheduler).subscribe(v -> capEnforcer.run()),
                disposables
        );
    }

    private BooleanFlags createFeatureSource() {
        ValueObservable<Boolean> featureEnabled = ObservedValue.mirror(this.chat.getAvatarsEnabled(), this.disposables);
        // Flag one is the avatars-enabled mirror tied to disposables; flag two returns circular
        // avatars and flag three returns align chat, both straight from the module.
        return new BooleanFlags() {
            @Override
            public ValueObservable<Boolean> getFlagOne() {
                return featureEnabled;
            }

            @Override
            public ValueObservable<Boolean> getFlagThree() {
                return chat.getAlignChat();
            }

            @Override
            public ValueObservable<Boolean> getFlagTwo() {
                return chat.getCircularAvatars();
            }
        };
    }

    private Observable<MessageFilter> combinedFilter() {
        // combineLatest emits nothing until both sources have emitted once; after that a message
        // passes only when both the visibility filter and the search filter accept it.
        return Observable.combineLatest(
                this.searchFilter(),
                this.chat.getMessageVisibility().observeValue(),
                (search, tab) -> (MessageFilter) message -> tab.filter(message) && search.filter(message)
        ).observeOn(this.mainScheduler);
    }

    private Observable<MessageFilter> searchFilter() {
        // Empty text allows everything; otherwise a message passes when its display name, with
        // formatting ignored, contains the search text.
        return this.searchSubject.getStateSubject().map(text -> text.isEmpty()
                ? MessageFilter.ALLOW_ALL
                : msg -> TextFormatUtil.containsIgnoreFormatting(msg.getDisplayName().toString(), text.toString())
        );
    }

    private Observable<Marker5> backgroundBrush() {
        // Re-reads the settings background colour on every update counter emission and wraps it as
        // a solid colour.
        return this.chat.getUpdateCounter().observeValue()
                .observeOn(this.mainScheduler)
                .map(revision -> SolidColor.of(this.chat.getSettings().backgroundColor.getRGB()));
    }

    private Observable<Marker5> textBrush() {
        // Text colour follows the chat opacity option: argbFromFloats is given three components
        // fixed at 1.0 and the opacity value.
        return ObservedValue.mirror(this.options.getChatOpacity(), this.disposables).observeValue()
                .map(val -> SolidColor.of(ColorUtil.argbFromFloats(1.0F, 1.0F, 1.0F, val.floatValue())));
    }

    @SuppressWarnings("Convert2MethodRef")
    private void bindStyles(ChatView view, ChatBar barView) {
        Observable<Marker5> textBrush = this.textBrush();
        Observable<Marker5> backgroundBrush = this.backgroundBrush();
        // Message text gets the text colour and a shadow flag re-read from settings on each update
        // counter emission; lines with class chat-line get the background colour.
        StyleNode.forType(ChatMessageElement.class)
                .child(TextElement.class)
                .withObservable(TextElement.COLOR, textBrush)
                .withObservable(TextElement.TEXT_SHADOW, this.chat.getUpdateCounter().observeValue()
                        .map(revision -> this.chat.getSettings().textShadow))
                .build()
                .attachTo(view);
        StyleNode.forClassName("chat-line").withObservable(Box.BACKGROUND, backgroundBrush).build().attachTo(view);
        // The ChatBar's text input gets the same text colour, shadow and background as the
        // messages.
        StyleNode.forType(ChatBar.class)
                .child(TextInput.class)
                .withObservable(TextElement.COLOR, textBrush)
                .withObservable(TextElement.TEXT_SHADOW, this.chat.getUpdateCounter().observeValue()
                        .map(revision -> this.chat.getSettings().textShadow))
                .build()
                .attachTo(barView);
        StyleNode.forType(ChatBar.class).child(TextInput.class).withObservable(TextElement.BACKGROUND, backgroundBrush).build().attachTo(barView);
    }

    private Observable<Float> scaleStream() {
        // Width in layout units is floor((width × 280 + 40) / max(0.01, scale)); for example width
        // 1.0 and scale 1.0 give 320, while scale 0.5 gives 640.
        return Observable.combineLatest(
                        this.options.getChatScale().observeValue(),
                        this.options.getChatWidth().observeValue(),
                        (scale, width) -> (float) Math.floor((width.doubleValue() * 280.0 + 40.0) / Math.max(0.01, scale.doubleValue()))
                )
                .throttleLatest(16L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged();
    }

    private Observable<Float> lineHeightStream() {
        return this.options.getChatLineSpacing().observeValue().map(spacing -> this.computeLineHeight(spacing));
    }

    public ChatViewModel getMessages() {
        return this.messages;
    }

    private float computeLineHeight(double optionVal) {
        // Line height is floor((1 + spacing) × font size) + 1; for example spacing 0 with font
        // size 8 gives 9, and spacing 0.5 gives 13.
        return (float) Math.floor((1.0 + optionVal) * this.chatView.getFontSize()) + 1.0F;
    }

    /**
     * Per-frame inputs to render: graphics context, height, tick count and focus, with value
     * equality over all four fields.
     */
    public static final class SubmitDesc {
        private final class_332 guiGraphics;
        private final int height;
        private final int tickCount;
        private final boolean focused;

        public SubmitDesc(class_332 guiGraphics, int height, int tickCount, boolean isFocused) {
            this.guiGraphics = guiGraphics;
            this.height = height;
            this.tickCount = tickCount;
            this.focused = isFocused;
        }

        public class_332 getGuiGraphics() {
            return this.guiGraphics;
        }

        public int getHeight() {
            return this.height;
        }

        public int getTickCount() {
            return this.tickCount;
        }

        public boolean isFocused() {
            return this.focused;
        }

        public boolean equals(Object o) {
            if (o == this) return true;
            else if (!(o instanceof SubmitDesc)) return false;
            else {
                SubmitDesc other = (SubmitDesc)o;
                if (this.getHeight() != other.getHeight()) return false;
                else if (this.getTickCount() != other.getTickCount()) return false;
                else if (this.isFocused() != other.isFocused()) return false;
                else {
                    Object this$guiGraphics1 = this.getGuiGraphics();
                    Object other$guiGraphics1 = other.getGuiGraphics();
                    if (this$guiGraphics1 == null) {
                        if (other$guiGraphics1 != null) return false;
                    } else if (!this$guiGraphics1.equals(other$guiGraphics1)) return false;

                    return true;
                }
            }
        }

        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            result = result * 59 + this.getHeight();
            result = result * 59 + this.getTickCount();
            // The two booleans hash to the distinct constants 79 and 97, and a null graphics
            // context hashes to 43.
            result = result * 59 + (this.isFocused() ? 79 : 97);
            Object $guiGraphics = this.getGuiGraphics();
            result = result * 59 + ($guiGraphics == null ? 43 : $guiGraphics.hashCode());
            return result;
        }

        public String toString() {
            return "WishChatComponentImpl.SubmitDesc(guiGraphics=" +
                            this.getGuiGraphics() + ", height=" + this.getHeight() + ", tickCount=" + this.getTickCount() + ", isFocused=" +
                            this.isFocused() + ")";
        }
    }
}
