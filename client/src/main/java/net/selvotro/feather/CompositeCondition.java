/*
 * Combines ObservableBoolean sources into one StyleActivator that is active only while every
 * source is active, and re-evaluates through notifyIfChanged whenever any source emits.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * Activates when ALL registered conditions are active (simple AND).
 * Cannot add sources after subscription.
 */
final class CompositeCondition extends StyleActivator implements BooleanObserver {
    private final List<ObservableBoolean> conditions = new ArrayList<>();

    /**
     * All sources must be added before isEnabled() turns true, since initialize subscribes only
     * the sources present at that time.
     */
    void addCondition(ObservableBoolean condition) {
        if (isEnabled()) {
            throw new IllegalStateException("Cannot add sources after subscription");
        }
        conditions.add(condition);
    }

    @Override public void onNext(boolean val) {notifyIfChanged();}

    @Override
    protected boolean computeActive() {
        for (ObservableBoolean source : conditions) {
            if (!source.isActive()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initialize() {
        for (ObservableBoolean source : conditions) {
            source.subscribe(this);
        }
    }

    @Override
    protected void onDeactivate() {
        for (ObservableBoolean source : conditions) {
            source.refresh();
        }
    }
}
