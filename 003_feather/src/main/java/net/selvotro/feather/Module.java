package net.selvotro.feather;

import java.awt.Color;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for modules configured by C. "Loaded" is a separate flag from config.enabled, and
 * only setLoaded changes it.
 */
public abstract class Module<C extends ModuleConfig2> implements LocalService {
    @NotNull
    protected C config;

    /**
     * Must be set through setContext before getContext, getSettings or the toggle keybind is used.
     */
    private @NotNull ModuleRequirement context;
    private boolean extraFlag;
    private boolean loaded;

    public void onInit() {
    }

    public final void bindToggleKeybind(ModuleLoader moduleManager, KeybindHandler keybindHandler, NotificationHandler notificationHandler, RefreshCoordinator refreshCoordinator) {
        TaskScheduler executor = Bootstrap2.getInjector().getInstance(TaskScheduler.class);
        // The key is read from the config on every check, so rebinding takes effect without
        // re-registering. The action runs on the main thread.
        keybindHandler.addKeybind(() -> this.config.coreModToggleKey, () -> executor.scheduleOnMainThread(() -> {
            // Toggling is ignored unless the "modKeybind" setting is registered and the config is
            // configurable.
            if (!SettingsFlags.isRegistered("modKeybind")) {
                return;
            }
            if (!this.config.isConfigurable()) {
                return;
            }

            String title = TextUtil.translate(this.getContext().optionalDependencies().nameKey());

            // The direction of the toggle follows the loaded state, not config.enabled. The flag
            // is written before the load or unload, and the refresh is requested after it.
            if (this.isLoaded()) {
                this.setEnabled(false);
                moduleManager.unload(this);
                refreshCoordinator.requestRefresh();

                this.showToggleNotification(notificationHandler, "feather.titles.disabledMods", "feather.notifications.keyDisabledMods", title);
            } else {
                this.setEnabled(true);
                moduleManager.load(this);
                refreshCoordinator.requestRefresh();

                this.showToggleNotification(notificationHandler, "feather.titles.enabledMods", "feather.notifications.keyEnabledMods", title);
            }
        }, 1L));
    }

    private void showToggleNotification(NotificationHandler notificationHandler, String title, String message, String name) {
        // Nothing is shown when coreModToggleKeyNotify is off. The message reads as the translated
        // text, ": ", then the module name.
        if (!this.config.coreModToggleKeyNotify) {
            return;
        }

        Notification notification = (new Notification(TextUtil.translate(title), TextUtil.translate(message) + ": " + name))
                .setDuration(1500L);
        notification.setStartTime(250L);
        notification.setColor(Color.DARK_GRAY);

        notificationHandler.show(notification);
    }

    public void onLoad() {
    }

    public void onUnload() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Gets the configuration of this module.
     */
    @NotNull
    public C getConfig() {
        return this.config;
    }

    /**
     * Sets the module configuration reference.
     */
    public void setConfig(@NotNull C config) {
        this.config = config;
    }

    public void setEnabled(boolean enabled) {
        // Only writes the config flag. Loading and unloading are done by ModuleLoader.
        this.config.enabled = enabled;
    }

    /**
     * Gets the context with which this module was loaded.
     */
    @NotNull
    public ModuleRequirement getContext() {
        return this.context;
    }

    @NotNull
    public ModuleSettings getSettings() {
        return this.context.dependencies();
    }

    /**
     * Sets the context for this module.
     */
    public void setContext(@NotNull ModuleRequirement context) {
        this.context = context;
    }

    /**
     * Gets whether or not the module is currently in a loaded state.
     */
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Sets whether or not the module is currently loaded.
     */
    public void setLoaded(boolean loaded) {
        // Only flips the flag. No load or unload hooks are called.
        this.loaded = loaded;
    }

    public boolean hasExtraFlag() {
        return this.extraFlag;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    /**
     * Returns the first value if the module is loaded, otherwise the second.
     */
    public float selectFloat(float loadedValue, float unloadedValue) {
        return this.isLoaded() ? loadedValue : unloadedValue;
    }

    /**
     * Returns the first value if the module is loaded, otherwise the second.
     */
    public int selectInt(int loadedValue, int unloadedValue) {
        return this.isLoaded() ? loadedValue : unloadedValue;
    }

    /**
     * Reads an integer from the module config if the module is loaded, otherwise returns the
     * fallback.
     */
    public int selectIntFrom(ToIntFunction<C> loadedValue, int unloadedValue) {
        // The function is not called when the module is unloaded.
        return this.isLoaded() ? loadedValue.applyAsInt(this.config) : unloadedValue;
    }

    /**
     * Returns the first value if the module is loaded, otherwise the second.
     */
    public boolean selectBoolean(boolean loadedValue, boolean unloadedValue) {
        return this.isLoaded() ? loadedValue : unloadedValue;
    }

    /**
     * Reads a boolean from the module config if the module is loaded, otherwise returns the
     * fallback.
     */
    public boolean selectBooleanFrom(ObjectPredicate<C> loadedValue, boolean unloadedValue) {
        return this.isLoaded() ? loadedValue.applyAsBoolean(this.config) : unloadedValue;
    }
}
