/*
 * Keeps one style node's values in a property frame and turns its observable setters on and off
 * with an optional boolean activator. Plain values go to the ValueFrame at construction.
 * Observable setters write into the frame only while subscribed, and each emission stores the
 * value and notifies the owning PropertyFrameStack. Without an activator the binding starts active
 * and reevaluate just resubscribes. With one, reevaluate subscribes to it and passes its current
 * state to onNext, which resubscribes on activation or disposes the subscriptions on deactivation.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class ActivatableBinding extends ValueFrame implements BooleanObserver {

    private final StyleNode source;

    @Nullable
    private final ObservableBoolean activator;

    private final List<ObservableStyleSetter<?>> setters;

    /**
     * Selector size of the source node, returned as the sort order.
     */
    private final int order;

    private final long cascadeOrder;

    /**
     * True from the start when there is no activator; otherwise it follows the last state passed
     * to onNext.
     */
    private boolean active;

    @Nullable
    private DisposableGroup subscriptions;

    public ActivatableBinding(final StyleNode source, final CascadeOrigin priority, @Nullable final ObservableBoolean activator) {
        this(source, priority, activator, Long.MAX_VALUE);
    }

    public ActivatableBinding(final StyleNode source, final CascadeOrigin priority, @Nullable final ObservableBoolean activator,
                              final long cascadeOrder) {
        super(priority, source.getPlainValues());
        this.cascadeOrder = cascadeOrder;
        this.order = source.getSelector().size();
        this.source = source;
        this.activator = activator;
        // The plain values go to the frame above; only the observable setters are subscribed here.
        this.setters = source.getSetters().stream()
                .filter(ObservableStyleSetter.class::isInstance)
                .<ObservableStyleSetter<?>>map(setter -> (ObservableStyleSetter<?>) setter)
                .toList();
        this.active = activator == null;
    }

    @Override
    public int getSortOrder() {
        return this.order;
    }

    @Override
    public long getExpiryNanos() {
        return this.cascadeOrder;
    }

    public void reevaluate() {
        if (this.activator == null) {
            // Disposing first keeps repeated calls from stacking a second subscription on each
            // setter.
            this.unsubscribeAll();
            this.subscribeAll();
            return;
        }

        this.activator.subscribe(this);
        // Pushes the activator's current state at once; onNext ignores it when it matches the
        // stored state.
        this.onNext(this.activator.isActive());
    }

    @Override
    public void onNext(final boolean value) {
        if (this.active == value) return;

        this.active = value;

        if (value) {
            // Clears values left by an earlier activation, so old values do not show until the
            // sources emit again.
            this.resetSetterProperties();
            this.subscribeAll();
        } else {
            // Values already written stay in the frame; only further updates stop.
            this.unsubscribeAll();
        }

        final PropertyFrameStack owner = this.getOwner();
        if (owner != null) owner.notifyFrameChanged(this);
    }

    private void subscribeAll() {
        if (this.setters.isEmpty()) return;

        this.subscriptions = new DisposableGroup();

        for (final ObservableStyleSetter<?> setter : this.setters) {
            this.subscribeSetter(setter);
        }
    }

    private <T> void subscribeSetter(final ObservableStyleSetter<T> setter) {
        // Errors from a source are swallowed, which ends that setter's updates and leaves its last
        // value in the frame.
        final Disposable d = setter.getSource().subscribe(
                value -> this.applyValue(setter.provide(), value),
                e -> {}
        );

        this.subscriptions.add(d);
    }

    private <T> void applyValue(final PropertyKey<T> property, final T value) {
        this.putValue(property.getId(), Optional.of(value));

        final PropertyFrameStack owner = this.getOwner();
        if (owner != null) owner.notifyPropertyChanged(property.getId());
    }

    private void unsubscribeAll() {
        if (this.subscriptions != null) {
            this.subscriptions.dispose();
            this.subscriptions = null;
        }
    }

    private void resetSetterProperties() {
        for (final ObservableStyleSetter<?> setter : this.setters) {
            this.removeValue(setter.provide().getId());
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    public StyleNode getSource() {
        return this.source;
    }

    public boolean hasActivator() {
        return this.activator != null;
    }

    /**
     * Drops the setter subscriptions without disposing the activator.
     */
    void releaseSubscriptions() {
        this.unsubscribeAll();
    }

    @Override
    public void dispose() {
        this.unsubscribeAll();
        if (this.activator != null) this.activator.dispose();
    }

}
