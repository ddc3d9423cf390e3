/*
 * Shows the frame rate as a HUD text element: FpsRenderer returns MinecraftAccessor.getFPS() as
 * its value and takes its position and reversed flag from FpsSettings.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.core.MinecraftAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.FPS,
        secondaryType = @ModuleInfo2(translationKey = "feather.modulename.fps", iconUrl = "https://static.example/game/mods/fps.svg", description = "feather.moduledescription.fps", sides = Module.Category.HUD)
)
@RendererBinding(
        renderer = @RendererRef(FpsHud.FpsRenderer.class)
)
public class FpsHud extends HudModule2<FpsHud.FpsSettings> {

    public class FpsRenderer extends TextElement {
        public FpsRenderer() {
            // Hands both label strings to TextElement, with the value displayed between or beside
            // them.
            super("FPS: ", " FPS");
        }

        @Override
        public Object getValue() {
            return MinecraftAccessor.getFPS();
        }

        @Override
        public boolean isReversed() {
            // Reads the reversed option from the config on each call, so a change takes effect
            // without recreating the renderer.
            return config.reversed;
        }

        @Override
        public SimpleHUDElementConfig getPositionElement() {
            return config.positionSetting;
        }
    }

    @ConfigFlags(enabled = true)
    public static class FpsSettings extends ModuleConfig {
        @ConfigOption(order = @Order(0))
        @HudPosition(anchor = Anchor.TOP_LEFT)
        public SimpleHUDElementConfig positionSetting;

        @SettingInfo(key = "reversed", translationKey = "feather.commonterm.reversed", order = @Order(1))
        public boolean reversed;
    }
}
