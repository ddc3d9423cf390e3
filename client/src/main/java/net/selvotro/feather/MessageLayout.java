/*
 * Works out which messages, and which lines of each, fall inside a scrolled window of lines, and
 * marks them shown or hidden through a LayoutAccessor. Messages are walked newest first. The
 * messages shown in one pass are kept so the next pass can hide any that scrolled out, and the two
 * lists are swapped instead of reallocated. After each layout call, the first and last visible
 * indices and a work count describe that pass.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

final class MessageLayout<T> {

    interface LayoutAccessor<T> {

        int measureLines(T message);

        void setLineVisible(T message, int lineIndex, boolean visible);

        void setMessageVisible(T message, boolean visible);
    }

    private final LayoutAccessor<T> accessor;
    private List<T> previousVisible;
    private List<T> currentVisible;
    /**
     * Compares by identity, so two equal but distinct messages are tracked separately.
     */
    private final Set<T> visibleSet = Collections.newSetFromMap(new IdentityHashMap<>());
    private int firstVisibleIndex = -1;
    /**
     * An exclusive end index: one past the last shown message, or -1 when nothing was shown.
     */
    private int lastVisibleIndex = -1;
    private int workCount;

    MessageLayout(final LayoutAccessor<T> accessor) {
        this.accessor = accessor;
        this.previousVisible = new ArrayList<>();
        this.currentVisible = new ArrayList<>();
    }

    void layout(
            final IntFunction<T> newestFirst, int count,
            int lineScrollOfset, int linesPerPage
    ) {
        final int lineLimit = lineScrollOfset + linesPerPage;
        int lineCount = 0;
        int reflows = 0;
        this.firstVisibleIndex = -1;
        this.lastVisibleIndex = -1;
        this.currentVisible.clear();
        this.visibleSet.clear();

        // Stops at count or as soon as the window is full, so older messages past the window are
        // never measured.
        for (int index = 0; index < count && lineCount < lineLimit; index++) {
            T message = newestFirst.apply(index);
            int messageLineCount = this.accessor.measureLines(message);
            reflows++;

            // A message lying wholly above the scroll offset only advances the line counter and is
            // not touched.
            if (lineCount + messageLineCount <= lineScrollOfset) {
                lineCount += messageLineCount;
                continue;
            }

            for (int line = 0; line < messageLineCount; line++) {
                int totalLineIndex = lineCount + line;
                // only render lines that are in the viewport
                boolean lineVisible = totalLineIndex >= lineScrollOfset && totalLineIndex < lineLimit;
                this.accessor.setLineVisible(message, line, lineVisible);
            }
            this.accessor.setMessageVisible(message, true);
            this.currentVisible.add(message);
            this.visibleSet.add(message);
            if (this.firstVisibleIndex == -1) {
                this.firstVisibleIndex = index;
            }
            this.lastVisibleIndex = index + 1;

            lineCount += messageLineCount;
        }

        // Hides each message shown in the last pass but not in this one, and clears all of its
        // line flags.
        for (T dirty : this.previousVisible) {
            if (this.visibleSet.contains(dirty)) {
                continue;
            }
            reflows++;
            this.accessor.setMessageVisible(dirty, false);
            int messageLineCount = this.accessor.measureLines(dirty);
            for (int line = 0; line < messageLineCount; line++) {
                this.accessor.setLineVisible(dirty, line, false);
            }
        }

        // The old previous list becomes the scratch list for the next pass, and layout clears it
        // at its start.
        List<T> swap = this.previousVisible;
        this.previousVisible = this.currentVisible;
        this.currentVisible = swap;

        this.workCount = reflows;
    }

    int getFirstVisibleIndex() {
        return this.firstVisibleIndex;
    }

    int getLastVisibleIndex() {
        return this.lastVisibleIndex;
    }

    /**
     * How many messages were measured, laid out or invalidated by the
     * last {@link #layout} pass.
     */
    int getWorkCount() {
        return this.workCount;
    }
}
