/*
 * Shows one chat message as a column of line rows built from its view model. The constructor ties
 * subscriptions to the element's scope: scale drives opacity, hover state drives display, and a
 * combined stream of the update counter, two avatar flags and sender info reaches
 * onRevisionChanged on the structure scheduler. A new counter value rebuilds every row; a repeated
 * value only refreshes avatar visibility on the existing rows. Each row from createLineView links
 * pointer events to the owner's hovered message and to an optional translate button, and clears
 * the hover when its scope ends.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Optional;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaPositionType;

public class ChatMessageElement extends Box {

    public static final String CHAT_LINE_STYLE = "chat-line";
    private static final Logger LOGGER = LoggerFactory2.createDebugLogger("YChatMessageView");
    private final MessageEntry viewModel;
    /**
     * Starts at -1, so the first counter value, unless it is itself -1, builds the rows.
     */
    private int lastRevision = -1;

    public ChatMessageElement(MessageEntry viewModel) {
        super("Chat Message");
        this.viewModel = viewModel;

        // Rows stack in a column pushed to the bottom edge and aligned left, and the element does
        // not grow to fill spare space.
        this.setFlexDirection(YogaFlexDirection.COLUMN);
        this.setJustifyContent(YogaJustify.FLEX_END);
        this.setAlignItems(YogaAlign.FLEX_START);
        this.setFlexGrow(0);

        this.register(scope -> {

            // The view model's scale value feeds the OPACITY property directly.
            Disposables.track(this.bindObservable(viewModel.getScale().observeValue(), OPACITY), scope);

            // The whole message is hidden (display NONE) while the hover state is false.
            Disposables.track(this.bindObservable(
                viewModel.getHoverState().observeValue().map(v -> v ? YogaDisplay.FLEX : YogaDisplay.NONE),
                DISPLAY
            ), scope);

            // Any change to the lines or the avatar settings re-runs the update with the current revision
            Disposables.track(
                Observable.combineLatest(
                        viewModel.getUpdateCounter().observeValue(),
                        viewModel.getAvatarOptions().getFlagOne().observeValue(),
                        viewModel.getAvatarOptions().getFlagThree().observeValue(),
                        viewModel.getSenderInfo().observeValue(),
                        (count, avatarDisplayed, leftSide, senderInfo) -> count
                    )
                    .observeOn(this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                    .subscribe(this::onRevisionChanged),
                scope
            );
        });
    }

    /**
     * Compares the counter to the last one seen: a new value means the lines changed, so all rows
     * are recreated; the same value means only an avatar flag or the sender changed. Example:
     * counter 3 arrives, rows are built; flag one toggles, 3 arrives again and rows are only
     * updated.
     */
    private void onRevisionChanged(int linesRevision) {
        if (linesRevision != lastRevision) {
            lastRevision = linesRevision;
            clearChildren();
            for (var lineVm : viewModel.getLines()) {
                addChild(createLineView(lineVm));
            }
        } else {
            var avatarShown = isAvatarShown();
            var l = getChildCount();
            for (int i = 0; i < l; i++) {
                // Children that are not ChatLine, if any, are left untouched.
                if (getChild(i) instanceof ChatLine) {
                    var chatLine = (ChatLine) getChild(i);
                    chatLine.setAvatarShown(avatarShown);
                    chatLine.invalidateAll();
                }
            }
        }
    }

    /**
     * Flag one must be on, and either flag three is on or sender info is present.
     */
    private boolean isAvatarShown() {
        return viewModel.getAvatarOptions().getFlagOne().get()
            && (viewModel.getAvatarOptions().getFlagThree().get() || viewModel.getSenderInfo().get().isPresent());
    }

    private ChatLine createLineView(LineEntry lineVm) {
        var line = lineVm.getLine();
        int textPaddingLeft = 4;
        Integer tintColor = null;

        // When the line has a preset and the owner shows its tag, left padding drops from 4 to 2
        // and the row gets a tint from the preset's count with alpha forced to 0xFF.
        if (line.getRenderTarget().findPreset().isPresent()) {
            if (viewModel.getOwner().isTagVisible(line.getRenderTarget().findPreset().get())) {
                var taggedMessage = line.getRenderTarget().findPreset().get();
                textPaddingLeft -= 2;

                tintColor = ColorUtil.withAlpha(taggedMessage.count(), 0xFF);
            }
        }

        var text = new SearchHighlightElement(line.getDepthTarget(), viewModel.getOwner(), line.getRenderTarget());
        // Width is the line height plus the left padding plus 8; for height 9 and padding 4 that
        // is 17 points.
        text.setWidth(LayoutValue.ofPoints(line.getHeight() + textPaddingLeft + 4 + 4));
        text.setPadding(YogaEdge.LEFT, LayoutValue.ofPoints(textPaddingLeft));

        var row = new ChatLine(
            tintColor,
            line.isEnabled(),
            viewModel.getSenderInfo(),
            viewModel.getAvatarOptions(),
            text,
            isAvatarShown()
        );

        // The button exists only if translation was enabled when the row was built; it sits
        // absolutely at the right edge and stays hidden until the pointer moves over the text.
        ButtonComponent translate = null;
        if (viewModel.getOwner().getConfig().doTranslation) {
            translate = new ButtonComponent(TextSequence.of("Translate"));
            translate.setPositionType(YogaPositionType.ABSOLUTE);
            translate.setPosition(YogaEdge.RIGHT, LayoutValue.ofPoints(0));
            translate.setShown(false);
            row.addChild(translate);
        }

        // Copied into a final local so the lambdas below can capture it.
        var translateButton = translate;
        row.register(scope -> {
            // Moving over the text marks this line as hovered and shows the button only if
            // translation is still enabled in the config.
            Disposables.track(text.observe(pointerMovedEvent).subscribe(event -> {
                viewModel.getOwner().setHoveredMessage(line.getRenderTarget());
                if (translateButton != null) {
                    translateButton.setShown(viewModel.getOwner().getConfig().doTranslation);
                }
            }), scope);

            // Exit is observed on the whole row rather than on the text, so moving onto the button
            // keeps it shown.
            Disposables.track(row.observe(pointerExitedEvent).subscribe(event -> {
                viewModel.getOwner().clearHoveredMessage(line.getRenderTarget());
                if (translateButton != null) {
                    translateButton.setShown(false);
                }
            }), scope);

            // When the row's scope ends, for example when clearChildren removes it during a
            // rebuild, its message no longer stays marked as hovered.
            Disposables.track(Disposable.fromAction(() -> viewModel.getOwner().clearHoveredMessage(line.getRenderTarget())), scope);
            if (translateButton != null) {
                // Only left-button presses trigger translation, and the event is marked handled
                // once the request is made.
                Disposables.track(translateButton.observePointerPressed()
                    .filter(event -> event.isLeftButton() && event.isPress())
                    .subscribe(event -> {
                        viewModel.getOwner().translateMessage(line.getRenderTarget());
                        event.setHandled(true);
                    }), scope);
            }

            // Rows for disabled lines are removed from layout with display NONE.
            Disposables.track(row.bindObservable( lineVm.getEnabled().observeValue()
                .map(v -> v ? YogaDisplay.FLEX : YogaDisplay.NONE),
                DISPLAY
            ), scope);
        });

        return row;
    }
}
