package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the item counter's lists: the counted-item choices and the counters' settings.
 */
@ImplementedBy(LoadItemCounterDispatcher.class)
interface RenderBatchListener {
    void acceptNametags(@NotNull List<SlugName> selections);

    void acceptTextBatches(@NotNull List<ColorEntry> settings);
}
