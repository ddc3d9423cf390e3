/*
 * Estimates the player's horizontal speed at the end of each tick and shows it as text. The
 * listener measures the x and z distance between the player's current field_6014 and field_5969
 * and the values saved at the previous sample. It divides that distance by 0.05, formats the
 * result, and the renderer reads the cached string.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Singleton
@ModuleDefinition(
        type = ModuleType.SPEED_METER,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.speedmeter",
                iconUrl = "https://assets.feathercdn.net/game/mods/speedmeter.svg",
                descriptionKey = "feather.moduledescription.speedmeter",
                categories = {ModuleCategories.ModCategory.PVP, ModuleCategories.ModCategory.HUD},
                aliases = {"Momentum", "Velocity"}
        )
)
@ModuleRenderer(
        renderer = @RendererBinding(
                value = SpeedMeterModule.SpeedMeterRenderer.class
        )
)
public class SpeedMeterModule extends HudModule2<SpeedMeterModule.SpeedMeterSettings> {

    // Position from the previous sample, updated only on ticks where the player exists and the
    // module is enabled.
    private double lastX;
    private double lastZ;
    {
        this.lastZ = 0.0;
    }
    private final class_310 client;
    private final DecimalFormat speedFormat = DecimalUtil.createFormat("#.# m/s");
    String speedText;

    @Inject
    SpeedMeterModule(class_310 client) {
        this.client = client;
    }

    @Override
    public void registerListeners() {
        TickEvents.tickListeners.add((phase) -> {
            if (phase == TickEvents.TickPhase.END) {
                if (this.client.field_1724 != null && this.isEnabled()) {
                    class_1657 player = this.client.field_1724;
                    double x2 = player.field_6014;
                    double z2 = player.field_5969;
                    double diffX = x2 - this.lastX;
                    double diffZ = z2 - this.lastZ;
                    // The squared distance is narrowed to float before the root is taken. Example:
                    // moves of 0.168 and 0.224 give 0.28, which becomes 5.6 m/s.
                    double bps = Math.sqrt((float)(diffX * diffX + diffZ * diffZ));
                    // The divisor is the float 0.05 widened to double, so dividing by it scales
                    // the distance covered in one tick by about 20.
                    double metersPerSecond = bps / 0.05000000074505806;
                    this.speedText = this.speedFormat.format(metersPerSecond);
                    this.lastX = x2;
                    this.lastZ = z2;
                }
            }
        });
    }

    public class SpeedMeterRenderer extends TextElement {
        @Override
        public Object getValue() {
            return SpeedMeterModule.this.speedText;
        }

        @Override
        public boolean isPrefixed() {
            return false;
        }

        @Override
        public String getOverrideText() {
            // Fixed preview text shown in place of a live value.
            return "5.6 m/s";
        }

        @Override
        public SimpleHUDElementConfig getLayout() {
            return SpeedMeterModule.this.settings.background;
        }
    }

    public static class SpeedMeterSettings extends ModuleConfig2 {

        @Setting(order = @Order(0))
        @HudElement(anchor = HudAnchor.TOP_LEFT)
        public SimpleHUDElementConfig background;
    }
}
