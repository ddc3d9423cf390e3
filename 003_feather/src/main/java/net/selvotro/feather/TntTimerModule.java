/*
 * Turns an entity's method_6969 reading into countdown text and a display color. refreshFormat
 * rebuilds the shared DecimalFormat from the decimals setting, and formatTime uses whichever
 * format was built last. getTimerColor either blends from red to green using the reading or
 * returns the configured timeColor, and isTextShadowEnabled passes the shadow setting on to
 * callers.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1541;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Singleton
@ModuleRegistration(type = ModuleType.TNT_TIMER, metadata = @ModuleMetadata(name = "feather.modulename.tnttimer", iconUrl = "https://static.example/game/mods/tnttime.svg", description = "feather.moduledescription.tnttimer", category = ModMetadata2.ModCategory.HYPIXEL))
/**
 * Formats a configurable countdown for primed TNT.
 * Color is either a static user-defined color or a red-to-green gradient based on remaining fuse.
 */
public class TntTimerModule extends Module<TntTimerModule.TntTimerSettings> {

    private final @NotNull ServerDetector tntTimerSource;
    /**
     * Starts with two decimals, matching the default decimals of 2, and is replaced each time
     * refreshFormat runs.
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    @Inject
    TntTimerModule(@NotNull ServerDetector tntTimerSource) {
        this.tntTimerSource = tntTimerSource;
    }

    @Override
    public void refreshFormat() {
        // decimals is limited to 0..4 by its range; 3 builds the pattern "0.000", while 0 takes
        // the else branch and gives "0", so no trailing point is printed.
        if (config.decimals > 0) {
            format = new DecimalFormat("0." + StringUtils.repeat("0", config.decimals));
        } else {
            format = new DecimalFormat("0");
        }
    }

    public String formatTime(class_1541 tnt, float partialTicks) {
        // Subtracts partialTicks so the value moves smoothly between ticks, then divides by 20; a
        // reading of 45 with partialTicks 0 gives 2.25, printed as "2.25" with the default
        // pattern.
        return format.format(((tnt.method_6969() - 0 - partialTicks) / 20f));
    }

    public int getTimerColor(class_1541 tnt) {
        int minFuse = 0;
        if (!config.staticColor) {
            // progress is the reading divided by 80, so 80 gives pure green, 0 pure red and 40 an
            // even 0.5 and 0.5 blend; readings outside 0..80 push progress outside 0..1.
            float progress = (tnt.method_6969() - minFuse) / (80f - minFuse);
            return ColorUtil.rgbFromFloats(1 - progress, progress, 0);
        }

        // Chroma colors follow the shared animated color
        return config.timeColor.isChroma() ? BaseMatrixTransform.getCurrent().getColor() : config.timeColor.getRgb();
    }

    public boolean isTextShadowEnabled() {
        return config.textShadow;
    }

    public static class TntTimerSettings extends ModuleConfig2 {

        @SettingOrder(index = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.generaloptions");

        @IntRange(max = 4)
        @Setting(key = "decimals", labelKey = "feather.modules.tnttimer.decimals", defaultValue = "2", order = @SettingOrder(index = 1))
        public int decimals;

        @SettingOrder(index = 10)
        public ModInfo styleTitle = new ModInfo("feather.titles.styleoptions");

        @Setting(key = "staticColor", labelKey = "feather.modules.tnttimer.staticColor", defaultValue = "false", order = @SettingOrder(index = 11))
        public boolean staticColor;

        @Setting(
                key = "timeColor",
                labelKey = "feather.modules.tnttimer.timeColor",
                dependsOn = @Dependency(key = "staticColor"),
                order = @SettingOrder(index = 12)
        )
        public ColorSetting timeColor;

        @Setting(key = "textShadow", labelKey = "feather.commonterm.textshadow", defaultValue = "false", order = @SettingOrder(index = 13))
        public boolean textShadow;
    }

}
