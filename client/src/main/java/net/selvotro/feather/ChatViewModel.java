/*
 * Keeps a filtered, scrollable, animated view of chat messages for display. Source ChatMessages
 * are mapped into MessageEntry models. Add, remove and clear events and filter changes keep
 * filteredMessages (oldest first, newest at the end) and the totalLines sum in step, and shift the
 * scroll offset so the view stays on the same content. layout hands the messages newest first to
 * MessageLayout, which marks lines and messages visible through the accessor and refills
 * visibleMessages. Width changes and smooth-scroll steps bump revision, and close disposes every
 * subscription and closes every entry.
 */
package net.selvotro.feather;

import com.google.common.collect.Lists;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class ChatViewModel implements AutoCloseable {

    private final BooleanFlags avatarOptions;
    private final CustomChatModule owner;
    // messages made visible by the last layout pass
    final List<MessageEntry> visibleMessages = new ArrayList<>();
    /**
     * Sum of getLineCount over filteredMessages; add and remove events adjust it, while
     * applyFilter and relayout recompute it from scratch.
     */
    private final ObservedValue<Integer> totalLines = ObservedValue.of(0);
    private final ChildList<MessageEntry> sourceMessages;
    /**
     * Ordered oldest to newest, so getFromEnd(0) is always the newest message that passed the
     * filter.
     */
    private final RingQueue<MessageEntry> filteredMessages = new RingQueue<>(64);
    private final ObservedValue<MessageFilter> filter = new ObservedValue<>(MessageFilter.ALLOW_ALL);
    private final ObservedValue<Integer> currentTick = ObservedValue.of(0);
    private final ObservedValue<Boolean> paused = ObservedValue.of(false);
    private final ObservedValue<Float> lineHeight = ObservedValue.of(8.0f);
    /**
     * Lines scrolled up from the newest message, where 0 means pinned to the bottom; clampScroll
     * is passed in here, and scrollBy(0) is called after size changes to re-apply the bound.
     */
    private final ObservedValue<Integer> scrollOffset = ObservedValue.create(
        0, value -> clampScroll(value)
    );
    private final ObservedValue<Integer> visibleLineCount = ObservedValue.of(0);
    private final ObservedValue<Float> viewWidth = ObservedValue.of(0f);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final DecayCounter smoothScroller = new DecayCounter();

    // extra lines laid out while smooth-scrolling
    private int offsetLines;
    /**
     * Incremented whenever the laid-out content or the number of extra smooth-scroll lines
     * changes, so observers know to lay out again.
     */
    private final ObservedValue<Integer> revision = ObservedValue.of(0);
    /**
     * The filter last applied, read by onMessageAdded to decide whether a new entry joins
     * filteredMessages.
     */
    private MessageFilter activeFilter = MessageFilter.ALLOW_ALL;
    private final MessageLayout<MessageEntry> layoutEngine = new MessageLayout<>(new MessageLayout.LayoutAccessor<MessageEntry>() {
        @Override
        public int measureLines(MessageEntry message) {
            return message.getLineCount();
        }

        @Override
        public void setLineVisible(MessageEntry message, int line, boolean visible) {
            List<LineEntry> lines = message.getLines();
            int index = lines.size() - 1 - line;

            if (index >= 0) {
                lines.get(index).getEnabled().set(visible);
            }
        }

        @Override
        public void setMessageVisible(MessageEntry message, boolean visible) {
            message.getHoverState().set(visible);

            // Only visible messages are collected; layout clears the list before each pass.
            if (visible) {
                visibleMessages.add(message);
            }
        }
    });

    public ChatViewModel(ChildList<ChatMessage> sourceMessages, BooleanFlags avatarOptions, CustomChatModule owner) {
        this.avatarOptions = avatarOptions;
        this.owner = owner;

        // Each source ChatMessage becomes a MessageEntry through createModel, with the mapping
        // tied to the shared disposables.
        this.sourceMessages = sourceMessages.mapView(this::createModel, disposables);
        Disposables.track(
            this.sourceMessages.observeAdded().subscribe(event -> this.onMessageAdded((CollectionChange.Added) event)),
            disposables
        );
        Disposables.track(
            this.sourceMessages.observeRemoved().subscribe(event -> this.onMessageRemoved((CollectionChange.Removed) event)),
            disposables
        );
        Disposables.track(
            this.sourceMessages.observeCleared().subscribe(event -> this.onMessagesCleared((CollectionChange.Cleared) event)),
            disposables
        );
        // Every new filter value triggers a full rebuild of filteredMessages through applyFilter.
        Disposables.track(
            filter.observeValue().subscribe(this::applyFilter),
            disposables
        );
    }

    @Override
    public void close() {
        // Subscriptions are disposed first so no further change event reaches a model while the
        // entries are being closed.
        disposables.dispose();

        for (MessageEntry entry : this.sourceMessages) {
            entry.close();
        }
    }

    public void scrollBy(int linesScrolled) {
        scrollOffset.set(scrollOffset.get() + linesScrolled);
    }

    public void resetScroll() {
        scrollOffset.set(0);
    }

    public ValueObservable<Integer> scrollOffsetState() {
        return scrollOffset;
    }

    private int clampScroll(int val) {
        // With 30 total lines and 11 visible, offsets are bounded to 0..19; when everything fits,
        // the maximum is 0.
        int max = Math.max(getTotalLines() - visibleLineCount.get(), 0);

        return MathUtils.clampInt(val, 0, max);
    }

    public boolean isAnimating() {
        // A pause or pending smooth-scroll lines count as animating, whatever the message ages.
        if (paused.get() || offsetLines > 0) {
            return true;
        }

        if (filteredMessages.isEmpty()) {
            return false;
        }

        // Only the newest message is checked; the code treats it as animating while its fade alpha
        // for this age is above zero.
        int age = currentTick.get() - filteredMessages.getFromEnd(0).getCreatedTick();

        return FadingMessageQueue.alphaForAge(age) > 0.0f;
    }

    public void updateViewHeight(float viewHeight) {
        // Integer division floors the count: 90 pixels at 8 per line gives 11 lines.
        this.visibleLineCount.set((int) (viewHeight / lineHeight.get()));
        scrollBy(0); // clamp
    }

    public void setViewWidth(float viewWidth) {
        // An unchanged width skips the relayout entirely.
        if (this.viewWidth.get() == viewWidth) {
            return;
        }

        this.viewWidth.set(viewWidth);
        this.relayout();
    }

    public ValueObservable<Float> viewWidthState() {
        return viewWidth;
    }

    public ValueObservable<Integer> visibleLineCountState() {
        return visibleLineCount;
    }

    public int getTotalLines() {
        return totalLines.get();
    }

    public Observable<Integer> observeTotalLines() {
        return this.totalLines.observeValue();
    }

    public void relayout() {
        // Any running smooth scroll is dropped, since line counts may change under it.
        smoothScroller.reset();

        // All source entries are re-measured, not just the filtered ones, so entries hidden now
        // already have the right width when the filter changes.
        for (MessageEntry entry : sourceMessages) {
            entry.updateWidth(viewWidth.get());
        }

        int total = 0;

        for (MessageEntry entry : this.filteredMessages) {
            total += entry.getLineCount();
        }

        this.totalLines.set(total);
        this.scrollBy(0);

        // The bump happens after totals and scroll are settled, so observers see consistent state.
        revision.set(revision.get() + 1);
    }

    public float updateSmoothScroll(long now, boolean enabled) {
        // Smooth scrolling only runs while enabled and at the bottom; scrolling away stops it.
        if (!enabled || scrollOffset.get() != 0) {
            smoothScroller.reset();
        }

        float offset = smoothScroller.getValue(now, owner.getConfig().smoothSpeed);
        // A partial offset rounds up, so 2.3 lines of remaining motion lays out 3 extra lines.
        int extra = (int) Math.ceil(offset);

        if (this.offsetLines != extra) {
            this.offsetLines = extra;
            this.revision.set(this.revision.get() + 1);
        }

        return offset;
    }

    public void updateMessages() {
        for (MessageEntry entry : visibleMessages) {
            entry.updateAnimation(
                currentTick.get(),
                paused.get()
            );
        }
    }

    public VisibleMessageRange layout() {
        // visibleMessages is rebuilt by the accessor during this pass.
        visibleMessages.clear();
        // Messages are fed newest first, with the scroll offset and the visible count widened by
        // the extra smooth-scroll lines.
        layoutEngine.layout(
            this.filteredMessages::getFromEnd,
            this.filteredMessages.size(),
            scrollOffset.get(),
            visibleLineCount.get() + offsetLines
        );
        // Only the messages just marked visible get their animation advanced.
        updateMessages();

        return new VisibleMessageRange(
            layoutEngine.getFirstVisibleIndex(),
            layoutEngine.getLastVisibleIndex()
        );
    }

    int getLineCount() {
        return layoutEngine.getWorkCount();
    }

    private MessageEntry createModel(ChatMessage message) {
        MessageEntry model;

        model = new MessageEntry(message, avatarOptions, owner);

        // New models start at the current view width so their line count matches the layout.
        model.updateWidth(viewWidth.get());

        return model;
    }

    private void applyFilter(MessageFilter newFilter) {
        // Resetting the scroll and smooth scroller here keeps the view from pointing into content
        // that the new filter removed.
        smoothScroller.reset();

        activeFilter = newFilter;
        filteredMessages.clear();
        totalLines.set(0);
        resetScroll();

        int total = 0;

        // The source is walked in reverse so addLast builds oldest-to-newest order.
        for (MessageEntry entry : Lists.reverse(sourceMessages)) {
            if (!newFilter.filter(entry.getMessage())) {
                continue;
            }

            filteredMessages.addLast(entry);
            total += entry.getLineCount();
        }

        totalLines.set(total);
    }

    private void onMessageAdded(CollectionChange.Added<MessageEntry> event) {
        MessageEntry entry = event.getElement();

        if (!activeFilter.filter(entry.getMessage())) {
            return;
        }

        int newer = 0;
        int newerLines = 0;

        // Index size-1 is the oldest position, so every filtered message is newer and the entry
        // goes to the front without a scan.
        if (event.getIndex() == sourceMessages.size() - 1) {
            newer = filteredMessages.size();
            newerLines = totalLines.get();
        } else {
            // linear scan over the newer messages
            for (int index = 0; index < event.getIndex(); index++) {
                MessageEntry message = sourceMessages.get(index);

                if (!activeFilter.filter(message.getMessage())) {
                    continue;
                }

                newer++;
                newerLines += message.getLineCount();
            }
        }

        // Smooth scroll only starts for a new newest message while at the bottom, unpaused and
        // with the setting on.
        if (event.getIndex() == 0
            && entry.getMessage() instanceof ChatMessageWrapper
            && owner.shouldSmoothChat()
            && !paused.get()
            && scrollOffset.get() == 0) {

            ChatMessageWrapper message = (ChatMessageWrapper) entry.getMessage();

            long now = System.currentTimeMillis();

            // The message must have been seen once and received within smoothSpeed ms; the
            // smoother then animates over the entry's line count.
            if (owner.getMessageProcessor().getState(message.getVanillaMessage()).getCount() == 1
                && now - owner.getMessageProcessor().getState(message.getVanillaMessage()).getReceivedTime()
                < owner.getConfig().smoothSpeed) {

                this.smoothScroller.add(
                    entry.getLineCount(),
                    now,
                    owner.getConfig().smoothSpeed,
                    this.visibleLineCount.get()
                );
            }
        }

        // Inserting at size minus newer puts the entry just below the newer ones: a newest message
        // (newer 0) goes to the end.
        filteredMessages.insert(filteredMessages.size() - newer, entry);
        // The total is raised before scrollBy so the clamp allows the larger offset.
        totalLines.set(totalLines.get() + entry.getLineCount());

        // When scrolled up and the new entry lands at or below the offset, the offset grows by its
        // lines so the same content stays in view.
        if (scrollOffset.get() != 0 && newerLines <= scrollOffset.get()) {
            this.scrollBy(entry.getLineCount());
        }
    }

    private void onMessageRemoved(CollectionChange.Removed<MessageEntry> event) {
        MessageEntry entry = event.getElement();
        int newerLines = 0;

        // The oldest entry is removed directly; otherwise the scan counts lines newer than the
        // entry, and a filtered-out entry is never found and changes nothing.
        if (filteredMessages.isEmpty() || filteredMessages.peekFirst() != entry) {
            // linear scan from the newest message
            for (int index = filteredMessages.size() - 1; index >= 0; index--) {
                MessageEntry candidate = filteredMessages.get(index);

                if (candidate == entry) {
                    filteredMessages.remove(index);
                    totalLines.set(totalLines.get() - entry.getLineCount());

                    // Only lines at or below the offset are taken back: offset 10, 8 newer lines
                    // and a 3-line entry scroll back by 2.
                    if (newerLines < scrollOffset.get()) {
                        this.scrollBy(-Math.min(entry.getLineCount(), scrollOffset.get() - newerLines));
                    }

                    break;
                }

                newerLines += candidate.getLineCount();
            }
        } else {
            filteredMessages.removeFirst();
            totalLines.set(totalLines.get() - entry.getLineCount());
        }

        // The entry is dropped from visibleMessages so updateMessages does not animate it before
        // the next layout.
        visibleMessages.remove(entry);

        // A final clamp covers the case where the total shrank below the current offset.
        this.scrollBy(0); // clamp
        entry.close();
    }

    private void onMessagesCleared(CollectionChange.Cleared<MessageEntry> event) {
        // Every entry in the cleared batch is closed after all state is reset.
        this.smoothScroller.reset();
        this.filteredMessages.clear();
        this.totalLines.set(0);
        this.visibleMessages.clear();
        this.resetScroll();

        for (MessageEntry entry : event.getElements()) {
            entry.close();
        }
    }

    public RingQueue<MessageEntry> getFilteredMessages() {
        return filteredMessages;
    }

    public ObservedValue<MessageFilter> getFilterState() {
        return filter;
    }

    public ObservedValue<Integer> getCurrentTick() {
        return currentTick;
    }

    public ObservedValue<Boolean> pausedState() {
        return paused;
    }

    public ObservedValue<Float> lineHeightState() {
        return lineHeight;
    }

    public ObservedValue<Integer> revisionState() {
        return revision;
    }

    /**
     * Pair of indices taken from MessageLayout's first and last visible index, compared and hashed
     * by value.
     */
    public static final class VisibleMessageRange {

        private final int startInclusive;
        private final int endExclusive;

        public VisibleMessageRange(int startInclusive, int endExclusive) {
            this.startInclusive = startInclusive;
            this.endExclusive = endExclusive;
        }

        public int getStart() {
            return this.startInclusive;
        }

        public int getEnd() {
            return this.endExclusive;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof VisibleMessageRange)) {
                return false;
            }

            final VisibleMessageRange other = (VisibleMessageRange) o;

            if (this.getStart() != other.getStart()) {
                return false;
            }

            if (this.getEnd() != other.getEnd()) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getStart();
            result = result * PRIME + this.getEnd();
            return result;
        }

        @Override
        public String toString() {
            return "YChatViewModel.VisibleMessageRange(startInclusive=" + this.getStart() + ", endExclusive="
                + this.getEnd() + ")";
        }
    }

}
