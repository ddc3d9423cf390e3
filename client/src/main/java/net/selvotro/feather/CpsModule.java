/*
 * Turns click rates from a CpsTracker into one line of text for the module's HUD element. When
 * onChange is called, it rounds the tracker's left and right rates to the configured digit count.
 * It rebuilds the text only if either rounded value moved. onLoad builds the text once, and
 * onReload first applies the digit setting to the formatter and then rebuilds it. The HUD element
 * only reads the stored string.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.CPS,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.cps",
                iconUrl = "https://assets.modclient.example/assets/game/mods/cps.svg",
                description = "wish.moduledescription.cps",
                sides = {Module.Category.PVP, Module.Category.HUD}
        )
)
@HudModule(
        hudElements = @ModuleInfo3(moduleClass = CpsModule.CpsHudElement.class)
)
public class CpsModule extends HudModule2<CpsModule.CpsSettings> implements CpsTracker.ChangeListener {
    private final static String SEPARATOR = " | ";

    private final CpsTracker clickCounter = new CpsTracker(this, this);
    // Starts with at most one fraction digit and no trailing zero, so 7.0 prints as 7; onReload
    // replaces the digit count with config.digits.
    private final DecimalFormat formatter = NumberFormats.createFormatter("#.#");
    // Last rounded rates; onChange compares against them to skip rebuilding the text when nothing
    // visible changed.
    private double leftCps = 0d;
    private double rightCps = 0d;
    // Read by CpsHudElement; it stays null until updateText first runs, which onLoad does.
    String text;

    @Override
    public void onChange(double leftDiff, double rightDiff) {
        boolean changed = false;
        double round = NumberFormats.roundTo(clickCounter.leftCps(), config.digits);
        if (round != leftCps) {
            leftCps = round;
            changed = true;
        }
        round = NumberFormats.roundTo(clickCounter.rightCps(), config.digits);
        if (round != rightCps) {
            rightCps = round;
            changed = true;
        }

        if (changed)
            updateText();
    }

    private void updateText() {
        // With right and showText both on, left 7.5 and right 3 give "7.5 | 3 CPS"; with right
        // off, only the left value appears.
        text = formatter.format(leftCps) + (config.right ? SEPARATOR + formatter.format(rightCps) : "") + (config.showText ? " " + "CPS" : "");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateText();
    }

    @Override
    public void onReload() {
        super.onReload();
        // The digits must reach the formatter before the rebuild, or the text would keep the old
        // precision; the stored rates keep their old rounding until the next onChange.
        NumberFormats.setFractionDigits(formatter, config.digits);
        updateText();
    }

    public static class CpsSettings extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT, offsetY = 41.0)
        public HudBackgroundConfig display;

        @Order(value = 10)
        public ModDescriptor titleGroup = new ModDescriptor("wish.titles.cps");
        @SettingInfo(
                key = "digits",
                translationKey = "wish.commonterm.digits",
                order = @Order(value = 11)
        )
        @Range(max = 2)
        public int digits;
        @SettingInfo(
                key = "right",
                translationKey = "wish.commonterm.right",
                defaultValue = "true",
                order = @Order(value = 12)
        )
        public boolean right;
        @SettingInfo(
                key = "showCPSText",
                translationKey = "wish.modules.cps.crosshair.showCPSText",
                defaultValue = "false",
                order = @Order(value = 13)
        )
        public boolean showText;

        @SettingInfo(
                key = "lineColor",
                translationKey = "wish.commonterm.linecolor",
                defaultValue = "false/0/0/0",
                order = @Order(value = 14)
        )
        public ColorSetting lineColor;
    }

    public class CpsHudElement extends OverlayElement2 {

        @Override
        public Object getValue() {
            return CpsModule.this.text;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return config.display;
        }

        @Override
        public AnchoredPosition getConfig() {
            return this.backgroundConfig();
        }
    }
}
