/*
 * Watches the nametagOptimization setting and, whenever its value differs from the last one seen,
 * passes the new value to NametagsModule through initRenderer. update2 records the setting as the
 * baseline, and onTick compares against it on each call. The two calls therefore share
 * lastNametagOptimization, and update2 should run before ticking starts. Without it the field
 * starts false, so a true setting would cause one initRenderer call on the first tick. The nested
 * settings class holds the toggles read through context, and each of them defaults to true.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
@ModuleDefinition(
    type = ModuleType.PERFORMANCE_OPTIONS,
    metadata = @ElementMetadata(
        id = "feather.modulename.performance",
        icon = "https://assets.feathercdn.net/game/sidebar/performance.svg",
        description = "feather.moduledescription.performance",
        dependencies = {},
        anchor = @ElementMetadata.Dependency(
            id = "Performance",
            order = @SettingOrder(2)
        )
    )
)
public class PerformanceModule extends ToggleableModule<PerformanceModule.PerformanceSettings> {
    // Looked up through ElementRegistry.lazyOf; get() is called only inside onTick, when a change
    // has to be pushed.
    private final ElementSupplier<NametagsModule> nametagHandler = ElementRegistry.lazyOf(NametagsModule.class);

    // Last nametagOptimization value seen or pushed; it stays false until update2 copies the
    // setting.
    private boolean lastNametagOptimization;

    @Override
    public void update2() {
        this.lastNametagOptimization = this.context.nametagOptimization;
    }

    @Override
    public void onTick() {
        // Acts only on a change. For example, when the setting flips from true to false,
        // initRenderer(false) runs once and the baseline is updated, so later ticks that still
        // read false do nothing.
        if (this.lastNametagOptimization != this.context.nametagOptimization) {
            this.nametagHandler.get().initRenderer(this.context.nametagOptimization);
            this.lastNametagOptimization = this.context.nametagOptimization;
        }
    }

    public static final class PerformanceSettings extends ModuleConfig {
        @SettingOrder(0)
        public NamedEntry renderingSection = new NamedEntry("feather.titles.renderingsettings");

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAlwaysVisible() {
            return false;
        }

        @Setting(
            id = "bufferImprovements",
            name = "feather.modules.performance.bufferImprovements",
            defaultValue = "true",
            order = @SettingOrder(1)
        )
        public boolean bufferImprovements;

        @Setting(
            id = "lightTextureImprovements",
            name = "feather.modules.performance.lightTextureImprovements",
            defaultValue = "true",
            order = @SettingOrder(2)
        )
        public boolean lightTextureImprovements;

        @Setting(
            id = "limitFeatherHudFps",
            name = "feather.modules.performance.limitFeatherHudFps",
            defaultValue = "true",
            order = @SettingOrder(3)
        )
        public transient boolean limitFeatherHudFps;

        @Setting(
            id = "nametagOptimization",
            name = "feather.modules.performance.nametagOptimization",
            defaultValue = "true",
            order = @SettingOrder(4)
        )
        public boolean nametagOptimization;

    }
}
