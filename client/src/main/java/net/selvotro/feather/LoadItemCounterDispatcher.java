/*
 * Bridges render batch callbacks to the item counter senders: nametag selections go to the
 * selection sender, and text batches, carried as color entries, go to the settings sender. One
 * singleton instance is built by injection with both senders.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class LoadItemCounterDispatcher implements RenderBatchListener {

    private final ItemCounterSelectionSender loadItemCounterSelectionsDispatcher;
    private final SettingsMessenger loadItemCounterSettingsDispatcher;

    @Inject
    LoadItemCounterDispatcher(
            final ItemCounterSelectionSender loadItemCounterSelectionsDispatcher,
            final SettingsMessenger loadItemCounterSettingsDispatcher
    ) {
        this.loadItemCounterSelectionsDispatcher = loadItemCounterSelectionsDispatcher;
        this.loadItemCounterSettingsDispatcher = loadItemCounterSettingsDispatcher;
    }

    @Override
    public void acceptNametags(@NotNull final List<SlugName> selections) {
        // Each call passes its list on unchanged; nothing is filtered or buffered here.
        this.loadItemCounterSelectionsDispatcher.sendSelections(selections);
    }

    @Override
    public void acceptTextBatches(@NotNull final List<ColorEntry> settings) {
        this.loadItemCounterSettingsDispatcher.sendSettings(settings);
    }
}
