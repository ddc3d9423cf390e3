/*
 * HUD module that shows the frame rate read from MinecraftClientAccessor.getFPS(). Its singleton
 * module holds FpsSettings. The non-static FpsElement reads the enclosing module's config for the
 * reversed flag and the background/position block, which the settings declare at orders 0 and 1.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.core.MinecraftClientAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.FPS,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.fps",
                iconUrl = "https://assets.cdn.example/game/mods/fps.svg",
                description = "feather.moduledescription.fps",
                sides = Module.Category.HUD
        )
)
@HudModule(hudElements = @ModuleInfo3(moduleClass = FpsModule.FpsElement.class))
public class FpsModule extends HudModule2<FpsModule.FpsSettings> {

    /**
     * A non-static inner class, so config below resolves to the enclosing module's field.
     */
    public class FpsElement extends OverlayElement2 {

        public FpsElement() {
            // Passes "FPS: " and " FPS" as the two strings OverlayElement2 takes.
            super("FPS: ", " FPS");
        }

        @Override
        public Object getValue() {
            // Reads the accessor on every call, with no caching in this class.
            return MinecraftClientAccessor.getFPS();
        }

        @Override
        public boolean isReversed() {
            return config.reversed;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return config.position;
        }
    }

    @SettingsRoot(
            root = true
    )
    public static class FpsSettings extends ModuleConfig {
        /**
         * Anchored top-left by default and listed first among the settings.
         */
        @ConfigOption(
                order = @Order(0)
        )
        @HudPosition(
                anchor = Anchor.TOP_LEFT
        )
        public HudBackgroundConfig position;

        @SettingInfo(
                key = "reversed",
                translationKey = "feather.commonterm.reversed",
                order = @Order(value = 1)
        )
        public boolean reversed;
    }
}
