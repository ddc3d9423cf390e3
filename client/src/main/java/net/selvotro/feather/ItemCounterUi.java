/*
 * Outbound interface for the item counter UI: one method takes the full selectable item list, the
 * other the current custom counter settings. The injector binds it to ItemCounterUiImpl.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ItemCounterUiImpl.class)
public interface ItemCounterUi {
    void setItemList(@NotNull List<ItemListEntry> items);

    void setCustomCounters(@NotNull List<CounterSettings> counters);
}
