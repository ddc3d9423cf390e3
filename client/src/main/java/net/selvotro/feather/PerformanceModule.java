/*
 * Performance options module that forwards its config to rendering features when settings reload.
 * Two transient runtime flags in the config are compared with the last values this module acted
 * on; on a change, one flag is handed to the NametagsModule renderer and the other triggers a
 * CacheFeature reset. The two dedup settings are written to their static toggles on every
 * initialize and every reload. applyConfig is the entry point for changes made to the config from
 * outside, and it runs the same reload path.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * The binding registers the module under PERFORMANCE_OPTIONS with its sidebar entry's translation
 * keys and display order.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.PERFORMANCE_OPTIONS, secondaryType = @ModuleInfo2(translationKey =
        "wish.modulename.performance",
        iconUrl = "https://assets.example/assets/game/sidebar/performance.svg",
        description = "wish.moduledescription.performance",
        sides = {},
        translation = @ModuleInfo2.Translation(key = "Performance", option = @Order(value = 2))
))
public class PerformanceModule extends ModBase<PerformanceModule.PerformanceSettings> {

    // Providers are resolved only when get() is called in onReload.
    private final Provider<NametagsModule> bufferFeature = GuiceServices.getProvider(NametagsModule.class);
    // Reset whenever the light texture flag changes between reloads.
    private final Provider<CacheFeature> lightFeature = GuiceServices.getProvider(CacheFeature.class);
    // The last bufferStateFlag and lightTextureState values acted on; onReload compares the live
    // config against these to spot a change.
    private boolean bufferState;
    private boolean lightState;

    @Override
    public void initialize() {
        // Captures the current state without pushing it, so the first onReload acts only on
        // values that changed afterwards.
        this.bufferState = this.config.bufferStateFlag;
        this.lightState = this.config.lightTextureState;
        // Unlike the two tracked flags, the dedup toggles are applied right away at initialize.
        this.applyDedupSettings();
    }

    @Override
    public void onReload() {
        // setRenderer and reset each run once per change, not on every onReload.
        if (this.bufferState != this.config.bufferStateFlag) {
            // The new flag value itself is passed to setRenderer; e.g. false to true calls
            // setRenderer(true).
            this.bufferFeature.get().setRenderer(this.config.bufferStateFlag);
            this.bufferState = this.config.bufferStateFlag;
        }
        if (this.lightState != this.config.lightTextureState) {
            // Only the fact that the light flag changed matters here; its new value is stored but
            // not passed on.
            this.lightFeature.get().reset();
            this.lightState = this.config.lightTextureState;
        }
        this.applyDedupSettings();
    }

    /**
     * Pushes settings written into the config from outside (the internal optimizer's sub-settings)
     * as a settings update would.
     */
    public void applyConfig() {
        // Goes through the same change checks, so calling it twice with unchanged flags pushes
        // only the dedup toggles the second time.
        this.onReload();
    }

    private void applyDedupSettings() {
        // Pushed unconditionally on every initialize and onReload.
        GlobalEnabledFlag.setEnabled(this.config.uniformUploadDedup);
        // Each setting maps one-to-one onto a static toggle; there is no change check, so the
        // toggles are overwritten with the config values on every call.
        ToggleState2.setEnabled(this.config.programDataDedup);
    }

    // Persisted options carry @SettingInfo with a key, default and display order; the transient
    // fields have none and hold runtime values that the module compares on reload.
    public static final class PerformanceSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor renderingTitle = new ModDescriptor("wish.titles.renderingsettings");

        @SettingInfo(
                key = "bufferImprovements",
                translationKey = "wish.modules.performance.bufferImprovements",
                defaultValue = "true",
                order = @Order(value = 1)
        )
        public boolean bufferImprovements;

        @SettingInfo(
                key = "lightTextureImprovements",
                translationKey = "wish.modules.performance.lightTextureImprovements",
                defaultValue = "true",
                order = @Order(value = 2)
        )
        public boolean lightTextureImprovements;

        @SettingInfo(
                key = "lightLayerFix",
                translationKey = "wish.modules.performance.lightLayerFix",
                defaultValue = "true",
                order = @Order(value = 3)
        )
        public boolean lightLayerFix;

        /**
         * Compared against lightState in onReload; any flip, in either direction, triggers a
         * CacheFeature reset.
         */
        public transient boolean lightTextureState = false;
        public transient boolean initialFlag = true;

        @SettingInfo(
                key = "uniformUploadDedup",
                translationKey = "wish.modules.performance.uniformUploadDedup",
                description = "wish.modules.performance.uniformUploadDedup.description",
                defaultValue = "true",
                order = @Order(value = 5)
        )
        public boolean uniformUploadDedup;

        @SettingInfo(
                key = "programDataDedup",
                translationKey = "wish.modules.performance.programDataDedup",
                description = "wish.modules.performance.programDataDedup.description",
                defaultValue = "true",
                order = @Order(value = 6)
        )
        public boolean programDataDedup;

        /**
         * Its value is passed straight to setRenderer on the next reload after it changes.
         */
        public transient boolean bufferStateFlag = false;

        /**
         * Returns true regardless of any stored value, so this config always reports itself
         * enabled.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isSupported() {
            return false;
        }
    }

}
