/*
 * Draws a chat window as a row holding a lazily filled message column and an absolutely positioned
 * scroll thumb panel. Changes to scroll offset, visible line count, the filtered messages, total
 * lines and revision all call scheduleRecompute. That method merges them into one
 * recomputeVisibility per scheduler pass, which asks the view model for the visible range and
 * loads only that window into the column. setScrollPosition sizes the view and sets clipping. It
 * also stores a pixel slide offset that MessageColumn adds to its top.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaPositionType;

public class ChatView extends Box {

    private static final Logger LOGGER = LoggerFactory2.createConditionalLogger(
        "YChatView",
        Level.OFF
    );
    public static final String SCROLL_THUMB_PANEL_ID = "scroll-thumb-panel";

    public static final int VERTICAL_PADDING = 4;
    public static final int SEPARATOR_SIZE = 1;
    public static final int HORIZONTAL_PADDING = 4;

    final ChatViewModel viewModel;
    private final MessageColumn messageColumn;
    private final Box scrollThumb;

    /**
     * Set while a recompute is queued, so a burst of change events schedules only one
     * recomputeVisibility; cleared when that method runs.
     */
    private boolean recomputePending = false;
    /**
     * Starts as NaN, which equals no float, so the first setScrollPosition call always applies a
     * height.
     */
    private float lastHeight2 = Float.NaN;
    /**
     * Focus cached as 1 or 0; -1 matches neither, so the first setScrollPosition always applies an
     * overflow mode.
     */
    private int lastFocused = -1;
    /**
     * Scroll offset in whole pixels, read directly by MessageColumn.getTop.
     */
    float slideOffset;

    public ChatView(ChatViewModel viewModel) {
        super("Chat Component");

        this.viewModel = viewModel;

        this.setFlexDirection(YogaFlexDirection.ROW);
        this.setAlignItems(YogaAlign.FLEX_END);

        this.messageColumn = new MessageColumn(this);
        // COLUMN_REVERSE lays the first child out at the bottom with later children above it; grow
        // and shrink of 0 keep the column at its content size instead of fitting it to the view.
        this.messageColumn.setFlexDirection(YogaFlexDirection.COLUMN_REVERSE);
        this.messageColumn.setJustifyContent(YogaJustify.FLEX_END);
        this.messageColumn.setFlexGrow(0f);
        this.messageColumn.setFlexShrink(0f);

        this.addChild(messageColumn);

        this.scrollThumb = new ChatThumbPanel(
            new ScrollState(
                viewModel.observeTotalLines().map(Integer::longValue),
                viewModel.visibleLineCountState().observeValue().map(Integer::longValue),
                viewModel.scrollOffsetState().observeValue().map(Integer::longValue)
            )
        );
        this.scrollThumb.getStyleSet().addName(SCROLL_THUMB_PANEL_ID);
        // Absolute positioning pinned to right, top and bottom takes the thumb out of the row
        // flow, so it overlays the right edge at full height; z-index 100 draws it above the
        // messages.
        this.scrollThumb.setPositionType(YogaPositionType.ABSOLUTE);
        this.scrollThumb.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(0f));
        this.scrollThumb.setPosition(YogaEdge.TOP, LayoutValue.ofPoints(0f));
        this.scrollThumb.setPosition(YogaEdge.BOTTOM, LayoutValue.ofPoints(0f));
        this.scrollThumb.setValue(SceneNode.Z_INDEX, 100);
        this.addChild(scrollThumb);

        this.register(disposables -> {
                Disposables.track(
                    viewModel.scrollOffsetState()
                        .observeValue()
                        .subscribe(value -> this.scheduleRecompute()),
                    disposables
                );
                // A zero count and repeated equal counts are dropped, so neither triggers a
                // recompute.
                Disposables.track(
                    viewModel
                        .visibleLineCountState()
                        .observeValue()
                        .filter(value -> value != 0)
                        .distinctUntilChanged()
                        .subscribe(value -> this.scheduleRecompute()),
                    disposables
                );
                Disposables.track(
                    viewModel
                        .getFilteredMessages()
                        .getEvents()
                        .subscribe(value -> this.scheduleRecompute()),
                    disposables
                );
                Disposables.track(
                    viewModel
                        .observeTotalLines()
                        .subscribe(value -> this.scheduleRecompute()),
                    disposables
                );
                Disposables.track(
                    viewModel
                        .revisionState()
                        .observeValue()
                        .subscribe(value -> this.scheduleRecompute()),
                    disposables
                );
            }
        );

        // Line height becomes the HEIGHT of nodes with the chat-line class under this view, so all
        // lines follow the state together.
        var lineHeight = viewModel
            .lineHeightState()
            .observeValue()
            .map(LayoutValue::ofPoints);
        StyleNode.forClassName("chat-line")
            .withObservable(Box.HEIGHT, lineHeight)
            .withValue(Box.ALIGN_ITEMS, YogaAlign.FLEX_END)
            .build()
            .attachTo(this);

        // The thumb panel is shown only while pausedState is true and gets DISPLAY NONE otherwise.
        StyleNode.forType(ChatThumbPanel.class)
            .withObservable(
                Box.DISPLAY,
                viewModel
                    .pausedState()
                    .observeValue()
                    .map(paused -> paused ? YogaDisplay.FLEX : YogaDisplay.NONE)
            )
            .build()
            .attachTo(this);
    }

    public void setScrollPosition(float lines, boolean focused) {
        float lineHeight = viewModel.lineHeightState().get();
        float height = viewModel.visibleLineCountState().get() * lineHeight;
        if (height != this.lastHeight2) {
            this.lastHeight2 = height;
            this.setHeight(LayoutValue.ofPoints(height));
        }

        if ((focused ? 1 : 0) != this.lastFocused) {
            this.lastFocused = focused ? 1 : 0;
            this.setOverflow(focused ? YogaOverflow.VISIBLE : YogaOverflow.HIDDEN);
        }

        float slide = Math.round(lines * lineHeight);
        if (slide != this.slideOffset) {
            this.slideOffset = slide;
            // The column's top includes the slide offset, so its items are invalidated to pick up
            // the new position.
            this.messageColumn.invalidateAll();
        }
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    private SceneNode createMessage(MessageEntry message) {
        return new ChatMessageElement(message);
    }

    private void scheduleRecompute() {
        if (recomputePending) {
            return;
        }
        recomputePending = true;
        // Queued for the STRUCTURE change kind before submit, so events in the same pass share one
        // layout query.
        this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(this::recomputeVisibility);
    }

    private void recomputeVisibility() {
        LOGGER.info("recomputeVisibility");
        // Cleared before the layout call so events fired during layout or loading can queue a
        // fresh recompute.
        this.recomputePending = false;
        ChatViewModel.VisibleMessageRange range = this.viewModel.layout();
        this.messageColumn.loadWindow(range.getStart(), range.getEnd());
    }

    static final class MessageColumn extends LazyItemPanel<MessageEntry> {

        private final ChatView chatView;

        MessageColumn(ChatView view) {
            super("Message Column", view.viewModel.getFilteredMessages(), view::createMessage);
            this.chatView = view;
        }

        /**
         * Adding slideOffset moves the whole column by the scroll amount without rebuilding its
         * items.
         */
        @Override
        public float getTop() {
            // Shift by the current slide offset of the chat view
            return super.getTop() + this.chatView.slideOffset;
        }
    }

}
