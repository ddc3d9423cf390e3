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
class CosmeticSyncer {

    private final ModuleRegistry2 source;
    private final WindowLauncher store;
    private final ModOrdering settings;

    @Inject
    CosmeticSyncer(ModuleRegistry2 source, WindowLauncher store, ModOrdering settings) {
        this.source = source;
        this.store = store;
        this.settings = settings;
    }

    /**
     * Rebuilds the mod list, preserves the user's saved order, stores the updated order and
     * exclusions, then opens the settings frontend.
     */
    public void sync() {

        Collection<Module> modules = this.source.getAll();
        List<ModMetadata2> metadata = new ArrayList<>(modules.size());

        for (Module module : modules) {
            ModuleInfo2 moduleInfoAnnotation = module.getDescriptor().getInfo();

            // Mods with a parent are skipped, so only top-level mods are listed.
            if (!moduleInfoAnnotation.parent().name().isEmpty()) {
                continue;
            }

            Boolean enabled = module.getConfig().getEnabled();
            List<ModMetadata2.Kind> types = CollectionUtils.getKinds(module.getConfig());

            final ModMetadata2 data;

            // Outside en_us, the English name is appended to the aliases so searches in English
            // still match.
            if (!SettingsCheck.getLanguage().equalsIgnoreCase("en_us")) {
                // Also make the mod searchable by its English name
                List<String> synonyms = new ArrayList<>(Arrays.asList(moduleInfoAnnotation.aliases()));
                synonyms.add(SettingsCheck.ENGLISH.translate(moduleInfoAnnotation.name()));

                data = new ModMetadata2(TextUtil.translate(moduleInfoAnnotation.name()),
                        moduleInfoAnnotation.name(), module.getId(),
                        moduleInfoAnnotation.icon(), TextUtil.translate(moduleInfoAnnotation.description()),
                        enabled, moduleInfoAnnotation.category(), synonyms.toArray(new String[0]),
                        moduleInfoAnnotation.tags(), types);
            } else {
                data =  new ModMetadata2(TextUtil.translate(moduleInfoAnnotation.name()),
                        moduleInfoAnnotation.name(), module.getId(), moduleInfoAnnotation.icon(),
                        TextUtil.translate(moduleInfoAnnotation.description()), enabled,
                        moduleInfoAnnotation.category(), moduleInfoAnnotation.aliases(), moduleInfoAnnotation.tags(),
                        types);
            }

            metadata.add(data);
        }

        Collections.sort(metadata);

        // Collectors.toMap throws IllegalStateException if two mods share a slug, and the same
        // holds for duplicate sort names below.
        Map<String, ModMetadata2> moduleMap =
                metadata.stream().collect(Collectors.toMap(m -> m.getSlug().getSlug(), m -> m));

        List<ModMetadata2> newModules =
                metadata.stream().filter(ModMetadata2::isNew).collect(Collectors.toList());

        // List of the previous mod settings order, with non-existing and new mods removed
        List<ModMetadata2> sortedModules = settings.getModOrder().stream()
                .filter(moduleMap::containsKey)
                .map(moduleMap::get)
                .filter(m -> !newModules.contains(m))
                .collect(Collectors.toList());

        // Any mods not in the order
        List<ModMetadata2> missingModules = metadata.stream()
                .filter(m -> !m.isNew() && !sortedModules.contains(m))
                .collect(Collectors.toList());

        int newModuleCount = (int) metadata.stream().filter(ModMetadata2::isNew).count();

        // Insert the new mods at their sorted location
        for (int i = 0; i < newModuleCount; i++) {
            // metadata.get(i) is taken as the i-th new mod, which relies on the sort placing every
            // new mod at the front.
            sortedModules.add(i, metadata.get(i));
        }

        // Insert the mods missing from the order at their sorted location
        for (ModMetadata2 modules1 : missingModules) {
            // Each missing mod goes at its index in the sorted list, so inserting in ascending
            // order keeps earlier positions stable.
            sortedModules.add(metadata.indexOf(modules1), modules1);
        }

        // The sort name of each mod to its slug
        Map<String, String> sortedNames = metadata.stream().collect(Collectors.toMap(ModMetadata2::getSortName, m1 -> m1.getSlug().getSlug()));

        // Serialize the new order
        List<String> newModOrder = sortedModules.stream()
                .filter(m -> !m.isNew())
                .map(ModMetadata2::getSortName)
                .map(sortedNames::get)
                .collect(Collectors.toList());

        // New mods are left out of the stored order and recorded as excluded instead.
        settings.updateModOrder(newModOrder);

        Set<String> excludedMods = newModules.stream()
                .map(m -> m.getSlug().getSlug())
                .collect(Collectors.toSet());

        settings.setExcludedMods(excludedMods);

        // The list sent includes new mods, unlike the stored order.
        BuildModSettingsPacket action = new BuildModSettingsPacket(sortedModules);
        store.openInFrontend(action);
    }
}
