/*
 * Holds the current ConfigurationSnapshot in memory and keeps it in step with disk, using a
 * ConfigurationLoader to read and a ConfigurationWriter to write. Both of those call back into
 * this object for file locations and the current snapshot. load fills the snapshot from the
 * profile and sidebar files, and the update methods merge new string settings into existing
 * sections before saving. A separate map of section visibility flags is read from and written to
 * its own JSON file.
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

/**
 * Used to load, save and write settings to the configuration
 */
@Singleton
public class ConfigurationManager {

    @NotNull private final ConfigurationDirectory configurationDirectory;
    @NotNull private final ConfigurationWriter writer;
    @NotNull private final ConfigurationLoader loader;
    @NotNull private final File sidebarFile;
    /**
     * This is null until load, setConfiguration or an update method sets it, and the writer calls
     * load itself when it finds it null.
     */
    @Nullable private ConfigurationSnapshot configuration;
    @NotNull private final File visibleSectionsFile;
    @NotNull private final Map<String, Boolean> visibleSections = new HashMap<>();

    @Inject
    ConfigurationManager(@FeatherPathModule.FeatherDir Path featherDirectory) {
        // The writer and loader receive this object while it is still being built, but they only
        // store it here and read from it on later calls.
        this.configurationDirectory = new ConfigurationDirectory(featherDirectory.resolve("configuration"));
        this.writer = new ConfigurationWriter(this);
        this.loader = new ConfigurationLoader(this);
        this.sidebarFile = featherDirectory.resolve("sidebar.json").toFile();
        this.visibleSectionsFile = featherDirectory.resolve("visible_sections.json").toFile();
    }

    /**
     * Writes a new configuration to a file and sets the new context data
     */
    public void setConfiguration(@NotNull ConfigurationSnapshot snapshot) {
        // The files are written before the field changes, so if writing throws, the previous
        // snapshot stays current.
        writer.save(snapshot);
        this.configuration = snapshot;
    }

    /**
     * Updates a section with the provided data
     */
    public void updateSection(ModuleType section, @NotNull Map<String, String> data) {
        if (this.configuration == null)
            this.configuration = new ConfigurationSnapshot(new HashMap<>(), new HashMap<>());

        // Existing values are kept and new ones overwrite matching keys, changing the old map in
        // place; old {a=1, b=2} plus new {b=3} gives {a=1, b=3}.
        Map<String, String> oldData = getConfiguration().getSettings().get(section);
        if (oldData != null) oldData.putAll(data);
        Map<String, String> newData = oldData != null ? oldData : data;

        // Save the configuration
        this.writer.updateSection(section, newData, this.configuration.getArbitraryData().get(section));

        // Re-set the current configuration
        this.configuration.getSettings().put(section, newData);
    }

    public void updateSectionFromSource(ModuleType section, @NotNull ModuleConfig source) {
        updateSection(section, ModuleConfigSerializer.INSTANCE.create(source).toStringMap());
    }

    /**
     * Updates the sections of the given modules
     */
    public void updateSections(@NotNull Collection<ToggleableModule<?>> toggleableModules) {
        if (this.configuration == null) this.configuration =
                new ConfigurationSnapshot(new HashMap<>(), new HashMap<>());

        // Each module's context is serialized and merged into its registry section in memory, and
        // nothing is written until the single save after the loop.
        toggleableModules.forEach(module -> {
            Map<String, String> data = ModuleConfigSerializer.INSTANCE.create(module.getContext()).toStringMap();

            Map<String, String> oldData = getConfiguration().getSettings().get(module.getRegistry());
            if (oldData != null) oldData.putAll(data);

            Map<String, String> newData = oldData != null ? oldData : data;

            this.configuration.getSettings().put(module.getRegistry(), newData);
        });
        setConfiguration(this.configuration);
    }

    public void load() {
        this.configuration = this.loader.loadCombined();

        // Clearing first drops flags no longer in the file, and since any exception is swallowed,
        // a missing or unreadable file leaves the map empty.
        visibleSections.clear();
        try {
            visibleSections.putAll(ResourceSources.ofFile(visibleSectionsFile).readJson(new TypeToken<Map<String, Boolean>>() {
            }.getType()));
        } catch (Exception ignored) {
        }
    }

    public void setSectionVisible(String sectionId, boolean visible) {
        visibleSections.put(sectionId, visible);
        // Each change rewrites the whole visibility map to its file.
        ResourceSources.ofFile(visibleSectionsFile).writer().writeJson(visibleSections);
    }

    @NotNull
    public Map<String, Boolean> getVisibleSections() {
        return visibleSections;
    }

    @Nullable
    public ConfigurationSnapshot getConfiguration() {
        return configuration;
    }

    @NotNull
    public File getProfileFile() {
        return this.configurationDirectory.getProfile().getFile();
    }

    @NotNull
    public File getSidebarFile() {
        return sidebarFile;
    }

    @NotNull
    public ConfigurationDirectory getConfigurationDirectory() {
        return configurationDirectory;
    }
}
