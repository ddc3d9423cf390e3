/*
 * Shows left and right click rates as a HUD text element, driven by a CpsCounter that calls back
 * into this module. Each callback rounds the counter's rates to the configured number of decimals.
 * It rebuilds the cached display text only when a rounded value changed, and enabling or updating
 * settings rebuilds it directly. The inner element just returns that cached string, so rendering
 * does no formatting.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;

/**
 * The CPS Module.
 *
 * Provides current clicks per second (CPS) based information.
 *
 */
@Singleton
@ModuleDefinition(
        type = ModuleType.CPS,
        meta = @ModuleMeta(
                name = "feather.modulename.cps",
                description = "feather.moduledescription.cps",
                iconUrl = "https://assets.feathercdn.net/game/mods/cps.svg",
                categories = {ModCategory.PVP, ModCategory.HUD}
        )
)
@ModuleHud(
        element = @HudElementBinding(
                elementClass = CpsTextElement.class
        )
)
public class CpsModule extends HudModule2<CpsModule.CpsSettings> implements CpsCounter.CpsCallback {

    private static final String SEPARATOR = " | ";

    // Built with this module as both the enable source and the callback; its constructor
    // subscribes to tick and mouse events at once.
    private final CpsCounter cpsCounter = new CpsCounter(this, this);

    private final DecimalFormat format = DecimalUtil.createFormat("#.#");


    private double leftCps = 0.0;
    private double rightCps = 0.0;

    // Cached text read by CpsTextElement; it stays null until onEnable, update2 or a changed rate
    // first builds it.
    String displayText;

    @Override
    public void onCpsChanged(double leftCpsDelta, double rightCpsDelta) {
        boolean updateText = false;

        double left = cpsCounter.getLeftCps();
        double leftRounded = DecimalUtil.roundTo(left, settings.decimals);
        // Comparing rounded values keeps the text from being rebuilt for changes too small to
        // show.
        if (leftRounded != this.leftCps) {
            this.leftCps = leftRounded;
            updateText = true;
        }

        double right = cpsCounter.getRightCps();
        double rightRounded = DecimalUtil.roundTo(right, settings.decimals);
        if (rightRounded != this.rightCps) {
            this.rightCps = rightRounded;
            updateText = true;
        }

        if (updateText) {
            this.updateText();
        }
    }

    private void updateText() {
        // With the initial "#.#" pattern, left 7.0 and right 3.5 give "7 | 3.5", or "7 | 3.5 CPS"
        // when showCpsText is on; with alignRight off only the left figure appears.
        this.displayText = this.format.format(leftCps)
                + (settings.alignRight ? SEPARATOR + this.format.format(rightCps) : "")
                + (settings.showCpsText ? " CPS" : "");
    }

    @Override
    public void onEnable() {
        updateText();
    }

    @Override
    public void update2() {
        super.update2();
        // The format's digits are synced before the rebuild so a changed decimals setting shows at
        // once.
        DecimalUtil.setFractionDigits(format, settings.decimals);
        updateText();
    }

    public class CpsTextElement extends TextElement {

        @Override
        public Object getValue() {
            return displayText;
        }

        @Override
        public boolean isPrefixed() {
            return false;
        }

        @Override
        public SimpleHUDElementConfig getElementConfig() {
            return CpsModule.this.settings.layout;
        }

    }

    public static class CpsSettings extends ModuleConfig2 {

        @LayoutSetting(order = @SettingOrder(index = 0))
        @DefaultPosition(anchor = HudAnchor.TOP_LEFT, offset = 41)
        public SimpleHUDElementConfig layout;

        @SettingOrder(index = 10)
        public ModInfo title = new ModInfo("feather.titles.cps");

        @ConfigOption(key = "digits", label = "feather.commonterm.digits", order = @SettingOrder(index = 11))
        @ValueRange(max = 2)
        public int decimals;

        @ConfigOption(key = "right", label = "feather.commonterm.right", defaultValue = "true", order = @SettingOrder(index = 12))
        public boolean alignRight;

        @ConfigOption(key = "showCPSText", label = "feather.modules.cps.crosshair.showCPSText", defaultValue = "false", order = @SettingOrder(index = 13))
        public boolean showCpsText;

        @ConfigOption(key = "lineColor", label = "feather.commonterm.linecolor", defaultValue = "false/0/0/0", order = @SettingOrder(index = 14))
        public ColorSetting lineColor;
    }
}
