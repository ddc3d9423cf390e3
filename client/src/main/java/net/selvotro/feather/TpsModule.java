/*
 * Estimates a ticks-per-second figure for a HUD element from how often TickListener.TICK_LISTENERS
 * fires, and shows it as text, optionally coloured by that rate. recordTick turns each interval
 * since the previous call into a rate clamped to 0–20 and stores it in a 20-slot ring.
 * resetSamples clears the ring on each join event and opens a 4-second warm-up. getTickRate
 * averages the non-zero slots, and TpsElement formats that value and colours it through
 * hueForTickRate when dynamicColor is set.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Arrays;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(primaryType = ModuleType.TPS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.tps", iconUrl = "https://assets.client.example/assets/game/mods/tps.svg", description = "wish.moduledescription.tps", sides = Module.Category.HUD))
@HudModule(hudElements = @ModuleInfo3(moduleClass = TpsModule.TpsElement.class))
public class TpsModule extends HudModule2<TpsModule.TpsSettings> {
    private static final DecimalFormat TICK_FORMAT = NumberFormats.createFormatter("#.#");
    private final class_310 minecraft;
    private long lastSampleTime = 0L;
    private long warmupStart = 0L;
    private int sampleIndex = 0;
    /**
     * Ring of rate samples; sampleIndex is the next slot to overwrite and wraps at 20, so only the
     * last 20 intervals count.
     */
    private final float[] tickSamples = new float[20];

    @Inject
    TpsModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void initialize() {
        // Clearing on each join keeps rates from before the join, and the gap around it, out of
        // the average.
        PlayerHandlerListener.joinEvent.register((PlayerHandlerListener) (p, s) -> resetSamples());
        TickListener.TICK_LISTENERS.register((TickListener) this::recordTick);
    }

    public void recordTick() {
        long present = System.currentTimeMillis();
        float delta = (present - this.lastSampleTime) / 1000.0F;
        // 20 / delta is 20 at a 1-second interval and is passed through clampFloat with bounds 0
        // and 20: 2.5 s gives 8.0, while 0.5 s gives 40, which is above the upper bound.
        this.tickSamples[this.sampleIndex] = MathUtils.clampFloat(20.0F / delta, 0.0F, 20.0F);
        this.sampleIndex = (this.sampleIndex + 1) % this.tickSamples.length;
        this.lastSampleTime = present;
    }

    public void resetSamples() {
        Arrays.fill(this.tickSamples, 0.0F);
        // Setting both clocks together measures the next interval from the reset and starts the
        // 4000 ms window checked in getTickRate.
        this.warmupStart = this.lastSampleTime = System.currentTimeMillis();
        this.sampleIndex = 0;
    }

    public float getTickRate() {
        if (this.minecraft.field_1724 == null) {
            return 0.0F;
        } else if (System.currentTimeMillis() - this.warmupStart < 4000L) {
            // Report a full tick rate until enough samples have been collected
            return 20.0F;
        } else {
            // Zero slots, cleared by resetSamples and not yet refilled, are skipped: slots 20, 20
            // and 10 with the rest 0 average to 50 / 3 ≈ 16.7.
            int numTicks = 0;
            float sumTickRates = 0.0F;
            for (float tickRate : this.tickSamples) {
                if (tickRate > 0.0F) {
                    sumTickRates += tickRate;
                    numTicks++;
                }
            }

            return numTicks == 0 ? 0.0F : sumTickRates / numTicks;
        }
    }

    public static class TpsSettings extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT, offset = 60.0)
        public HudBackgroundConfig textConfig;
        @SettingInfo(key = "dynamicColor", translationKey = "wish.commonterm.dynamiccolor", defaultValue = "false", order = @Order(value = 10))
        public boolean dynamicColor;
        @SettingInfo(key = "reversed", translationKey = "wish.commonterm.reversed", order = @Order(value = 11))
        public boolean reversed;
    }

    public class TpsElement extends OverlayElement2 {
        public TpsElement() {
            super("TPS: ", " TPS");
        }

        @Override
        public Object getValue() {
            return this.scaleFormat.format(TpsModule.this.getTickRate());
        }

        @Override
        public long getOwnCost() {
            return TpsModule.this.config.dynamicColor ? -1L : super.getOwnCost();
        }

        @Override
        public boolean isReversed() {
            return TpsModule.this.config.reversed;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return TpsModule.this.config.textConfig;
        }

        @Override
        protected void renderText(OverlayType layer, GuiContext guiContext) {
            // With dynamicColor the style is rebuilt on each render from resolveColor and the
            // configured shadow; otherwise Brushes derives it from the background config.
            TextStyle2 textStyle = TpsModule.this.config.dynamicColor ? TextStyle2.Builder.obtain().textBrush(new SolidColor(this.resolveColor())).shadow(this.backgroundConfig().textShadow).build() : Brushes.fromConfig(this.backgroundConfig());
            guiContext.getSceneCollector().submit(new TextElement2(RenderStateKey.NORMAL, guiContext.createTransform(), this.textX, this.textY, TextSequence.of(this.text), textStyle));
        }

        @Override
        protected void renderAdapter(LabelElement adapter) {
            if (TpsModule.this.config.dynamicColor) {
                adapter.setColor(this.resolveColor());
            }
        }

        protected int resolveColor() {
            return TpsModule.this.config.dynamicColor ? this.hueForTickRate(TpsModule.this.getTickRate()) : this.backgroundConfig().textColor.getRgb();
        }

        // Maps the tick rate to a hue from green (20 TPS) down to red
        public int hueForTickRate(float tickRate) {
            // Hue in degrees is 125 − (20 − tickRate) × 25, divided by 360 and floored at 0: 20
            // gives 125°, 17 gives 50°, and 15 or lower gives 0°, at full saturation and
            // brightness.
            return Color.getHSBColor(Math.max((125.0F - (20.0F - tickRate) * 25.0F) / 360.0F, 0.0F), 1.0F, 1.0F).getRGB();
        }

        @Override
        public AnchoredPosition getConfig() {
            return this.backgroundConfig();
        }
    }
}
