package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

abstract class StyleActivator implements ObservableBoolean {

    @Nullable
    private BooleanObserver subscriber;

    @Nullable
    private Boolean lastActive;

    /**
     * @return {@code true} if a subscriber is currently attached
     */
    @Override
    public boolean isEnabled() {
        return subscriber != null;
    }

    @Override
    public boolean isActive() {
        // The first call seeds lastActive, giving notifyIfChanged a baseline to compare against.
        boolean active = computeActive();
        if (lastActive == null)
            lastActive = active;
        return active;
    }

    @Override
    public void subscribe(BooleanObserver sink) {
        // Only one subscriber at a time. A second subscribe without a refresh or dispose in
        // between throws.
        if (subscriber != null)
            throw new IllegalStateException("StyleActivator is already subscribed");
        // initialize runs while subscriber is still null, so notifyIfChanged calls made from it
        // reach no sink.
        initialize();
        subscriber = sink;
    }

    @Override
    public void refresh() {
        // Both refresh and dispose run onDeactivate only when a subscriber was attached, so
        // repeated calls do nothing.
        if (subscriber == null)
            return;
        subscriber = null;
        onDeactivate();
    }

    @Override
    public void dispose() {
        if (subscriber != null) {
            subscriber = null;
            onDeactivate();
        }
    }

    /**
     * Checks if the current style-source is currently enabled or not.
     *
     * @return {@code true} if this style-source is active otherwise {@code false}
     */
    protected abstract boolean computeActive();

    /**
     * Called by {@link #subscribe(BooleanObserver)} before the subscriber is stored.
     */
    protected abstract void initialize();

    /**
     * Invoked by {@link #refresh()} and {@link #dispose()} once the subscriber has been removed.
     */
    protected abstract void onDeactivate();

    /**
     * A simple method that checks if the activators value changed compared to the previous value.
     *
     * @see #isActive()
     */
    protected void notifyIfChanged() {
        boolean active = isActive();
        // A first reading never counts as a change, it only records the baseline. lastActive
        // survives refresh, so after a new subscribe the comparison is against the old value.
        boolean changed = lastActive != null && active != lastActive;
        lastActive = active;
        if (changed && subscriber != null) {
            subscriber.onNext(active);
        }
    }
}
