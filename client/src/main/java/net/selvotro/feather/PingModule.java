/*
 * HUD module that shows the local player's ping in milliseconds, read from the injected
 * PlayerPingTracker. Its inner element builds its text from getPing and hides the text while ping
 * is zero or less. When dynamicColor is on, both the text and the label adapter take their colour
 * from getPingColor; otherwise the configured text colour or brush is used. PingSettings holds the
 * colour-change rate, the HUD position and background config, and the dynamicColor flag.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;

@Singleton
@ThemeBinding(primaryType = ModuleType.PING, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.ping", iconUrl = "https://cdn.modhub.example/assets/game/mods/ping.svg", description = "wish.moduledescription.ping", sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = PingModule.PingHudElement.class), disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class PingModule extends HudModule2<PingModule.PingSettings> {

    private final PlayerPingTracker pingHelper;

    @Inject
    PingModule(PlayerPingTracker pingHelper) {
        this.pingHelper = pingHelper;
    }

    public int getPing() {
        return pingHelper.getLocalPing();
    }

    /**
     * Ping of any given player, passed straight through to the tracker.
     */
    public int getPlayerPing(class_1657 player) {
        return pingHelper.getPing(player);
    }

    public class PingHudElement extends OverlayElement2 {

        @Override
        public Object getValue() {
            return PingModule.this.getPing() + " ms";
        }

        @Override
        public String getPlaceholder() {
            // Placeholder text sized for a three-digit value, wrapped in brackets when that
            // display mode is set.
            return this.backgroundConfig().displayMode == DisplayMode.BRACKETS ? "[888 ms]" : "888 ms";
        }

        @Override
        public boolean isTextVisible() {
            // A ping of zero or less hides the text.
            return PingModule.this.getPing() > 0;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        protected void renderText(OverlayType layer, GuiContext guiContext) {
            // With dynamicColor, a solid brush of the ping colour is built that keeps the
            // configured shadow; otherwise the brush comes from the HUD config.
            TextStyle2 textStyle = PingModule.this.config.dynamicColor ? TextStyle2.Builder.obtain().textBrush(new SolidColor(this.getTextColor())).shadow(this.backgroundConfig().textShadow).build() :
                    Brushes.fromConfig(this.backgroundConfig());
            guiContext.getSceneCollector().submit(new TextElement2(RenderStateKey.NORMAL, guiContext.createTransform(), textX, textY, TextSequence.of(this.text), textStyle));
        }

        @Override
        protected void renderAdapter(LabelElement adapter) {
            if (PingModule.this.config.dynamicColor) {
                adapter.setColor(this.getTextColor());
            }
        }

        protected int getTextColor() {
            // When dynamicColor is off this returns the configured RGB value, so renderAdapter
            // only overrides the colour when dynamicColor is on.
            return PingModule.this.config.dynamicColor ? PingModule.this.getPingColor(PingModule.this.getPing()) : this.backgroundConfig().textColor.getRgb();
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return PingModule.this.config.hudEnabled;
        }

        @Override
        public AnchoredPosition getConfig() {
            return this.backgroundConfig();
        }
    }

    /**
     * Maps ping to an HSB hue of (125 - ping * 10 / rate) / 360, clamped at 0, with full
     * saturation and brightness. With rate 25, 0 ms gives hue 125/360 and 100 ms gives 85/360. Any
     * ping of 312.5 ms or more gives hue 0.
     */
    public int getPingColor(int responseTime) {
        return Color.getHSBColor(Math.max((125 - responseTime * 10.0f / config.badPingColorChangeRate) / 360, 0), 1, 1).getRGB();
    }


    public static class PingSettings extends ModuleConfig {


        @Order(value = 0)
        public ModDescriptor title = new ModDescriptor("wish.titles.general");

        /**
         * Milliseconds of ping per 10-degree step of hue in getPingColor; the default is 25 and
         * the allowed range is 10 to 40.
         */
        @SettingInfo(key = "badPingColorChangeRate", translationKey = "wish.modules.ping.badpingColorChangeRate", defaultValue = "25", order = @Order(value = 1))
        @Range(min = 10, max = 40)
        public int badPingColorChangeRate;

        @Order(value = 10)
        public ModDescriptor hudTitle = new ModDescriptor("wish.titles.hud");

        @ConfigOption(order = @Order(value = 11))
        @HudPosition(anchor = Anchor.TOP_RIGHT, title = "wish.commonterm.hudenabled")
        public HudBackgroundConfig hudEnabled;

        /**
         * When true, the text colour follows getPingColor instead of the configured colour.
         */
        @SettingInfo(key = "dynamicColor", translationKey = "wish.commonterm.dynamiccolor", defaultValue = "false", order = @Order(value = 1))
        public boolean dynamicColor;

    }


}
