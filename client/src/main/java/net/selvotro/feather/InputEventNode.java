/*
 * Declares routed event types for pointer, key, character and focus input, offers them as
 * observables, and turns raw input calls into dispatched events. Each fire method builds an event
 * object for one of these types and hands it to dispatch, returning dispatch's boolean result. The
 * observe methods return the stream for a type, and observeClicks narrows presses further. The
 * pointer, focus and focus-within setters keep boolean flags in step with the :hover, :focus and
 * :focus-within style names and call markDirtyIfNeeded before any event goes out.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

public class InputEventNode extends EventDispatcher {
    /**
     * Press, key and character events tunnel and bubble. Enter, move and exit go only to this
     * node. Focus changes bubble.
     */
    public static final EventType<MouseClickEvent> pointerPressedEvent =
            EventType.of("PointerPressed", InputEventNode.class, MouseClickEvent.class, RouteMode.TunnelAndBubble);
    public static final EventType<LocalRoutedEvent> pointerEnteredEvent =
            EventType.of("PointerEntered", InputEventNode.class, LocalRoutedEvent.class, RouteMode.Direct);
    public static final EventType<PointerRoutedEvent> pointerMovedEvent =
            EventType.of("PointerMoved", InputEventNode.class, PointerRoutedEvent.class, RouteMode.Direct);
    /**
     * Exit carries PointerEventArgs while enter carries LocalRoutedEvent, so handlers for the two
     * take different argument types.
     */
    public static final EventType<PointerEventArgs> pointerExitedEvent =
            EventType.of("PointerExited", InputEventNode.class, PointerEventArgs.class, RouteMode.Direct);
    public static final EventType<KeyPressedEvent> keyDownEvent =
            EventType.of("KeyEventDown", InputEventNode.class, KeyPressedEvent.class, RouteMode.TunnelAndBubble);
    /**
     * fireKey dispatches this type for the UP state. It serves as the key-release event, alongside
     * keyDownEvent for presses.
     */
    public static final EventType<KeyPressedEvent> keyEvent =
            EventType.of("KeyEvent", InputEventNode.class, KeyPressedEvent.class, RouteMode.TunnelAndBubble);
    public static final EventType<CharInputEvent> characterInputEvent =
            EventType.of("CharacterInput", InputEventNode.class, CharInputEvent.class, RouteMode.TunnelAndBubble);
    public static final EventType<RoutedEventArgs2> elementFocusedEvent =
            EventType.of("ElementFocused", InputEventNode.class, RoutedEventArgs2.class, RouteMode.Bubble);
    public static final EventType<RoutedEventArgs2> elementUnfocusedEvent =
            EventType.of("ElementUnfocused", InputEventNode.class, RoutedEventArgs2.class, RouteMode.Bubble);

    /**
     * These three flags change only through setPointerInside, setFocused and setFocusedWithin, and
     * read false until those are first called.
     */
    private boolean pointerInside;
    /**
     * Only stored and returned here. Nothing in this class checks it before dispatching.
     */
    private boolean interactive;
    private boolean focused;
    private boolean focusedWithin;

    public InputEventNode(String name) {
        super(name);
    }

    /**
     * The stream carries every action given to firePointerPressed, not only presses, which is why
     * observeClicks filters on isPress.
     */
    public Observable<MouseClickEvent> observePointerPressed() {
        return this.observe(pointerPressedEvent);
    }

    public Observable<CharInputEvent> observeCharacterInput() {
        return this.observe(characterInputEvent);
    }

    public Observable<KeyPressedEvent> observeKeyDown() {
        return observe(keyDownEvent);
    }

    public Observable<KeyPressedEvent> observeKey() {
        return observe(keyEvent);
    }

    public Observable<RoutedEventArgs2> observeElementFocused() {
        return observe(elementFocusedEvent);
    }

    public Observable<RoutedEventArgs2> observeElementUnfocused() {
        return observe(elementUnfocusedEvent);
    }

    /**
     * Only left-button presses pass. Each one emits the same shared instance, so subscribers
     * cannot tell clicks apart by the value.
     */
    public Observable<SharedHolder> observeClicks() {
        return observePointerPressed()
                .filter(MouseClickEvent::isLeftButton)
                .filter(MouseClickEvent::isPress)
                .map(click -> SharedHolder.getInstance());
    }

    public boolean isPointerInside() {
        return pointerInside;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isFocusedWithin() {
        return focusedWithin;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    public void setInteractive(boolean val) {
        this.interactive = val;
    }

    public boolean firePointerPressed(float x, float y, MouseButton button, KeyAction action) {
        // A plain press counts as a single click.
        return this.firePointerPressedWithClicks(x, y, button, action, 1);
    }

    public boolean firePointerPressedWithClicks(float x, float y, MouseButton button, KeyAction action, int clickCount) {
        // clickCount is passed through unchecked. firePointerPressed supplies 1.
        return this.dispatch(new MouseClickEvent(pointerPressedEvent, x, y, button, action, clickCount));
    }

    /**
     * DOWN fires keyDownEvent and UP fires keyEvent. Any other state dispatches nothing and
     * returns false.
     */
    public boolean fireKey(int keyCode, FlowEventProcessor.KeyState state) {
        switch (state) {
            case DOWN -> {
                return this.dispatch(new KeyPressedEvent(keyDownEvent, keyCode));
            }
            case UP -> {
                return this.dispatch(new KeyPressedEvent(keyEvent, keyCode));
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * The caller's event is dispatched as built, so its type and route come from that DragEvent,
     * not from a type declared here.
     */
    public boolean fireScroll(DragEvent event) {
        return this.dispatch(event);
    }

    public boolean fireCharacterInput(char character) {
        return this.dispatch(new CharInputEvent(characterInputEvent, character));
    }

    public boolean setPointerInside(float x, float y, boolean inside) {
        // State and the :hover pseudo-class change before dispatch, so handlers already see the
        // new hover state.
        pointerInside = inside;
        markDirtyIfNeeded();
        // The new value is not compared with the old one, so calling twice with the same inside
        // value dispatches enter or exit again each time.
        if (inside) {
            getStylesView().onStart(":hover");
            return dispatch(new LocalRoutedEvent(pointerEnteredEvent, x, y));
        } else {
            getStylesView().removeName(":hover");
            return dispatch(new PointerEventArgs(pointerExitedEvent, x, y));
        }
    }

    public boolean firePointerMoved(float x, float y) {
        // Skip event allocation if nobody is listening
        if (!hasSubscribers(pointerMovedEvent)) return false;
        return dispatch(new PointerRoutedEvent(pointerMovedEvent, x, y));
    }

    public void setFocused(boolean focused) {
        // The flag and :focus update before the focus event is dispatched.
        this.focused = focused;
        markDirtyIfNeeded();
        // As in setPointerInside, a repeated value re-dispatches. The result of dispatch is
        // dropped because this method returns nothing.
        if (focused) {
            getStylesView().onStart(":focus");
            dispatch(new RoutedEventArgs2(elementFocusedEvent));
        } else {
            getStylesView().removeName(":focus");
            dispatch(new RoutedEventArgs2(elementUnfocusedEvent));
        }
    }

    /**
     * Unlike setFocused, this only toggles :focus-within and dispatches no event.
     */
    public void setFocusedWithin(boolean focusedWithin) {
        // Since no event is sent, only style lookups and isFocusedWithin reflect the change.
        this.focusedWithin = focusedWithin;
        markDirtyIfNeeded();
        if (focusedWithin) {
            getStylesView().onStart(":focus-within");
        } else {
            getStylesView().removeName(":focus-within");
        }
    }
}
