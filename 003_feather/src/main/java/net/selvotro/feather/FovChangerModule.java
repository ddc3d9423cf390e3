/*
 * Rescales the field of view by a percentage built from the player's state and this module's
 * settings. registerHooks adds one lambda to FovModifier.fovModifiers. While the module is
 * disabled, the lambda returns currentFov unchanged. Otherwise it starts at 100, adds or subtracts
 * each matching setting, and returns baseFov times that percentage over 100. Settings are read on
 * every call, so a changed value applies at the next evaluation.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_6880;

@Singleton
@ModuleDefinition(
    type = ModuleType.FOV_CHANGER,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.fovchanger",
        iconUrl = "https://assets.modcdn.example/game/mods/fovchanger.svg",
        descriptionKey = "feather.moduledescription.fovchanger",
        tags = {}
    )
)
public class FovChangerModule extends Module<FovChangerModule.FovChangerSettings> {

    // The lambda tests both holders with method_6059: a match on speedEffect adds swiftness, and a
    // match on slownessEffect subtracts slowness.
    public static final class_6880<class_1291> speedEffect = class_1294.field_5904;
    public static final class_6880<class_1291> slownessEffect = class_1294.field_5909;

    private final class_310 client;

    @Inject
    FovChangerModule(class_310 client) {
        this.client = client;
    }

    @Override
    public void registerHooks() {
        // When enabled, the result is derived from baseFov alone, so any value earlier modifiers
        // left in currentFov does not carry into it.
        FovModifier.fovModifiers.register((baseFov, currentFov) -> {
            if (!this.isEnabled())
                return currentFov;

            class_1657 player = this.client.field_1724;

            // Modifiers are percentage points. With sprint 10 and slowness 15 both applying, 100 +
            // 10 - 15 = 95, so a baseFov of 70 returns 66.5.
            float percentageModifier = 100.0F;

            if (player.method_5624()) {
                percentageModifier += this.settings.sprint;
            }
            if (player.method_31549().field_7479) {
                percentageModifier += this.settings.flying;
            }
            if (player.method_6059(speedEffect)) {
                percentageModifier += this.settings.swiftness;
            }
            if (player.method_6059(slownessEffect)) {
                percentageModifier -= this.settings.slowness;
            }

            class_1799 heldItem = player.method_6047();
            // Only a positive bowZoom zooms; zero or a negative value within the -50..50 range
            // skips this block.
            if (this.settings.bowZoom > 0 && !heldItem.method_7960() && heldItem.method_7909() instanceof class_1753) {
                // Draw progress of the bow, fully zoomed after 20 ticks
                float percentage = (heldItem.method_7935(player) - player.method_6014()) / 20.0F;
                // Squaring the draw fraction eases the zoom in. At 10 ticks the fraction is 0.5,
                // and 0.25 of a bowZoom of 40 subtracts 10 points. method_15363 bounds the square
                // to 0..1, so the subtraction never exceeds bowZoom.
                percentageModifier -= class_3532.method_15363((float) Math.pow(percentage, 2.0), 0.0F, 1.0F) * this.settings.bowZoom;
            }

            return baseFov * percentageModifier / 100.0F;
        });
    }

    // Each field is a percentage-point offset limited to -50..50. slowness is subtracted, so a
    // positive value narrows the view, while the other four are added.
    public static class FovChangerSettings extends ModuleConfig2 {
        @Setting(
            key = "bowZoomModifier",
            nameKey = "feather.modules.fovchanger.bowZoomModifier",
            order = @SettingOrder(0)
        )
        @NumberRange(
            min = -50,
            max = 50
        )
        public double bowZoom;

        @Setting(
            key = "flyingModifier",
            nameKey = "feather.modules.fovchanger.flyingModifier",
            order = @SettingOrder(1)
        )
        @NumberRange(
            min = -50,
            max = 50
        )
        public double flying;

        @Setting(
            key = "slownessModifier",
            nameKey = "feather.modules.fovchanger.slownessModifier",
            order = @SettingOrder(2)
        )
        @NumberRange(
            min = -50,
            max = 50
        )
        public double slowness;

        @Setting(
            key = "sprintModifier",
            nameKey = "feather.modules.fovchanger.sprintModifier",
            order = @SettingOrder(3)
        )
        @NumberRange(
            min = -50,
            max = 50
        )
        public double sprint;

        @Setting(
            key = "swiftnessModifier",
            nameKey = "feather.modules.fovchanger.swiftnessModifier",
            order = @SettingOrder(4)
        )
        @NumberRange(
            min = -50,
            max = 50
        )
        public double swiftness;
    }

}
