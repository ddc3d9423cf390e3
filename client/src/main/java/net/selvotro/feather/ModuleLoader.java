/*
 * Drives the module lifecycle over every module in ModuleRegistry2. A full load registers each
 * module with the key binds, notifications and a refresh watcher from the provider before loading
 * the enabled ones. A reload unloads and reloads without registering again and skips core modules
 * in both passes. Unloading walks a copy of the registry backwards, and load and unload each fire
 * their listener events.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Registers, loads and unloads every module held by ModuleRegistry2.
 */
@ProfileClass
@Singleton
public class ModuleLoader {

	private static final Logger logger = LoggerFactory2.createAllLevelLogger("ModuleLoader");

	@NotNull
	private final ModuleRegistry2 moduleHolder;
	@NotNull
	private final KeyBindHandler keyBindRegistry;
	@NotNull
	private final NotificationManager notificationsHandler;

	@NotNull
	private final Provider<ModuleRefreshWatcher> moduleRefreshWatcherProvider;

	@Inject
	ModuleLoader(@NotNull ModuleRegistry2 moduleHolder, @NotNull KeyBindHandler keyBindRegistry, @NotNull NotificationManager notificationsHandler, @NotNull Provider<ModuleRefreshWatcher> moduleRefreshWatcherProvider) {
		this.moduleHolder = moduleHolder;
		this.keyBindRegistry = keyBindRegistry;
		this.notificationsHandler = notificationsHandler;
		this.moduleRefreshWatcherProvider = moduleRefreshWatcherProvider;
	}

	@ProfileMethod
	public void reloadModules() {
		unloadModules(true);
		loadModules(true);
	}

	@ProfileMethod
	public void loadAll() {
		loadModules(false);
	}

	private void loadModules(boolean reload) {
		for (ModBase<?> category : this.moduleHolder.getAll()) {
			if (reload && category.createSnapshot().isCore()) continue;
			if (!reload) category.register(this, this.keyBindRegistry, this.notificationsHandler, this.moduleRefreshWatcherProvider.get());
			// Only modules whose config is enabled are loaded; load itself skips modules already
			// loaded or incompatible.
			if (category.getConfig().isEnabled()) this.load(category);
		}
	}

	public void unloadAll() {
		unloadModules(false);
	}

	private void unloadModules(boolean reload) {
		// Iterating a copy keeps the loop unaffected by registry changes made while unloading.
		List<ModBase<?>> copiedList = this.moduleHolder.getAll().stream().collect(Collectors.toList());
		// unload in reverse registration order
		for (int i = copiedList.size() - 1; i >= 0; i -= 1) {
			ModBase<?> mod = copiedList.get(i);
			if (reload && mod.createSnapshot().isCore()) continue;
			if (!mod.isLoaded()) continue;
			this.unload(mod);
		}
	}

	@ProfileMethod
	public void load(@NotNull ModBase<?> module) {
		if (module.isLoaded() || !module.isCompatible()) return;
		TestResult testResult = ModuleListener.failableLoadEvent.invoker().load(module);
		// A FAIL result returns before setLoaded, so the module stays unloaded and a later load
		// tries again.
		if (testResult == TestResult.FAIL) {
			logger.debug("Module {} was not loaded because callback was cancelled", module.createSnapshot());
			return;
		}
		module.setLoaded(true);
		// initialize runs once per module; later reloads only call onLoad and onReload.
		if (!module.isInitialized()) {
			module.initialize();
			module.setInitialized(true);
			// HUD modules also get onClose once, guarded by their own render-initialized flag.
			if (module instanceof HudModule2<?>) {
				HudModule2<?> hudModule = (HudModule2<?>)module;
				if (!hudModule.isRenderInitialized()) {
					hudModule.onClose();
					hudModule.setRenderInitialized(true);
				}
			}
		}
		module.onLoad();
		module.onReload();
		AbstractLayoutElement.incrementRenderCount();
		ModuleListener.loadEvent.invoker().load(module);
	}

	@ProfileMethod
	public void unload(@NotNull ModBase<?> module) {
		// Unloading an unloaded module does nothing; the initialized flag is kept, so a later load
		// skips initialize.
		if (!module.isLoaded()) return;
		module.setLoaded(false);
		module.onUnload();
		UnloadListener.unloadEvent.invoker().unload(module);
	}
}
