/*
 * Holds three RxJava Observable<Long> streams (line count, window line height and scroll position)
 * given by the caller and returns them unchanged. It subscribes to none of them and computes
 * nothing.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

public class ScrollState {

    private final Observable<Long> linesCount;
    private final Observable<Long> windowLineHeight;
    private final Observable<Long> scrollPosition;

    public ScrollState(Observable<Long> linesCount, Observable<Long> windowLineHeight, Observable<Long> scrollPosition) {
        this.linesCount = linesCount;
        this.windowLineHeight = windowLineHeight;
        this.scrollPosition = scrollPosition;
    }

    public Observable<Long> getLinesCount() {
        return this.linesCount;
    }

    public Observable<Long> getWindowLineHeight() {
        return this.windowLineHeight;
    }

    public Observable<Long> getScrollPosition() {
        return this.scrollPosition;
    }
}
