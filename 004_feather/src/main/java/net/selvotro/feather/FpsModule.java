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
@ElementBinding(element = @ElementRef(type = FpsModule.FpsElement.class))
public class FpsModule extends HudContainer<FpsModule.FpsSettings> {

    /**
     * Shows the current frame rate with the "FPS: " prefix and " FPS" suffix. The value is read
     * fresh on every getValue call.
     */
    public class FpsElement extends TextElement {

        public FpsElement() {
            super("FPS: ", " FPS");
        }

        @Override
        public Object getValue() {
            return MinecraftClientAccessor.getFPS();
        }

        @Override
        public boolean isSuffixFirst() {
            // Follows the module's reversed option, so one toggle flips the order of the affixes.
            return context.reversed;
        }

        @Override
        public SimpleHudElementConfig getLayoutContext() {
            // The element is placed by the module's position setting, which has a top-left anchor.
            return context.position;
        }
    }

    @SettingsRoot(
            root = true
    )
    public static class FpsSettings extends ModuleConfig {
        @ConfigOption(
                order = @Order(0)
        )
        @HudPosition(
                anchor = Anchor.TOP_LEFT
        )
        public SimpleHudElementConfig position;

        @SettingInfo(
                key = "reversed",
                translationKey = "feather.commonterm.reversed",
                order = @Order(value = 1)
        )
        public boolean reversed;
    }
}
