package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * Active while any source is active. Sources must all be added before the subscription is
 * enabled, because initialize subscribes only the sources present at that time.
 */
final class CombinedBooleanSubscription extends StyleActivator implements BooleanObserver {

    private final List<ObservableBoolean> sources = new ArrayList<>();

    /**
     * A source added after enabling would never be subscribed, so this throws instead.
     */
    void addSource(ObservableBoolean activator) {
        if (isEnabled()) {
            throw new IllegalStateException("Cannot add sources after subscription");
        }
        this.sources.add(activator);
    }

    @Override
    public void onNext(boolean value) {
        // The pushed value is ignored; state is recomputed across all sources.
        notifyIfChanged();
    }

    @Override
    protected boolean computeActive() {
        for (ObservableBoolean source : this.sources) {
            if (source.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initialize() {
        for (ObservableBoolean source : this.sources) {
            source.subscribe(this);
        }
    }

    @Override
    protected void onDeactivate() {
        for (ObservableBoolean source : this.sources) {
            source.refresh();
        }
    }

}
