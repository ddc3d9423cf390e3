/*
 * Builds one sidebar tab per anchored module, holding translated name and version, registry
 * string, anchor id, author and config entries, and sends all tabs to the frontend in a single
 * SidebarSettingsMessage ordered by slot index.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ModSnapshotBuilder {

    private final ElementRegistry mods;
    private final MessageSender sender;

    @Inject
    ModSnapshotBuilder(ElementRegistry mods, MessageSender sender) {
        this.mods = mods;
        this.sender = sender;
    }

    public void syncModSnapshot() {
        @NotNull Collection<ToggleableModule> manifestList = this.mods.getAll();
        // TreeMap keeps tabs sorted by slot index, so values() yields ascending slot order; slots
        // 3, 1, 2 come out as 1, 2, 3.
        Map<Integer, SidebarSettingsMessage.SidebarTab> tabs = new TreeMap<>();

        for (ToggleableModule manifest : manifestList) {
            ElementMetadata metadata = manifest.getHost().getMetadata();
            if (metadata.anchor().id().isEmpty()) continue;
            List<ConfigEntry<?>> entries = ConfigListBuilder.buildEntries(manifest.getContext());
            SidebarSettingsMessage.SidebarTab tab = new SidebarSettingsMessage.SidebarTab(TextUtil2.translate(metadata.id()), manifest.getRegistry(), metadata.anchor().id(), metadata.author(), TextUtil2.translate(metadata.version()), entries);
            // Two modules with the same slot index leave only the later one in the map.
            tabs.put(metadata.anchor().getSlot().getIndex(), tab);
        }
        SidebarSettingsMessage sidebarSettingsMessage = new SidebarSettingsMessage(new ArrayList<>(tabs.values()));
        this.sender.sendToFrontend(sidebarSettingsMessage);
    }
}
