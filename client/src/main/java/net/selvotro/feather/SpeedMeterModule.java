/*
 * Computes the player's horizontal speed once per tick and exposes it as text to a HUD element.
 * initialize registers a tick listener that runs at the end of each tick. It compares the player's
 * current X and Z with those stored on the previous tick and writes the formatted result into
 * speedText, which SpeedMeterElement returns for display.
 */
package net.selvotro.feather;

import java.text.DecimalFormat;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.SPEED_METER,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.speedmeter",
                iconUrl = "https://assets.example/assets/game/mods/speedmeter.svg",
                description = "wish.moduledescription.speedmeter",
                sides = {
                        Module.Category.PVP,
                        Module.Category.HUD
                },
                keywords = {
                        "Momentum",
                        "Velocity"
                }
        )
)
@HudModule(hudElements = @ModuleInfo3(moduleClass = SpeedMeterModule.SpeedMeterElement.class))
public class SpeedMeterModule extends HudModule2<SpeedMeterModule.SpeedMeterConfig> {
    private double lastX, lastZ = 0D;
    // Cleared whenever there is no player or the module is disabled. The first tick after either
    // case then re-seeds the stored position instead of measuring a jump from a stale one.
    private boolean hasLastPosition = false;

    private final class_310 minecraft;
    private final DecimalFormat format = NumberFormats.createFormatter("#.# m/s");
    // Null until the first qualifying tick runs, and left at its last value while the module is
    // disabled or no player exists.
    String speedText;

    @Inject
    SpeedMeterModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.register(phase -> {
            if(phase == TickEvents.Phase.END) {
                if(this.minecraft.field_1724 == null) {
                    this.hasLastPosition = false;
                    return;
                }

                if(!this.isEnabled()) {
                    this.hasLastPosition = false;
                    return;
                }

                double playerPosX = this.minecraft.field_1724.field_6014;
                double playerPosZ = this.minecraft.field_1724.field_5969;

                // On a fresh start the stored and current positions are equal, so the first
                // reading is 0 m/s.
                if(!this.hasLastPosition) {
                    this.lastX = playerPosX;
                    this.lastZ = playerPosZ;
                    this.hasLastPosition = true;
                }

                double travelledX = playerPosX - this.lastX;
                double travelledZ = playerPosZ - this.lastZ;

                // Vertical movement is ignored. A tick moving 0.3 in X and 0.4 in Z gives a
                // distance of 0.5, which the next step turns into 10 m/s.
                double currentSpeed = Math.sqrt(
                        (float) ((travelledX * travelledX) + (travelledZ * travelledZ))
                );

                // distance per tick (0.05 s) converted to metres per second
                this.speedText = this.format.format(currentSpeed / 0.05f);

                this.lastX = playerPosX;
                this.lastZ = playerPosZ;
            }
        });
    }

    public class SpeedMeterElement extends OverlayElement2 {

        @Override
        public Object getValue() {
            return speedText;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public String getPlaceholder() {
            return "5.6 m/s";
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return config.anchor;
        }

        /**
         * Both accessors resolve to config.anchor, the position option declared in
         * SpeedMeterConfig.
         */
        @Override
        public AnchoredPosition getConfig() {
            return this.backgroundConfig();
        }
    }

    public static class SpeedMeterConfig extends ModuleConfig {
        @ConfigOption(order = @Order(value = 0))
        @HudPosition(anchor = Anchor.TOP_LEFT)
        public HudBackgroundConfig anchor;
    }
}
