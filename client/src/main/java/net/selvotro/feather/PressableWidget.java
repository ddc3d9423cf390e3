/*
 * A widget that the pointer or keyboard can activate. On construction it subscribes to pointer
 * presses and key downs, and it adds a cleanup action that stops drag tracking and clears the
 * pressed state. A left press marks the widget pressed and starts watching pointer moves for drag
 * callbacks. The release stops the watch and activates the widget only if the pointer is still
 * inside its layout bounds.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

@ProfileClass
public class PressableWidget extends Box implements Marker2, TitleProvider {

    @Getter
    private boolean enabled = true;
    @Getter
    private boolean pressed;

    @Setter
    @Nullable
    private TextSequence tooltip;
    @Setter
    @Nullable
    private Runnable action;

    @Nullable
    private Disposable subscription;

    public PressableWidget(String debugName) {
        super(debugName);
        setInteractive(true);
        // Each subscription is passed to Disposables.track together with the container, so its
        // lifetime follows that container.
        register(container -> {
            Disposables.track(observePointerPressed().subscribe(this::onMouseEvent), container);
            Disposables.track(observeKeyDown().subscribe(this::onKeyEvent), container);
            Disposables.track(Disposable.fromAction(() -> {
                updateMouseWatch(false);
                setPressed(false);
            }), container);
        });
    }

    @Override
    public @Nullable TextSequence getTitle() {
        return tooltip;
    }

    public void setEnabled(boolean enable) {
        if (enabled == enable) return;

        // The assignment inside the condition stores the new value and tests it at once.
        if (enabled = enable) {
            getStylesView().removeName(":disabled");
        } else {
            getStylesView().onStart(":disabled");
            // Clearing the pressed state here removes a stale ":active" style, and a later release
            // then returns early because pressed is false.
            setPressed(false);
        }
    }

    public void setAction(@Nullable Runnable action) {
        this.action = action;
    }

    /**
     * Does nothing while disabled. Otherwise it runs the subclass hook, then the optional action,
     * then dispatches the activated routed event, in that order.
     */
    public void activate() {
        if (!enabled) return;
        onActivate();
        if (action != null) {
            action.run();
        }
        var activationEvent = new RoutedEventArgs(Events2.activated);
        dispatch(activationEvent);
    }

    protected void onActivate() {
    }

    protected void onPress(float localX, float localY) {
    }

    protected void onDrag(float localX, float localY) {
    }

    protected void onRelease(float localX, float localY, boolean pointerInside) {
    }

    protected boolean onKeyDown(int keycode) {
        // Enter or space
        if (keycode != 10 && keycode != 32) return false;
        activate();
        return true;
    }

    private void onMouseEvent(MouseClickEvent event) {
        if (!event.isLeftButton()) return;
        var x = getLocalX(event);
        var y = getLocalY(event);
        if (event.isPress()) {
            // The press is marked handled before the enabled check, so a disabled widget still
            // consumes it.
            event.setHandled(true);
            if (!enabled) return;
            setPressed(true);
            updateMouseWatch(true);
            onPress(x, y);
            return;
        } else if (!pressed) return;
        event.setHandled(true);
        setPressed(false);
        updateMouseWatch(false);
        // The bounds are half-open. With a width of 100, x=99.5 counts as inside and x=100 counts
        // as outside.
        boolean inside = x >= 0 && y >= 0 && x < getLayoutWidth() && y < getLayoutHeight();
        onRelease(x, y, inside);
        if (inside) {
            activate();
        }
    }

    private void updateMouseWatch(boolean watch) {
        // Any earlier move subscription is disposed first, so at most one exists, even after
        // repeated presses.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        if (watch) {
            subscription = observe(pointerMovedEvent)
                    .subscribe(e -> onDrag(getLocalX(e), getLocalY(e)));
        }
    }

    private void onKeyEvent(KeyPressedEvent event) {
        // Only key events whose source is this widget itself are handled.
        if (!enabled || event.getSource() != this)
            return;

        if (onKeyDown(event.getKeycode())) {
            event.setHandled(true);
        }
    }

    private void setPressed(boolean pressed) {
        this.pressed = pressed;
        if (pressed) {
            getStylesView().onStart(":active");
        } else {
            getStylesView().removeName(":active");
        }
    }

    protected float getLocalX(LocalPointerEvent event) {
        var source = event.getSource();
        // Maps coordinates from a descendant source into this widget's space. For example, local 5
        // in a child at absolute 40, inside a widget at absolute 30, gives 5+40-30=15.
        if (source != this && source != null) {
            return event.getLocalX() + FlowEventProcessor.getAbsoluteX(source) - FlowEventProcessor.getAbsoluteX(this);
        }
        return event.getLocalX();
    }

    protected float getLocalY(LocalPointerEvent event) {
        var source = event.getSource();
        if (source != this && source != null) {
            return event.getLocalY() + FlowEventProcessor.getAbsoluteY(source) - FlowEventProcessor.getAbsoluteY(this);
        }
        return event.getLocalY();
    }

}
