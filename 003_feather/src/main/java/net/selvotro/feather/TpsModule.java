/*
 * Estimates the server tick rate from the wall-clock gaps between client tick events, keeping the
 * last 20 readings in a ring buffer. The readings are cleared on each server join, and TpsElement
 * displays their average with optional green-to-red colouring. For the first 4 seconds after a
 * join, the estimate is reported as a full 20.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Arrays;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

@Singleton
@ModuleDescriptor(type = ModuleType.TPS, display = @ModuleDisplay(name = "feather.modulename.tps", description = "feather.moduledescription.tps", icon = "https://assets.cdn.example/game/mods/tps.svg", category = ModuleCategories.Category.HUD))
@HudElements(element = @HudElementType(type = TpsModule.TpsElement.class))
public class TpsModule extends HudModule2<TpsModule.TpsSettings> {
    private static final DecimalFormat decimalFormat = DecimalUtil.createFormat("#.#");
    private long lastFrameTime = 0, startTime = 0;
    private int frameIndex = 0;
    private final float[] frameTimes = new float[20];
    private final class_310 client;
    final HudLayerRenderer hudRenderer;

    @Inject
    TpsModule(class_310 client, HudLayerRenderer hudRenderer) {
        this.client = client;
        this.hudRenderer = hudRenderer;
    }

    /**
     * HUD text element that formats getCurrentTps and submits the text to the HUD renderer.
     */
    public class TpsElement extends TextElement {
        public TpsElement() {
            super("TPS: ", " TPS");
        }

        @Override
        public Object getValue() {
            return scaleFormat.format(getCurrentTps());
        }

        @Override
        public boolean isPrefixed() {
            return TpsModule.this.config.reversed;
        }

        @Override
        public SimpleHUDElementConfig getLayout() {
            return config.box;
        }

        @Override
        protected void drawText(LayoutMode layoutMode, class_4587 matrices) {
            RenderState renderState;

            renderState = TextureFactory.fromStyle(getLayout());

            // The model matrix is copied, so the submitted placement keeps the transform as it is
            // now, even if the matrix stack changes before layer 17 is drawn.
            hudRenderer.submitForLayer(17L, new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()), textX, textY, FormattedText.of(text), renderState));
        }

        protected int getTextColor() {
            return TpsModule.this.config.dynamicColor
                    ? colorForTps(getCurrentTps())
                    : getLayout().textColor.getRgb();
        }

        // Green at 20 TPS, shading to red at 15 TPS and below
        public int colorForTps(float currentTps) {
            // At 20 TPS, proportion 0 gives hue 125/360, which is green. At 15 TPS, proportion 5
            // gives 125 - 125 = 0, which is red, and lower values are clamped to hue 0.
            float proportion = 20f - currentTps;
            float hue = Math.max((125f - (proportion * 25f)) / 360f, 0f);
            return Color.getHSBColor(hue, 1, 1).getRGB();
        }
    }

    @Override
    public void onEnable() {
        ConnectionListener2.joinEvent.register((ConnectionListener2) (connection, player) -> resetSamples());
        TickListener.tickEvent.register((TickListener) this::onTick);
    }

    /**
     * Converts the seconds since the previous tick into a rate of 20 / interval, clamped to 0..20.
     * An interval of 2 s gives 10, and any interval of 1 s or less gives 20. The write index then
     * wraps around the 20 slots.
     */
    public void onTick() {
        long now = System.currentTimeMillis();
        float frameTime = (now - lastFrameTime) / 1000f;
        frameTimes[frameIndex] = MathUtil.clamp(20f / frameTime, 0, 20f);
        frameIndex = (frameIndex + 1) % frameTimes.length;
        lastFrameTime = now;
    }

    /**
     * Zeroed slots count as empty in getCurrentTps, so after a join the average covers only the
     * readings taken since then.
     */
    public void resetSamples() {
        Arrays.fill(frameTimes, 0f);
        frameIndex = 0;
        lastFrameTime = startTime = System.currentTimeMillis();
    }

    /**
     * Returns 0 while client.field_1724 is null. Otherwise it averages only the positive slots, so
     * five readings of 18 give 18 even with fifteen slots still empty.
     */
    public float getCurrentTps() {
        if (client.field_1724 == null)
            return 0f;

        long timeSinceStart = System.currentTimeMillis() - startTime;

        // Report a full 20 TPS for the first seconds after joining
        if (timeSinceStart < 4_000)
            return 20f;

        int numSamples = 0;
        float totalFrameTime = 0;

        for (float frameTime : frameTimes) {
            if (frameTime > 0) {
                totalFrameTime += frameTime;
                numSamples++;
            }
        }

        if (numSamples == 0)
            return 0f;

        return totalFrameTime / numSamples;
    }

    public static class TpsSettings extends ModuleConfig2 {

        @ElementSetting(order = {@SettingOrder(index = 0)})
        @ElementDefaults(anchor = HudAnchor.TOP_LEFT, x = 60.0D)
        public SimpleHUDElementConfig box;

        @Setting(key = "dynamicColor", name = "feather.commonterm.dynamiccolor", order = {@SettingOrder(index = 10)}, defaultValue = "false")
        public boolean dynamicColor;

        @Setting(key = "reversed", name = "feather.commonterm.reversed", order = {@SettingOrder(index = 11)})
        public boolean reversed;
    }
}
