package net.selvotro.feather;

import java.util.List;

/**
 * A rule keyed off live class state: it is active while any of its ancestor name sets carries every
 * one of its class names. It listens to those sets and re-tests on each change ({@link #tick}).
 */
final class ConditionalRule extends StyleActivator implements Tickable {
    /** The ancestor name sets this rule tests. */
    private final ObservableNameSet[] ancestors;
    private final List<String> names;

    ConditionalRule(ObservableNameSet[] ancestors, List<String> names) {
        this.ancestors = ancestors;
        this.names = names;
    }

    @Override
    protected boolean computeActive() {
        for (ObservableNameSet classes : this.ancestors) {
            if (this.matchesAll(classes)) return true;
        }
        return false;
    }

    /** Does {@code classes} carry every one of this rule's class names? */
    private boolean matchesAll(ObservableNameSet classes) {
        for (int ind = 0; ind < this.names.size(); ind++) {
            if (!classes.containsName(this.names.get(ind))) return false;
        }
        return true;
    }

    @Override
    protected void initialize() {
        for (ObservableNameSet ancestor : this.ancestors) {
            ancestor.addListener(this);
        }
    }

    @Override
    protected void onDeactivate() {
        for (ObservableNameSet ancestor : this.ancestors) {
            ancestor.removeListener(this);
        }
    }

    @Override
    public void tick() {
        this.notifyIfChanged();
    }
}
