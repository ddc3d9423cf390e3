/*
 * Keeps the client's module settings snapshot, selected presets and visible-section flags, and
 * persists them. load() fills the cached ConfigSnapshot. Every mutator first creates an empty
 * snapshot from the preset storage's selected-or-default presets, so writes also work before
 * load(). Per-module saves serialize a ModuleConfig and keep only the values that differ from the
 * class defaults overlaid with preset settings. They merge those values over the stored map and
 * write through the serializer before updating the cache. Visible-section flags live in a separate
 * JSON file that is rewritten on each change.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class Configuration2 {

	/**
	 * Wraps the "configuration" subdirectory of the injected directory; here only its location is
	 * read.
	 */
	@NotNull
	private final ConfigStorage configStorage;

	@NotNull
	private final ModConfigSerializer sidebarSaver;
	@NotNull
	private final ModSettingsLoader sidebarLoader;
	@NotNull
	private final File sidebarFile;
	/**
	 * Null until load() or the first mutator runs; every writer below builds a default snapshot
	 * while it is still null.
	 */
	@Nullable
	private ConfigSnapshot cachedSidebar;

	@NotNull
	private final File visibleSectionsFile;
	/**
	 * Filled by load() and rewritten in full by setSectionVisible; getVisibleSections hands out
	 * this live map.
	 */
	@NotNull
	private final Map<String, Boolean> visibleSections = new HashMap<>();

	/**
	 * A provider that is resolved on each use, so preset storage is looked up when needed rather
	 * than at construction.
	 */
	@NotNull
	private final Provider<ModulePresetStorage> presetStorage;

	@Inject
	Configuration2(@FeatherPathModule.FeatherDir Path dir, @NotNull Provider<ModulePresetStorage> presetStorage) {
		this.configStorage = new ConfigStorage(dir.resolve("configuration"));
		this.sidebarSaver = new ModConfigSerializer(this);
		this.sidebarLoader = new ModSettingsLoader(this);
		this.sidebarFile = dir.resolve("sidebar.json").toFile();
		this.visibleSectionsFile = dir.resolve("visible_sections.json").toFile();
		this.presetStorage = presetStorage;

		// Ties SafeFiles.flushPendingWrites to the client-stopping event, so whatever it holds
		// pending is flushed before the client exits.
		ClientStoppingListener.EVENT.register((ClientStoppingListener) SafeFiles::flushPendingWrites);
	}

	/**
	 * Writes the whole snapshot and then makes it the cache, so later per-module writes change
	 * this same object's maps.
	 */
	public void saveConfig(@NotNull ConfigSnapshot values) {
		this.sidebarSaver.saveConfig(values);
		this.cachedSidebar = values;
	}

	/**
	 * Merges inner into the module's stored map in place; when the module has no map yet, inner
	 * itself becomes the stored map. Unlike mergeOverrides, no stored keys are removed, so
	 * {a=1,b=2} merged with {b=3} gives {a=1,b=3}.
	 */
	public void putModuleValues(ModuleType module, @NotNull Map<String, String> inner) {
		if (this.cachedSidebar == null) {
			this.cachedSidebar = new ConfigSnapshot(
					new HashMap<>(), new HashMap<>(),
					this.presetStorage.get().getSelectedOrDefaults());
		}
		Map<String, String> existing = this.getSidebar().getSettings().get(module);
		if (existing != null) {
			existing.putAll(inner);
		}
		Map<String, String> merged = existing != null ? existing : inner;
		// Only this module is written, together with its extra data taken from the cache.
		this.sidebarSaver.saveModuleConfig(module, merged, this.cachedSidebar.getExtra().get(module));
		this.cachedSidebar.getSettings().put(module, merged);
	}

	/**
	 * Serializes config, drops values equal to the effective defaults and merges the rest,
	 * treating every serialized key as owned by this config.
	 */
	public void saveModuleConfig(ModuleType module,
								 @NotNull ModuleConfig config) {
		ConfigSerializer<ModuleConfig> serializer = WrapperFactory.INSTANCE.create(config);
		Map<String, String> serialized = serializer.serialize();
		mergeOverrides(module, serialized.keySet(),
				diffFromDefaults(module, config, serialized));
	}

	/**
	 * Replaces the module's map outright with values, discarding anything stored for it before.
	 */
	public void replaceModuleValues(ModuleType module, @NotNull Map<String, String> values) {
		if (this.cachedSidebar == null) {
			this.cachedSidebar = new ConfigSnapshot(
					new HashMap<>(), new HashMap<>(),
					this.presetStorage.get().getSelectedOrDefaults());
		}
		this.sidebarSaver.saveModuleConfig(module, values, this.cachedSidebar.getExtra().get(module));
		this.cachedSidebar.getSettings().put(module, values);
	}

	/**
	 * Keys in ownedKeys are removed first, so a setting reset to its default disappears rather
	 * than lingering, while keys the config does not serialize survive. Example: stored {a=1,
	 * x=9}, owned {a, b} and nonDefault {b=2} give {x=9, b=2}.
	 */
	private void mergeOverrides(ModuleType module,
								@NotNull Collection<String> ownedKeys,
								@NotNull Map<String, String> nonDefault) {
		if (this.cachedSidebar == null) {
			this.cachedSidebar = new ConfigSnapshot(
					new HashMap<>(), new HashMap<>(),
					this.presetStorage.get().getSelectedOrDefaults());
		}
		Map<String, String> existing = this.getSidebar().getSettings().get(module);
		Map<String, String> merged = existing != null ? existing : new HashMap<>();
		merged.keySet().removeAll(ownedKeys);
		merged.putAll(nonDefault);
		this.sidebarSaver.saveModuleConfig(module, merged, this.cachedSidebar.getExtra().get(module));
		this.cachedSidebar.getSettings().put(module, merged);
	}

	/**
	 * Applies the same merge as mergeOverrides to each module, but the loop only updates the
	 * cache; the full snapshot is written once at the end through saveConfig.
	 */
	public void saveModules(@NotNull Collection<ModBase<?>> modules) {
		if (this.cachedSidebar == null) {
			this.cachedSidebar = new ConfigSnapshot(
					new HashMap<>(), new HashMap<>(),
					this.presetStorage.get().getSelectedOrDefaults());
		}
		for (ModBase<?> module : modules) {
			ConfigSerializer<ModuleConfig> serializer = WrapperFactory.INSTANCE.create(module.getConfig());
			Map<String, String> serialized = serializer.serialize();
			Map<String, String> nonDefault = diffFromDefaults(
					module.createSnapshot(), module.getConfig(), serialized);
			// createSnapshot() supplies the key for both this lookup and the put below.
			Map<String, String> existing = this.getSidebar().getSettings().get(module.createSnapshot());
			Map<String, String> merged = existing != null ? existing : new HashMap<>();
			merged.keySet().removeAll(serialized.keySet());
			merged.putAll(nonDefault);
			this.cachedSidebar.getSettings().put(module.createSnapshot(), merged);
		}
		this.saveConfig(this.cachedSidebar);
	}

	/**
	 * Keeps only entries whose value differs from the effective default; Objects.equals makes a
	 * null value equal to a missing default. Example: defaults {size=2} and serialized {size=2,
	 * color=red} yield {color=red}.
	 */
	@NotNull
	private Map<String, String> diffFromDefaults(@NotNull ModuleType module,
												 @NotNull ModuleConfig config,
												 @NotNull Map<String, String> serialized) {
		Map<String, String> defaults = this.defaultsFor(module, config);
		Map<String, String> result = new HashMap<>();
		for (Map.Entry<String, String> entry : serialized.entrySet()) {
			if (!Objects.equals(entry.getValue(), defaults.get(entry.getKey()))) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Starts from the class defaults in ConfigDefaults and lays the preset storage's merged
	 * settings for module on top, so preset values win on shared keys.
	 */
	@NotNull
	private Map<String, String> defaultsFor(@NotNull ModuleType module,
											@NotNull ModuleConfig config) {
		Map<String, String> defaults = ConfigDefaults.getDefaults(config.getClass());
		Map<String, String> overrides = this.presetStorage.get().getMergedSettings(module);
		// With no preset overrides, the defaults map is returned as it is instead of being copied.
		if (overrides.isEmpty()) {
			return defaults;
		}
		Map<String, String> merged = new HashMap<>(defaults);
		merged.putAll(overrides);
		return merged;
	}

	/**
	 * Replaces the cache with the loader's combined snapshot, then reloads the section flags.
	 */
	public void load() {
		this.cachedSidebar = this.sidebarLoader.loadCombined();
		// Cleared before reading, so if the file is missing or unreadable the flags end up empty
		// instead of keeping stale values.
		this.visibleSections.clear();
		try {
			visibleSections.putAll((Map<String, Boolean>) Sources.fromFile(this.visibleSectionsFile).read(new TypeToken<Map<String, Boolean>>() {
			}.getType()));
		} catch (Exception e) {
		}
	}

	@NotNull
	public Map<CosmeticSlot, Preset> getSelected() {
		ConfigSnapshot cache = cachedSidebar;
		// Returns an empty map until a snapshot exists.
		return cache != null ? cache.getSelectedPresets() : Collections.emptyMap();
	}

	/**
	 * Builds a new snapshot that reuses the current settings, extra data and unknown-entry
	 * collections with selected swapped in, then saves it; saving also replaces the cache.
	 */
	public void setSelected(@NotNull Map<CosmeticSlot, Preset> selected) {
		if (cachedSidebar == null) {
			cachedSidebar = new ConfigSnapshot(
					new HashMap<>(), new HashMap<>(),
					this.presetStorage.get().getSelectedOrDefaults());
		}
		this.saveConfig(new ConfigSnapshot(
				cachedSidebar.getSettings(),
				cachedSidebar.getExtra(),
				selected,
				cachedSidebar.getUnknownMods(),
				cachedSidebar.getUnknownSidebarMods(),
				cachedSidebar.getUnknownPresets()));
	}

	/**
	 * Every toggle rewrites the whole flag map to visible_sections.json.
	 */
	public void setSectionVisible(String sectionName, boolean value) {
		this.visibleSections.put(sectionName, value);
		Sources.fromFile(visibleSectionsFile).writeJson(this.visibleSections);
	}

	@NotNull
	public Map<String, Boolean> getVisibleSections() {
		return visibleSections;
	}

	@Nullable
	public ConfigSnapshot getSidebar() {
		return cachedSidebar;
	}

	@NotNull
	public File getConfigDirectory() {
		return this.configStorage.getLocation().getDirectory();
	}

	@NotNull
	public File getSidebarFile() {
		return this.sidebarFile;
	}

	@NotNull
	public ConfigStorage getConfigStorage() {
		return this.configStorage;
	}

	/**
	 * Resolves the provider on each call.
	 */
	public ModulePresetStorage getPresetStorage() {
		return this.presetStorage.get();
	}

}
