/*
 * Chooses a UI scale from this module's settings and applies it through the client's
 * method_22683().method_15997, switching it as screens open and close. getUiScale picks the
 * container override, the module's own scale, or the getMaxFpsOption value, and caps the choice
 * with computeMaxGuiScale. applyScale writes the scale and re-initialises any open screen. The
 * listeners added in register share originalScale and the flag fields. A container screen may
 * switch to containerScale, and a screen that reports neither isMinecraftScreen nor
 * isFeatherScreen gets the getMaxFpsOption value. Closing, or leaving those cases, puts
 * originalScale back.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_465;

@Singleton
@ModuleRegistration(
        type = ModuleType.UI_SCALING,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.uiscaling",
                iconUrl = "https://assets.modcdn.example/game/mods/uiscaling.svg",
                descriptionKey = "feather.moduledescription.uiscaling",
                categories = {ModMetadata2.ModCategory.HUD}
        )
)
public class UiScalingModule extends Module<UiScalingModule.UiScalingSettings> {

    // Scale to return to when a container override or custom-screen scale ends; taken from
    // computeBaseScale at registration and again when a container override begins.
    private double originalScale = 1;
    // True while a container screen runs at containerScale; it makes getUiScale read
    // containerScale and stops a second container open from overwriting originalScale.
    private boolean scaleOverridden = false;
    // Set only while applyScale re-initialises the screen; the open-screen listener skips its
    // container branch if it runs while this is set.
    private boolean resizingScreen = false;

    private final class_310 client;
    // True when the last opened screen reported neither isMinecraftScreen nor isFeatherScreen,
    // which includes any screen not implementing FeatherScreenCheck.
    private boolean customScreenOpen = false;
    private boolean appliedScreenScale = false;

    @Inject
    public UiScalingModule(class_310 client) {
        this.client = client;
    }

    // Counts up from 1 while one step more still leaves at least 320x240. For example, 1920x1080
    // stops at 4 (1080/5 = 216), and 1280x720 stops at 3 (720/4 = 180). With the fullscreen flag
    // set, an odd result is raised by one, so 1280x720 gives 4.
    private int computeMaxGuiScale() {
        int maxGuiScale;
        boolean fullscreen = client.method_1573();
        int i = 1;

        // Largest scale that still leaves at least 320x240 scaled pixels
        while (i != 0 && i < WindowHelper.getWidth() && i < WindowHelper.getHeight()
                && WindowHelper.getWidth() / (i + 1) >= 320
                && WindowHelper.getHeight() / (i + 1) >= 240) {
            i++;
        }

        if (fullscreen && i % 2 != 0) {
            i++;
        }

        maxGuiScale = i;
        return maxGuiScale;
    }

    // An active override reads containerScale, otherwise useFeatherScaling reads featherScaling,
    // both through roundScale; otherwise the raw getMaxFpsOption value is used. A result of 0, the
    // default of both scale settings, selects the largest allowed scale; any other value is capped
    // by it, so 5 on a screen whose maximum is 4 gives 4.
    public double getUiScale() {
        double scale = isScaleOverridden()
                ? roundScale(this.settings.containerScale)
                : (this.settings.useFeatherScaling
                ? roundScale(this.settings.featherScaling)
                : GameOptionsWrapper.getInstance().getMaxFpsOption().getDoubleValue());

        return scale == 0 ? computeMaxGuiScale() : Math.min(scale, computeMaxGuiScale());
    }

    // The scale is capped again and truncated to int, so 2.6 becomes 2 here even without integer
    // rounding.
    public void applyScale(double scale) {
        client.method_22683().method_15997(
                (int) Math.min(scale, computeMaxGuiScale())
        );
        if (client.field_1755 != null) {
            resizingScreen = true;
            client.field_1755.method_25410(
                    client,
                    client.method_22683().method_4486(),
                    client.method_22683().method_4502()
            );
            resizingScreen = false;
        }
    }

    // Positive values below 1 become 1, but 0 is kept so getUiScale still reads it as the
    // largest-scale choice. With integer scaling on, 2.5 then rounds to 3 and 2.4 to 2.
    private static double roundScale(double scale) {
        if (scale > 0 && scale < 1) {
            scale = 1;
        }
        if (shouldRoundScale()) {
            scale = Math.round(scale);
        }
        return scale;
    }

    private static boolean shouldRoundScale() {
        return GuiScaleHelper.isIntegerScaling();
    }

    public boolean isScalingAllowed() {
        return !this.customScreenOpen && !ReplayModIntegration.isActive();
    }

    @Override
    public void register() {
        ScreenEvents2.openScreenEvent.addListener(screen -> {
            if (!this.isEnabled()) {
                return screen;
            }

            boolean minecraftScreen = screen instanceof FeatherScreenCheck
                    && ((FeatherScreenCheck) screen).isMinecraftScreen();
            boolean featherScreen = screen instanceof FeatherScreenCheck
                    && ((FeatherScreenCheck) screen).isFeatherScreen();
            this.customScreenOpen = !minecraftScreen && !featherScreen;

            if (this.customScreenOpen) {
                if (!this.appliedScreenScale) {
                    this.applyScale(
                            GameOptionsWrapper.getInstance().getMaxFpsOption().getDoubleValue()
                    );
                    this.client.method_15993();
                    this.appliedScreenScale = true;
                }
            } else if (screen instanceof class_465) {
                if (this.settings.overrideContainerScale && !this.resizingScreen) {
                    if (!this.scaleOverridden) {
                        // Only the first container open records originalScale, so going from one
                        // container to another still returns to the scale from before either.
                        this.originalScale = computeBaseScale();
                    }
                    this.scaleOverridden = true;

                    // getUiScale reads containerScale here only because scaleOverridden was set on
                    // the line above.
                    this.applyScale(getUiScale());
                }
            } else if (this.appliedScreenScale) {
                this.restoreScale();
            }
            return screen;
        });

        ScreenEvents2.closeScreenEvent.addListener(() -> {
            if (!this.isEnabled()) {
                return;
            }
            // The container override is undone first; if a custom-screen scale was also active,
            // restoreScale applies originalScale again.
            if (this.scaleOverridden) {
                this.scaleOverridden = false;
                this.applyScale(this.originalScale);
            }
            if (this.appliedScreenScale) {
                this.restoreScale();
            }
        });

        // Seeds originalScale before any screen event can read it.
        this.originalScale = computeBaseScale();
    }

    private void restoreScale() {
        this.customScreenOpen = false;
        this.appliedScreenScale = false;
        this.applyScale(this.originalScale);
    }

    // With the module disabled or useFeatherScaling off, this is the getMaxFpsOption value itself;
    // otherwise it is getUiScale, which reads containerScale if an override is already active.
    private double computeBaseScale() {
        return this.isEnabled() && this.settings.useFeatherScaling
                ? getUiScale()
                : GameOptionsWrapper.getInstance().getMaxFpsOption().getDoubleValue();
    }

    @Override
    public void onReload() {
        this.refresh();
    }

    @Override
    public void onWindowResize() {
        this.refresh();
    }

    // Does nothing while no screen is open (field_1755 null); onReload and onWindowResize both
    // route here, so a new window size gets a freshly capped scale.
    @Override
    public void refresh() {
        if (this.client == null || this.client.field_1755 == null) {
            return;
        }
        this.applyCurrentScale();
    }

    // Unlike applyScale, this does not re-init the screen but calls method_15993, and it truncates
    // getUiScale, which is already capped.
    private void applyCurrentScale() {
        this.client.method_22683().method_15997((int) getUiScale());
        this.client.method_15993();
    }

    public boolean isScaleOverridden() {
        return this.scaleOverridden;
    }

    public static class UiScalingSettings extends ModuleConfig2 {
        @Order(0)
        public ModInfo title = new ModInfo("feather.titles.general");
        /**
         * When false, getUiScale falls back to the getMaxFpsOption value and featherScaling is
         * ignored.
         */
        @Setting(
                key = "useFeatherScaling",
                translationKey = "feather.modules.uiscaling.useFeatherScaling",
                order = @Order(1),
                defaultValue = "true"
        )
        public boolean useFeatherScaling;

        /**
         * The 0.0 default selects the largest allowed scale, and values between 0 and 1 act as 1
         * after roundScale.
         */
        @Setting(
                key = "featherScaling",
                translationKey = "feather.modules.uiscaling.guiScale",
                defaultValue = "0.0",
                order = @Order(2),
                dependsOn = @Dependency(key = "useFeatherScaling")
        )
        @Range(max = 6, step = 0.1)
        public double featherScaling;

        @Setting(
                key = "overrideContainerScale",
                translationKey = "feather.modules.uiscaling.overrideContainerScale",
                order = @Order(3)
        )
        public boolean overrideContainerScale;
        /**
         * Read only while scaleOverridden is set, with the same 0 and below-1 handling as
         * featherScaling.
         */
        @Setting(
                key = "containerScale",
                translationKey = "feather.commonterm.containerscale",
                order = @Order(5),
                defaultValue = "0.0",
                dependsOn = @Dependency(key = "overrideContainerScale")
        )
        @Range(max = 6, step = 0.1)
        public double containerScale;
    }
}
