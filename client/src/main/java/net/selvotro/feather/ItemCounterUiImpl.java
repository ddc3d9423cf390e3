/*
 * Forwards each UI call to an injected sender: the item list goes to
 * CounterRemoveSender.sendRemoveCounters and the counter settings to
 * CounterUpdateSender.sendUpdateCounters. As a singleton, it has one pair of senders that serves
 * every caller.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ItemCounterUiImpl implements ItemCounterUi {
    private final CounterRemoveSender itemPresenter;
    private final CounterUpdateSender counterPresenter;

    @Inject
    ItemCounterUiImpl(CounterRemoveSender itemPresenter, CounterUpdateSender counterPresenter) {
        this.itemPresenter = itemPresenter;
        this.counterPresenter = counterPresenter;
    }

    @Override
    public void setItemList(@NotNull List<ItemListEntry> items) {
        this.itemPresenter.sendRemoveCounters(items);
    }

    @Override
    public void setCustomCounters(@NotNull List<CounterSettings> items) {
        this.counterPresenter.sendUpdateCounters(items);
    }
}
