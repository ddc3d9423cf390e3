/*
 * Wraps a list of CounterSettings in an ItemCounterSettings payload and passes it to the injected
 * WindowLauncher's openInFrontend; no state is kept between calls.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class CounterUpdateSender {
    private final WindowLauncher dispatcher;

    @Inject
    CounterUpdateSender(WindowLauncher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void sendUpdateCounters(@NotNull List<CounterSettings> settings) {
        ItemCounterSettings payload = new ItemCounterSettings(settings);
        dispatcher.openInFrontend(payload);
    }
}
