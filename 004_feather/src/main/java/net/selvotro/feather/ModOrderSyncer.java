/*
 * Builds a ModInfo for every module with an empty anchor id, merges them with the order saved in
 * ModOrderStore, writes the updated order and new-mod set back to the store, and sends the merged
 * list to the frontend. New mods appear in the payload but are kept out of the persisted order and
 * stored as a separate set.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModOrderSyncer {

    private final ElementRegistry mods;
    private final MessageSender sender;
    private final ModOrderStore orderStore;

    @Inject
    ModOrderSyncer(ElementRegistry mods, MessageSender sender, ModOrderStore orderStore) {
        this.mods = mods;
        this.sender = sender;
        this.orderStore = orderStore;
    }

    public void syncModOrder() {
        Collection<ToggleableModule> manifestList = this.mods.getAll();
        List<ModInfo> modInfos = new ArrayList<>(manifestList.size());

        for (ToggleableModule manifest : manifestList) {
            ElementMetadata metadata = manifest.getHost().getMetadata();
            if (!metadata.anchor().id().isEmpty()) continue;
            Boolean renderFlag = manifest.getContext().getRenderFlag();
            List<ConfigEntry<?>> entries = ConfigListBuilder.buildEntries(manifest.getContext());
            ModInfo info;
            // Both branches build the same ModInfo except for tags: outside en_us (compared
            // case-insensitively) the fallback-locale name of the id is appended to a copy of the
            // metadata tags.
            if (!ConfigUtil.getLanguage().equalsIgnoreCase("en_us")) {
                // Add the fallback-locale name of the mod to its tags
                List<String> tags = new ArrayList<>(Arrays.asList(metadata.tags()));
                tags.add(ConfigUtil.fallbackLocale.localize(metadata.id()));
                info = new ModInfo(TextUtil2.translate(metadata.id()), metadata.id(), manifest.getRegistry(), metadata.author(), TextUtil2.translate(metadata.version()), renderFlag, metadata.dependencies(), tags.toArray(new String[0]), metadata.requirements(), entries);
            } else {
                info = new ModInfo(TextUtil2.translate(metadata.id()), metadata.id(), manifest.getRegistry(), metadata.author(), TextUtil2.translate(metadata.version()), renderFlag, metadata.dependencies(), metadata.tags(), metadata.requirements(), entries);
            }
            modInfos.add(info);
        }
        Collections.sort(modInfos);
        // Collectors.toMap throws IllegalStateException if two mods share a slug.
        Map<String, ModInfo> modInfoMap = modInfos.stream().collect(Collectors.toMap(m -> m.getType().getSlug(), m -> m));
        List<ModInfo> newModInfos = modInfos.stream().filter(ModInfo::isNew).collect(Collectors.toList());
        // Keeps stored slugs that still resolve to a current mod, in stored order, dropping slugs
        // of removed mods and any mod now flagged new.
        List<ModInfo> savedOrder = this.orderStore.getModOrder().stream().filter(modInfoMap::containsKey).map(modInfoMap::get).filter(modInfo -> !newModInfos.contains(modInfo)).collect(Collectors.toList());
        // Mods that are neither new nor in the saved order; they are placed by their sorted
        // position below.
        List<ModInfo> unsortedModInfos = modInfos.stream().filter(modInfo -> !modInfo.isNew() &&
                        !savedOrder.contains(modInfo)).collect(Collectors.toList());

        // Inserts the first i entries of the sorted list at the head, where i is the number of new
        // mods.
        int i = (int) modInfos.stream().filter(ModInfo::isNew).count();
        for (int j = 0; j < i; j++) {
            savedOrder.add(j, modInfos.get(j));
        }
        // Each leftover mod goes in at its index in the sorted list. Example: sorted [A, B, C],
        // saved [C], nothing new: A goes to 0 giving [A, C], then B to 1 giving [A, B, C].
        for (ModInfo modInfo : unsortedModInfos) {
            savedOrder.add(modInfos.indexOf(modInfo), modInfo);
        }
        // Maps sort keys back to slugs; toMap throws if two mods share a sort key.
        Map<Object, String> orderMap = modInfos.stream().collect(Collectors.toMap(ModInfo::getSortKey, m -> m.getType().getSlug()));
        // The persisted order holds only non-new mods, as slugs, in merged order.
        List<String> modSlugs = savedOrder.stream().filter(modInfo -> !modInfo.isNew()).map(ModInfo::getSortKey).map(orderMap::get).collect(Collectors.toList());
        this.orderStore.setModOrder(modSlugs);

        Set<String> newModSlugs = newModInfos.stream().map(modInfo -> modInfo.getType().getSlug()).collect(Collectors.toSet());
        this.orderStore.setNewMods(newModSlugs);

        // The frontend receives the full merged list, new mods included.
        ModListMessage payload = new ModListMessage(savedOrder);
        this.sender.sendToFrontend(payload);
    }
}
