/*
 * Keeps an in-memory settings bundle of per-module string sections and persists it through
 * ConfigWriter. It also loads and saves a separate map of section visibility flags as
 * visible_sections.json. The bundle is filled by loadSidebarState. putSection and registerModules
 * create an empty one if it is missing, merge the incoming sections into it, and then write out
 * either one section or the whole bundle. Every path sits under the injected Feather directory.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ConfigManager {
    @NotNull
    private final FeatherDirectory configStore;
    @NotNull
    private final ConfigWriter sectionStore;
    @NotNull
    private final KeybindSettingsLoader sidebarStore;
    @NotNull
    private final File sidebarFile;
    @Nullable
    private SettingsBundle sidebarState;
    @NotNull
    private final File visibleSectionsFile;
    @NotNull
    private final Map<String, Boolean> visibleSections = new HashMap<>();

    /**
     * Module configuration lives under the "configuration" subdirectory; the sidebar and
     * visibility files sit directly in featherDir.
     */
    @Inject
    ConfigManager(@FeatherPathModule.FeatherDir Path featherDir) {
        this.configStore = new FeatherDirectory(featherDir.resolve("configuration"));
        this.sectionStore = new ConfigWriter(this);
        this.sidebarStore = new KeybindSettingsLoader(this);
        this.sidebarFile = featherDir.resolve("sidebar.json").toFile();
        this.visibleSectionsFile = featherDir.resolve("visible_sections.json").toFile();
    }

    /**
     * The bundle is written before it is kept, so if writeAll throws, the previous state stays in
     * place.
     */
    public void applyState(@NotNull SettingsBundle sidebarState) {
        this.sectionStore.writeAll(sidebarState);
        this.sidebarState = sidebarState;
    }

    /**
     * When the section already exists, incoming keys overwrite it in place and keys that are not
     * in the incoming map are kept. For example, {a=1, b=2} plus {b=3} gives {a=1, b=3}. When it
     * does not exist, the incoming map itself is stored. Only this section is saved, together with
     * its JSON settings, which may be null.
     */
    public void putSection(ModuleType sectionName, @NotNull Map<String, String> section) {
        if (this.sidebarState == null) {
            this.sidebarState = new SettingsBundle(new HashMap<>(), new HashMap<>());
        }

        Map<String, String> existingSection = (Map) this.getSidebarState().getStringSettings().get(sectionName);
        if (existingSection != null) {
            existingSection.putAll(section);
        }

        if (existingSection == null) {
            existingSection = section;
        }

        this.sectionStore.save(sectionName, existingSection, (Map) this.sidebarState.getJsonSettings().get(sectionName));

        this.sidebarState.getStringSettings().put(sectionName, existingSection);
    }

    public void putSectionFromConfig(ModuleType sectionName, @NotNull ModuleConfig config) {
        this.putSection(sectionName, WrapperFactory.INSTANCE.create(config).serialize());
    }

    /**
     * Merges each module's serialised config into the bundle under the key from createSnapshot(),
     * using the same rule as putSection. Nothing is written per module; applyState writes the
     * whole bundle once at the end.
     */
    public void registerModules(@NotNull Collection<ModBase<?>> modules) {
        if (this.sidebarState == null) {
            this.sidebarState = new SettingsBundle(new HashMap<>(), new HashMap<>());
        }

        for (ModBase<?> module : modules) {
            Map<String, String> section = WrapperFactory.INSTANCE.create(module.getConfig()).serialize();
            Map<String, String> existingSection = (Map) this.getSidebarState().getStringSettings().get(module.createSnapshot());
            if (existingSection != null) {
                existingSection.putAll(section);
            }

            if (existingSection == null) {
                existingSection = section;
            }

            this.sidebarState.getStringSettings().put(module.createSnapshot(), existingSection);
        }

        this.applyState(this.sidebarState);
    }

    /**
     * The visibility map is cleared first, and a missing or unreadable file is ignored, so loading
     * never fails and at worst leaves the map empty.
     */
    public void loadSidebarState() {
        this.sidebarState = this.sidebarStore.loadMergedSettings();
        this.visibleSections.clear();

        try {
            Map<String, Boolean> loaded = (Map) Sources.fromFile(this.visibleSectionsFile).read(new TypeToken<Map<String, Boolean>>() {
            }.getType());
            this.visibleSections.putAll(loaded);
        } catch (Exception ignored) {
        }

    }

    public void setSectionVisible(String sectionName, boolean visible) {
        this.visibleSections.put(sectionName, visible);
        // The whole map is rewritten on every change.
        Sources.fromFile(this.visibleSectionsFile).writer().writeJson(this.visibleSections);
    }

    /**
     * Returns the live map, so changes made by a caller skip the file write done in
     * setSectionVisible.
     */
    @NotNull
    public Map<String, Boolean> getVisibleSections() {
        return this.visibleSections;
    }

    @Nullable
    public SettingsBundle getSidebarState() {
        return this.sidebarState;
    }

    @NotNull
    public File getConfigDirectory() {
        return this.configStore.getDirectory().toFile();

    }

    @NotNull
    public File getSidebarFile() {
        return this.sidebarFile;
    }

    @NotNull
    public FeatherDirectory getConfigStore() {
        return this.configStore;
    }
}
