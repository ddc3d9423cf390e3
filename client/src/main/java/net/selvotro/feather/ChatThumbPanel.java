/*
 * Draws a chat scroll thumb from a ScrollState and flags unseen lines with a style name. The
 * constructor loads the chat-thumb template and stylesheet, then looks up the "thumb" and
 * "positioner" boxes. It combines scroll position, line count and window line height into ratios.
 * Inside register, those ratios are bound to the boxes' flex-grow and display, and each binding is
 * tracked on the disposable d.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaDisplay;

public class ChatThumbPanel extends Box {

    public static String SCROLL_THUMB = "scroll-thumb";
    public static String SCROLL_THUMB_LEFT = "scroll-thumb-left";
    public static String SCROLL_THUMB_RIGHT = "scroll-thumb-right";

    public static String NEW_MESSAGE = "new-message";

    private static final Logger LOG = LoggerFactory2.createConditionalLogger("YChatBarView", Level.OFF);

    private final ScrollState viewModel;
    private final Box thumb;
    private final Box positioner;

    public ChatThumbPanel(ScrollState viewModel) {
        super("Chat Thumb Panel");

        this.viewModel = viewModel;

        UiRoot names = UiLoader.loadTemplate("wish:ui/chat/chat-thumb.xml").instantiate(this);
        UiLoader.loadSheet("wish:ui/chat/chat-thumb.css").apply(this);

        this.thumb = names.getNode("thumb", Box.class);
        this.positioner = names.getNode("positioner", Box.class);

        // The positioner's flex-grow is scroll / lines. For example, a scroll of 20 over 100 lines
        // gives 0.2, which places the thumb a fifth of the way along.
        Observable<Float> thumbPositionPercent = Observable.combineLatest(
                viewModel.getScrollPosition(),
                viewModel.getLinesCount(),
                (scroll, lines) -> ((float)scroll / (float)lines)
        );

        // The thumb's flex-grow is windowHeight / lines, so 10 visible lines out of 100 gives 0.1.
        Observable<Float> thumbHeightPercent = Observable.combineLatest(
                viewModel.getLinesCount(),
                viewModel.getWindowLineHeight(),
                (lines, windowHeight) -> (float)windowHeight / lines
        );

        // The thumb is shown (FLEX) only when lines >= windowHeight. With 8 lines and a 10-line
        // window it gets display NONE.
        Observable<Boolean> shouldShowThumb = Observable.combineLatest(
                viewModel.getLinesCount(),
                viewModel.getWindowLineHeight(),
                (lines, windowHeight) -> lines >= windowHeight
        );

        this.register(d -> {
            Disposables.track(this.thumb.bindObservable(shouldShowThumb.map(show -> show ? YogaDisplay.FLEX : YogaDisplay.NONE), Box.DISPLAY), d);
            Disposables.track(this.thumb.bindObservable(thumbHeightPercent.map(per -> per), Box.FLEX_GROW), d);
            Disposables.track(this.positioner.bindObservable(thumbPositionPercent.map(per -> per), Box.FLEX_GROW), d);

            // Adds NEW_MESSAGE when the line count changes while the scroll position is not 0.
            // skip(1) stops the first distinct count from setting it at bind time.
            Disposables.track(viewModel.getLinesCount()
                    .distinctUntilChanged()
                    .skip(1) // skip the initial value
                    .withLatestFrom(viewModel.getScrollPosition(), (lines, scroll) -> scroll)
                    .filter((scroll) -> scroll != 0L)
                    .subscribe(v -> this.getStyleSet().addName(NEW_MESSAGE)), d);

            // Clears NEW_MESSAGE each time the scroll position reaches 0. The style therefore
            // lasts from a line-count change until the scroll is back at 0.
            Disposables.track(viewModel.getScrollPosition()
                    .filter(v -> v == 0L)
                    .subscribe(v -> this.getStyleSet().removeName(NEW_MESSAGE)), d);
        });
    }
}
