package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.awt.Color;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for Feather modules that can be enabled, disabled and configured.
 *
 * @param <C> The configuration type for this module
 */
public abstract class ModBase<C extends ModuleConfig> implements Marker4 {

    /**
     * The config associated to this module
     */
    protected @NotNull C config;

    /**
     * Set through setMaterial. getFeatherHandler and createSnapshot read it without a check, so it
     * must be set before either one is used.
     */
    private @NotNull ThemeBinding featherHandler;

    /**
     * Observable state tracking whether the module has been initialized
     */
    private final ObservedValue<Boolean> initializedState = new ObservedValue<>(false);

    /**
     * Observable state tracking whether the module is currently enabled
     */
    private ObservedValue<Boolean> enabledState = new ObservedValue<>(false);

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void initialize() {
    }

    /**
     * Registers the toggle keybind of this module.
     *
     * @param keyBindHandler The keybind handler to register with
     */
    public final void register(ModuleLoader featherLoadAdapter, KeyBindHandler keyBindHandler, NotificationManager notificationsHandler, ModuleRefreshWatcher moduleRefreshWatcher) {
        // The scheduler is looked up once at registration and captured by the toggle action.
        TaskScheduler featherScheduler = Bootstrapper.getInjector().getInstance(TaskScheduler.class);

        // The key is supplied from the current config each time it is asked for, rather than fixed
        // when registered. The toggle work itself runs through the scheduler.
        keyBindHandler.register(() -> this.config.modToggleKeybind, () -> featherScheduler.scheduleInline(() -> {
            // The toggle does nothing unless the modKeybind flag is set and the config reports
            // support.
            if (!FeatureFlags.hasFlag("modKeybind")) {
                return;
            }

            if (!this.config.isSupported()) {
                return;
            }

            String name = TextUtils.translate(this.getFeatherHandler().secondaryType().translationKey());

            // The branch is picked from the loaded state, not from config.enabled. Each branch
            // sets visibility, loads or unloads, tells the change watcher, and then shows the
            // toast.
            if (this.isEnabled3()) {
                this.setVisible(false);
                featherLoadAdapter.unload(this);
                moduleRefreshWatcher.onModsChanged();
                this.notifyToggle(notificationsHandler, "wish.titles.disabledMods", "wish.notifications.keyDisabledMods", name);
            } else {
                this.setVisible(true);
                featherLoadAdapter.load(this);
                moduleRefreshWatcher.onModsChanged();
                this.notifyToggle(notificationsHandler, "wish.titles.enabledMods", "wish.notifications.keyEnabledMods", name);
            }
        }, 1L));
    }

    /**
     * Does nothing when the config turns toggle notifications off. The body reads as "subtitle:
     * module name".
     */
    private void notifyToggle(NotificationManager notificationsHandler, String title, String subTitle, String content) {
        if (!this.config.modToggleKeyNotify) {
            return;
        }


        Toast notification = new Toast(
                TextUtils.translate(title),
                TextUtils.translate(subTitle) + ": " + content
        ).setLifespan(1500L);

        notification.setCreationTime(250L);
        notification.setColor(Color.DARK_GRAY);

        notificationsHandler.enqueue(notification);
    }

    public void onLoad() {}

    public void onUnload() {}

    public void onReload() {}

    public void onConfigReset() {}

    public void onSlugChanged(@NotNull String slug) {}

    public @NotNull C getConfig() {
        return this.config;
    }

    public @NotNull C getSettings() {
        return this.config;
    }

    /**
     * The config under the name the modules read it by; setConfig keeps it equal to config.
     */
    protected C settings;

    /**
     * Config, visibility and load changes all bump changeCounter. setMaterial and setInitialized
     * do not.
     */
    public void setConfig(@NotNull C config) {
        this.config = this.settings = config;
        ChangeCounter.increment();
    }

    /**
     * Writes config.enabled only. isEnabled3 follows setLoaded, not this flag.
     */
    public void setVisible(boolean value) {
        this.config.enabled = value;
        ChangeCounter.increment();
    }

    public @NotNull ThemeBinding getFeatherHandler() {
        return this.featherHandler;
    }

    /**
     * The handler's primary type, which isCompatible checks against ModFallbacks.
     */
    public @NotNull ModuleType createSnapshot() {
        return this.featherHandler.primaryType();
    }

    public void setMaterial(@NotNull ThemeBinding featherHandler) {
        this.featherHandler = featherHandler;
    }

    /**
     * Returns whether this module is currently enabled.
     *
     * @return true if the module is enabled, false otherwise
     */
    public boolean isEnabled3() {
        return this.enabledState.get();
    }

    /**
     * Whether the module is enabled; subclasses may narrow it further.
     */
    public boolean isEnabled() {
        return this.isEnabled3();
    }

    /**
     * Checks whether this module is compatible with the current environment.
     *
     * @return true if the module is compatible, false otherwise
     */
    public boolean isCompatible() {
        // If the Vulkan mod is not detected, every module counts as compatible. If it is detected,
        // only modules that ModFallbacks accepts count as compatible.
        return !VulkanModDetector.isVulkanModLoaded() || ModFallbacks.isModSupported(this.createSnapshot());
    }

    /**
     * Returns an observable that emits whenever the enabled state of this module changes.
     *
     * @return an observable emitting enabled state changes
     */
    public Observable<Boolean> enabledChanges() {
        return this.enabledState.observeValue();
    }

    /**
     * Whether this module is loaded: the flag setLoaded sets.
     */
    public boolean isLoaded() {
        return this.enabledState.get();
    }

    /**
     * Sets the loaded state of this module.
     *
     * @param enabled true if the module is loaded, false otherwise
     */
    public void setLoaded(boolean enabled) {
        // Drives both isEnabled3 and the enabledChanges stream.
        this.enabledState.set(enabled);
        ChangeCounter.increment();
    }

    /**
     * Returns whether this module has been initialized.
     *
     * @return true if the module is initialized, false otherwise
     */
    public boolean isInitialized() {
        return this.initializedState.get();
    }

    /**
     * Sets the initialization state of this module.
     *
     * @param initialized true if the module has been initialized, false otherwise
     */
    public void setInitialized(boolean initialized) {
        this.initializedState.set(initialized);
    }

    /**
     * Returns an observable that emits whenever the initialization state of this module changes.
     *
     * @return an observable emitting initialization state changes
     */
    public Observable<Boolean> initializedChanges() {
        return this.initializedState.observeValue();
    }

    /**
     * Override a value if the module is enabled.
     *
     * @param newVal   the new value
     * @param original the original value
     * @return {@code newVal} if the module is enabled, 'original' otherwise
     */
    public float overrideFloat(float newVal, float original) {
        return this.isEnabled3() ? newVal : original;
    }

    /**
     * Override a value if the module is enabled.
     *
     * @param newVal   the new value
     * @param original the original value
     * @return {@code newVal} if the module is enabled, 'original' otherwise
     */
    public int overrideInt(int newVal, int original) {
        return this.isEnabled3() ? newVal : original;
    }

    /**
     * Override a value if the module is enabled.
     *
     * @param newVal   the supplier for the new value
     * @param original the original value
     * @return {@code newVal} if the module is enabled, 'original' otherwise
     */
    public int overrideIntWith(ToIntFunction<C> newVal, int original) {
        // The function is only applied while the module is enabled. When disabled, it is never
        // called and the original is returned.
        return this.isEnabled3() ? newVal.applyAsInt(this.config) : original;
    }

    /**
     * Override a value if the module is enabled.
     *
     * @param newVal   the new value
     * @param original the original value
     * @return {@code newVal} if the module is enabled, 'original' otherwise
     */
    public boolean overrideBoolean(boolean newVal, boolean original) {
        return this.isEnabled3() ? newVal : original;
    }

    /**
     * Override a value if the module is enabled.
     *
     * @param newVal   the supplier for the new value
     * @param original the original value
     * @return {@code newVal} if the module is enabled, 'original' otherwise
     */
    public boolean overrideBooleanWith(BooleanTest<C> newVal, boolean original) {
        // The test is only applied while the module is enabled. When disabled, it is never called.
        return this.isEnabled3() ? newVal.applyAsBoolean(this.config) : original;
    }
}
