/*
 * Base class for modules that can be switched on and off at runtime. It keeps its own copies of
 * the config, loaded and initialized state while also passing them to ModBase. It offers helpers
 * that pick a value depending on whether the module is loaded, and it maps ModBase's lifecycle
 * hooks onto overridable no-op hooks. bindKeybind registers the config's toggle key: a press flips
 * the enabled flag, loads or unloads the module through ModuleLoader, notifies the refresh watcher
 * and may show a toast.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.function.ToIntFunction;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

@Getter
public abstract class ToggleableModule<C extends ModuleConfig> extends ModBase<C> implements Marker4 {
    /**
     * The config for this module.
     */
    @Setter
    @NotNull
    protected C context;

    /**
     * The host of this module.
     */
    @Setter
    @NotNull
    private ShaderBindings host;

    /**
     * Whether or not this module has been initialized.
     */
    private boolean initialized;

    /**
     * Whether or not this module is loaded.
     */
    @Getter
    private boolean loaded;

    /**
     * The parameter named loaded shadows the field. The first argument is returned while the
     * module is loaded, so chooseBoolean(true, false) simply reports the load state.
     */
    public boolean chooseBoolean(boolean loaded, boolean unloaded)
    {
        return this.isLoaded() ? loaded : unloaded;
    }

    /**
     * The config is read only while the module is loaded; intValueOr(c -> c.x, 0) returns 0 when
     * unloaded without touching the context.
     */
    public boolean booleanValueOr(BooleanTest<C> predicate, boolean value)
    {
        return this.isLoaded() ? predicate.applyAsBoolean(this.context) : value;
    }

    public int intValueOr(ToIntFunction<C> function, int value)
    {
        return this.isLoaded() ? function.applyAsInt(this.context) : value;
    }

    public int chooseInt(int loaded, int unloaded)
    {
        return this.isLoaded() ? loaded : unloaded;
    }

    public float chooseFloat(float loaded, float unloaded)
    {
        return this.isLoaded() ? loaded : unloaded;
    }

    public final void bindKeybind(ModuleLoader loader, KeyBindHandler keyHandler, NotificationManager notifications, ModuleRefreshWatcher accountHandler) {
        // The scheduler is fetched from the global injector on each bind call.
        TaskScheduler scheduler = Bootstrapper.getInjector().getInstance(TaskScheduler.class);

        // The key is passed as a supplier that reads the current context, not as a fixed value.
        // The toggle itself is scheduled through scheduleInline rather than run directly in the
        // key callback.
        keyHandler.register(() -> this.context.modToggleKeybind, () -> scheduler.scheduleInline(() -> {
            // The feature flag is checked on every press rather than at bind time.
            if(!FeatureFlags.hasFlag("modKeybind")) {
                return;
            }

            // A press is ignored silently when the config reports the module as unsupported.
            if(context.isSupported()) {
                String keyName = TextUtil2.translate(this.getFeatherHandler().secondaryType().translationKey());

                if(this.isLoaded()) {
                    // The enabled flag is written before load or unload, and onModsChanged runs
                    // after it, so the watcher sees the new state.
                    this.setEnabled(false);

                    loader.unload(this);

                    accountHandler.onModsChanged();
                    notifyToggle(notifications, "feather.titles.disabledMods", "feather.notifications.keyDisabledMods", keyName);
                } else {
                    this.setEnabled(true);

                    loader.load(this);

                    accountHandler.onModsChanged();
                    notifyToggle(notifications, "feather.titles.enabledMods", "feather.notifications.keyEnabledMods", keyName);
                }
            }
        }, 1L));
    }

    private void notifyToggle(NotificationManager notifications, String title, String message, String keyName) {
        // This only suppresses the toast; the enable or disable has already happened.
        if (!context.modToggleKeyNotify) {
            return;
        }

        Toast toast = new Toast(
                TextUtil2.translate(title),
                TextUtil2.translate(message) + ": " + keyName
        ).setLifespan(1500);
        toast.setCreationTime(250);
        toast.setColor(Color.DARK_GRAY);
        notifications.enqueue(toast);
    }

    public void update() {}

    public void onStart() {}

    public void onStop() {}

    public void onTick() {}

    public void onShutdown() {}

    /**
     * The module loader drives the ModBase hooks; they run this class's hooks (update, the
     * one-time setup, on the module's first load).
     */
    @Override
    public void initialize() { this.update(); }

    /**
     * Loading runs onStart and unloading runs onStop, so subclasses override those instead of the
     * ModBase hooks.
     */
    @Override
    public void onLoad() { this.onStart(); }

    @Override
    public void onUnload() { this.onStop(); }

    @Override
    public void setConfig(@NotNull C config) {
        super.setConfig(config);
        // Keeps the context field and ModBase's config on the same object, so the toggle logic and
        // value helpers read what was set here.
        this.context = config;
    }

    public void setEnabled(boolean enabled) {
        // This only writes the config flag and does not load or unload anything; bindKeybind pairs
        // it with a ModuleLoader call.
        this.context.enabled = enabled;
    }

    public @NotNull ModuleType getRegistry() {
        // Reads from the host, so setHost must have been called first.
        return this.host.vertexPart();
    }

    public void setHost(@NotNull ShaderBindings host) {
        this.host = host;
    }

    /**
     * Sets whether this module is loaded.
     */
    public void setLoaded(boolean loaded) {
        // Updates ModBase and the local field together so that isLoaded and ModBase agree.
        super.setLoaded(loaded);
        this.loaded = loaded;
    }

    /**
     * Sets whether this module has been initialized.
     *
     * @param initialized
     *            the new initialized state
     */
    public void setInitialized(boolean initialized) {
        super.setInitialized(initialized);
        this.initialized = initialized;
    }
}
