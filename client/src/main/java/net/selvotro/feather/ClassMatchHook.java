package net.selvotro.feather;

import java.util.List;

/**
 * A {@link StyleActivator} gated on a conjunction of names: it is active while
 * every name in {@code match} is known to the injected {@link ObservableNameSet}.
 *
 * <p>{@link #initialize()} only registers the listener; the state is
 * re-evaluated on each {@link #tick()}.
 */
final class ClassMatchHook extends StyleActivator implements Tickable {
    private final ObservableNameSet registry;
    private final List<String> patterns;

    ClassMatchHook(ObservableNameSet classes, List<String> match) {
        this.registry = classes;
        this.patterns = match;
    }

    @Override
    protected boolean computeActive() {
        // An empty pattern list is always active. One unknown name makes the hook inactive.
        for (int ind = 0; ind < patterns.size(); ind++)
            if (!registry.containsName(patterns.get(ind)))
                return false;
        return true;
    }

    @Override
    protected void initialize() {
        // Paired with onDeactivate, which removes this same listener.
        registry.addListener(this);
    }

    @Override
    protected void onDeactivate() {
        registry.removeListener(this);
    }

    @Override
    public void tick() {
        notifyIfChanged();
    }
}
