/*
 * Collects the settings of each registered module whose sidebar has items, maps them by module id
 * and hands the resulting SidebarConfig to the frontend launcher in one call. Modules with an
 * empty sidebar item list are left out.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class SkinAtlasProvider {
    private final ModuleRegistry2 skinRepository;
    private final WindowLauncher skinSink;

    @Inject
    SkinAtlasProvider(ModuleRegistry2 skinRepository, WindowLauncher skinSink) {
        this.skinRepository = skinRepository;
        this.skinSink = skinSink;
    }

    public void buildAtlas() {
        Map<ModuleType, SettingsHolder> atlasSettings = new HashMap();
        Iterator modules = this.skinRepository.getModules().iterator();

        while(modules.hasNext()) {
            Module blazePackEntry = (Module)modules.next();
            if (blazePackEntry.getInfo().getConfig().getSidebar().getItems().isEmpty()) {
                continue;
            }

            SettingsHolder slugsHolder = new SettingsHolder(blazePackEntry.getSettings());
            // If two modules share an id, the later one in iteration order replaces the earlier.
            atlasSettings.put(blazePackEntry.getId(), slugsHolder);
        }

        SidebarConfig config = new SidebarConfig(atlasSettings);
        this.skinSink.openInFrontend(config);
    }
}
