/*
 * Chooses the GUI scale per screen: screens that are neither Minecraft's nor the client's get the
 * vanilla scale from method_4476, container screens may get a configured scale, and others return
 * to the module's scale. Open and close screen events drive the switching. savedScale holds the
 * scale to return to, while overrideActive and scaleApplied record which temporary scale is in
 * force so the close handler can undo it. getGuiScale resolves the configured value against
 * getMaxGuiScale, and setScale applies it to the window.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

@Singleton
@ThemeBinding(primaryType = ModuleType.UI_SCALING, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.uiscaling", iconUrl = "https://assets.client.example/assets/game/mods/uiscaling.svg", description = "wish.moduledescription.uiscaling", sides = Module.Category.HUD))
public class UiScalingModule extends ModBase<UiScalingModule.UiScalingSettings> {
    private double savedScale = 1d;
    private boolean overrideActive = false;
    /**
     * True only while setScale calls method_25410 on the open screen; onScreenChanged skips the
     * container override meanwhile.
     */
    private boolean suppressResize = false;

    private final class_310 minecraft;
    private boolean inExternalScreen = false;
    private boolean scaleApplied = false;
    /**
     * Set while a screen event is handled, so setScale leaves the screen being switched alone.
     */
    private boolean handlingEvent = false;

    @Inject
    public UiScalingModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    private int getMaxGuiScale() {
        boolean unicodeEnabled = this.minecraft.method_1573();

        int i;
        // Raises i while scale i+1 still leaves at least 320x240; i != 0 stops it if the counter
        // wraps. For a 1920x1080 window, 1920/5=384 but 1080/5=216<240, so the loop stops at 4.
        for(i = 1; i != 0 && i < WindowInfo.getWidth() && i < WindowInfo.getHeight() && WindowInfo.getWidth() / (i + 1) >= 320 && WindowInfo.getHeight() / (i + 1) >= 240; ++i) {
        }

        // keep the scale even when the unicode font is forced
        if (unicodeEnabled && i % 2 != 0) {
            ++i;
        }

        return i;
    }

    /**
     * Precedence: the container override, then the custom scale, then the option value. A result
     * of 0 means the largest fitting scale; anything else is capped, e.g. guiScale 5.6 rounds to 6
     * and becomes 4 on a window whose maximum is 4.
     */
    public double getGuiScale() {
        double scale;
        // container override
        if (isOverrideActive()) {
            scale = roundScale(this.config.containerScale);
        } else if (this.config.useCustomScaling) {
            scale = roundScale(this.config.guiScale);
        } else {
            scale = GameOptionsWrapper.getInstance().getMaxFpsOption().getValue();
        }

        return scale == 0 ? getMaxGuiScale() : Math.min(scale, getMaxGuiScale());
    }

    public void setScale(double scale) {
        // Clamps to getMaxGuiScale, then truncates, so 2.7 applies as 2.
        this.minecraft.method_22683().method_15997((int) Math.min(scale, getMaxGuiScale()));

        // Calls method_25410 on the open screen with the window's scaled size, except while a
        // screen event is being handled.
        if (MinecraftHelper.getCurrentScreen() != null && !this.handlingEvent) {
            this.suppressResize = true;
            MinecraftHelper.getCurrentScreen().method_25410(this.minecraft.method_22683().method_4486(), this.minecraft.method_22683().method_4502());
            this.suppressResize = false;
        }
    }

    private static double roundScale(double scale) {
        // scales between 0 and 1 are raised to 1
        if (scale > 0 && scale < 1) {
            scale = 1;
        }

        if (shouldRoundScale()) {
            // Math.round rounds halves up, so 2.5 becomes 3; 0 passes through untouched and later
            // means maximum scale.
            scale = Math.round(scale);
        }

        return scale;
    }

    private static boolean shouldRoundScale() {
        return ClientSettings.isRoundingEnabled();
    }

    public boolean isScalingAllowed() {
        return !inExternalScreen && !ScreenState.isBlocked();
    }


    @Override
    public void initialize() {
        // handlingEvent is reset in finally so an exception cannot leave it stuck on; the screen
        // is returned unchanged.
        ScreenEvents2.OPEN_SCREEN_EVENT.subscribe(screen -> {
            if (!isEnabled()) {
                return screen;
            }
            this.handlingEvent = true;
            try {
                onScreenChanged(screen);
            } finally {
                this.handlingEvent = false;
            }
            return screen;
        });

        ScreenEvents2.CLOSE_SCREEN_EVENT.subscribe(() -> {
            if (!isEnabled()) {
                return;
            }
            this.handlingEvent = true;
            try {
                // The container override is undone before the outside-screen scale, and each
                // restores savedScale.
                if (this.overrideActive) {
                    this.overrideActive = false;
                    setScale(this.savedScale);
                }
                if (this.scaleApplied) {
                    resetScale();
                }
            } finally {
                this.handlingEvent = false;
            }
        });

        // savedScale starts as the default so the first override or reset has a value to restore.
        this.savedScale = getDefaultScale();
    }

    private void onScreenChanged(class_437 screen) {
        boolean minecraftScreen = screen instanceof FeatherScreenCheck && ((FeatherScreenCheck) screen).isMinecraftScreen();
        boolean featherScreen = screen instanceof FeatherScreenCheck && ((FeatherScreenCheck) screen).isFeatherScreen();
        // screens that are neither Minecraft's nor the client's own get the vanilla scale
        this.inExternalScreen = !minecraftScreen && !featherScreen;
        // scaleApplied makes consecutive outside screens apply the vanilla scale and fire resize
        // listeners only once.
        if (this.inExternalScreen) {
            if (!this.scaleApplied) {
                class_1041 window = this.minecraft.method_22683();
                // APPLY Minecraft scaling
                window.method_15997(window.method_4476(GameOptionsWrapper.getInstance().getMaxFpsOption().getValue(), this.minecraft.method_1573()));
                ResizeListener.RESIZE_LISTENERS.getListener().resize(window.method_4489(), window.method_4506());
                this.scaleApplied = true;
            }
        } else if (screen instanceof class_465) {
            // container screen
            if (this.config.overrideContainerScale && !this.suppressResize) {
                // savedScale is captured only on the first container, so moving between containers
                // does not store the override scale as the default.
                if (!this.overrideActive) {
                    this.savedScale = getDefaultScale();
                }
                this.overrideActive = true;
                // apply the configured container scale
                setScale(getGuiScale());
            }
        } else if (this.scaleApplied) {
            resetScale();
        }
    }

    private void resetScale() {
        this.inExternalScreen = false;
        this.scaleApplied = false;
        setScale(this.savedScale);
    }

    private double getDefaultScale() {
        return isEnabled() && this.config.useCustomScaling ? getGuiScale() : GameOptionsWrapper.getInstance().getMaxFpsOption().getValue();
    }

    @Override
    public void onLoad() {
        onReload();
    }

    @Override
    public void onUnload() {
        onReload();
    }

    /**
     * onLoad and onUnload both land here; with no screen open nothing is applied.
     */
    @Override
    public void onReload() {
        if (this.minecraft == null || MinecraftHelper.getCurrentScreen() == null) {
            return;
        }

        applyScale();
    }

    /**
     * Truncates getGuiScale and calls method_15993 after setting the window scale.
     */
    private void applyScale() {
        this.minecraft.method_22683().method_15997((int) getGuiScale());
        this.minecraft.method_15993();
    }

    public boolean isOverrideActive() {
        return this.overrideActive;
    }

    public static class UiScalingSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor header = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "useWishScaling", translationKey = "wish.modules.uiscaling.useWishScaling", defaultValue = "true", order = @Order(value = 1))
        public boolean useCustomScaling;

        /**
         * The default 0.0 makes getGuiScale use getMaxGuiScale.
         */
        @SettingInfo(key = "featherScaling", translationKey = "wish.modules.uiscaling.guiScale", defaultValue = "0.0", dependsOn = @Dependency(key = "useWishScaling"), order = @Order(value = 2))
        @Range(max = 6d, min = 0.1d)
        public double guiScale;

        @SettingInfo(key = "overrideContainerScale", translationKey = "wish.modules.uiscaling.overrideContainerScale", order = @Order(value = 3))
        public boolean overrideContainerScale;

        @SettingInfo(key = "containerScale", translationKey = "wish.commonterm.containerscale", defaultValue = "0.0", dependsOn = @Dependency(key = "overrideContainerScale"), order = @Order(value = 5))
        @Range(max = 6d, min = 0.1d)
        public double containerScale;
    }
}
