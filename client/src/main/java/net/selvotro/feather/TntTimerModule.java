/*
 * Shows how long a primed TNT entity has left as a seconds string, and picks a colour for it. The
 * text uses a DecimalFormat that onReload rebuilds from the configured decimals, so a change to
 * that setting takes effect only after onReload runs. The colour either fades from green to red as
 * the remaining time falls, or comes from the configured static colour, which becomes a rainbow
 * colour when that setting is chroma. The nested settings class declares the configurable fields
 * with their keys, defaults and order.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1541;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Guice makes one shared instance per injector, so the formatter and config are shared by every
 * caller.
 */
@Singleton
@ThemeBinding(
    primaryType = ModuleType.TNT_TIMER,
    secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.tnttimer",
        iconUrl = "https://assets.client.example/assets/game/mods/tnttime.svg",
        description = "wish.moduledescription.tnttimer",
        sides = Module.Category.HYPIXEL
    )
)
public class TntTimerModule extends ModBase<TntTimerModule.TntTimerSettings> {

  /**
   * Matches the default of two decimals until onReload replaces it.
   */
  private DecimalFormat formatter = new DecimalFormat("0.00");
  private final @NotNull ServerDetector serverInfo;

  @Inject
  TntTimerModule(@NotNull ServerDetector serverInfoHandler) {
    this.serverInfo = serverInfoHandler;
  }

  @Override
  public void onReload() {
    if (this.config.decimals > 0) {
      // A decimals value of 3 gives the pattern 0.000; zero or less gives 0, which prints whole
      // seconds only.
      this.formatter = new DecimalFormat("0." + StringUtils.repeat("0", this.config.decimals));
    } else {
      this.formatter = new DecimalFormat("0");
    }
  }

  public String formatTime(class_1541 entityTNTPrimed, float partialTicks) {
    int hypixelOffset = 0;
    // Takes the entity's method_6969 value as ticks, subtracts the partial tick of the current
    // frame and divides by 20 ticks per second: a value of 30 with partialTicks 0 gives 1.5, shown
    // as 1.50 at two decimals.
    return this.formatter.format((entityTNTPrimed.method_6969() - hypixelOffset - partialTicks) / 20.0F);
  }

  public int getTimerColor(class_1541 entityTNTPrimed) {
    int hypixelOffset = 0;
    if (!this.config.staticColor) {
      int fuse = entityTNTPrimed.method_6969() - hypixelOffset;
      // g is the remaining share of 80: a value of 80 gives green (0, 1, 0), 40 gives an equal red
      // and green mix, and 0 gives pure red.
      float g = (float)fuse / (80.0F - (float)hypixelOffset);
      return ColorUtil.rgbFromFloats(1.0F - g, g, 0.0F);
    } else {
      return this.config.timeColor.isChroma() ? Fonts.rainbowColor() : this.config.timeColor.getRgb();
    }
  }

  public boolean isTextShadow() {
    return this.config.textShadow;
  }

  public static class TntTimerSettings extends ModuleConfig {

    @Order(0)
    public ModDescriptor generalOptions = new ModDescriptor("wish.titles.generaloptions");

    @SettingInfo(
        key = "decimals",
        translationKey = "wish.modules.tnttimer.decimals",
        defaultValue = "2",
        order = @Order(1)
    )
    @Range(max = 4)
    public int decimals;

    @Order(10)
    public ModDescriptor styleOptions = new ModDescriptor("wish.titles.styleoptions");

    @SettingInfo(
        key = "staticColor",
        translationKey = "wish.modules.tnttimer.staticColor",
        defaultValue = "false",
        order = @Order(11)
    )
    public boolean staticColor;

    /**
     * Used by getTimerColor only when staticColor is true.
     */
    @SettingInfo(
        key = "timeColor",
        translationKey = "wish.modules.tnttimer.timeColor",
        defaultValue = "false/255/255/255",
        dependsOn = @Dependency(
            key = "staticColor"
        ),
        order = @Order(12)
    )
    public ColorSetting timeColor;

    @SettingInfo(
        key = "textShadow",
        translationKey = "wish.commonterm.textshadow",
        defaultValue = "false",
        order = @Order(13)
    )
    public boolean textShadow;
  }
}
