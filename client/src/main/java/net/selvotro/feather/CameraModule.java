/*
 * Lets keys detach the view, save and reload a snapshot, and change the distance setting by keys
 * or mouse wheel. initialize registers every key binding and a tick listener. The detach keys flip
 * one shared detached flag and take or restore state through saveCameraState and savedPerspective.
 * All distance input goes through adjustDistance into setDistance, which clamps the value, starts
 * a 250 ms Tween from the old value to the new one and calls the ModuleRefreshWatcher.
 * getSmoothDistance reads that tween only when smoothZoom is on.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.CAMERA,
    secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.camera",
        iconUrl = "https://assets.client.example/assets/game/mods/camera.svg",
        description = "wish.moduledescription.camera",
        sides = Module.Category.HUD
    )
)
public class CameraModule extends ModBase<CameraModule.CameraSettings> {
    private final KeyBindHandler keyBindRegistry;
    private final class_310 minecraft;
    private final Provider<ClientBootstrap> frontendHandlerProvider;
    private final NotificationManager notificationHandler;
    private final ModuleRefreshWatcher moduleRefreshWatcher;
    // Detach
    private boolean detached = false;
    /**
     * Stays null until saveCameraState first runs, and the load key does nothing while it is null.
     */
    public class_243 savedPosition = null;
    public float savedYaw = 0;
    public float savedPitch = 0;
    /**
     * Starts as class_5498.field_26665 and is written back through method_31043 each time a detach
     * ends.
     */
    private class_5498 savedPerspective = class_5498.field_26665;
    /**
     * True only while the scroll-distance key is active and method_31044() was not field_26664
     * when it was pressed; the callback passed after the press callback clears it.
     */
    private boolean scrollDistanceActive = false;

    /**
     * Reset on every setDistance call and read by getSmoothDistance.
     */
    private final Tween zoomAnimator = new Tween();

    @Inject
    CameraModule(
        KeyBindHandler keyBindRegistry,
        class_310 minecraft,
        Provider<ClientBootstrap> frontendHandlerProvider,
        NotificationManager notificationsHandler,
        ModuleRefreshWatcher moduleRefreshWatcher
    ) {
        this.keyBindRegistry = keyBindRegistry;
        this.minecraft = minecraft;
        this.frontendHandlerProvider = frontendHandlerProvider;
        this.notificationHandler = notificationsHandler;
        this.moduleRefreshWatcher = moduleRefreshWatcher;
    }

    @Override
    public void initialize() {
        // Each normal detach takes a fresh snapshot, so it overwrites whatever the save key stored
        // earlier; ending the detach writes only savedPerspective back.
        this.keyBindRegistry.register(
            () -> this.config.normalDetachKey,
            () -> {
                this.detached = !this.detached;
                if (this.detached) {
                    this.saveCameraState();
                } else {
                    this.minecraft.field_1690.method_31043(this.savedPerspective);
                }
            }
        );

        // Stores a snapshot and queues a Toast, but leaves detached unchanged.
        this.keyBindRegistry.register(
            () -> this.config.saveDetachKey,
            () -> {
                final Toast notification = new Toast(
                    TextUtils.translate("wish.modulename.camera"),
                    TextUtils.translate("wish.notifications.saveCameraDetach")
                );
                this.notificationHandler.enqueue(notification);
                this.saveCameraState();
            }
        );

        // Reuses the stored position, yaw and pitch instead of taking new ones; only
        // savedPerspective is read again on entering, from method_31044().
        this.keyBindRegistry.register(
            () -> this.config.loadDetachKey,
            () -> {
                if (this.savedPosition == null) {
                    return;
                }

                this.detached = !this.detached;
                if (this.detached) {
                    this.savedPerspective = this.minecraft.field_1690.method_31044();
                } else {
                    this.minecraft.field_1690.method_31043(this.savedPerspective);
                }
            }
        );

        // Pressing arms wheel control unless method_31044() is field_26664 at that moment;
        // adjustDistance refuses the same case.
        this.keyBindRegistry.register(
            () -> this.config.scrollDistanceKey,
            () -> this.scrollDistanceActive = class_310.method_1551().field_1690.method_31044() != class_5498.field_26664,
            () -> this.scrollDistanceActive = false
        );
        // Each press moves one distanceIncrement: with the defaults, distance 4 becomes 4.5 on up
        // and 3.5 on down.
        this.keyBindRegistry.register(() -> this.config.distanceUpKey, () -> this.adjustDistance(1));
        this.keyBindRegistry.register(() -> this.config.distanceDownKey, () -> this.adjustDistance(-1));

        // Runs at Phase.END only; wheel steps are read only while the module is enabled and the
        // scroll key is active.
        TickEvents.TICK_LISTENERS.subscribe(phase -> {
            if (phase != TickEvents.Phase.END) {
                return;
            }

            if (!this.isEnabled3() || !this.scrollDistanceActive) {
                return;
            }

            this.applyScrollDistance();
        });
    }

    /**
     * Wheel direction is inverted: a step count of 2 calls adjustDistance(-2), lowering the
     * distance by two increments.
     */
    private void applyScrollDistance() {
        int dWheel = MouseHelper.getWheelSteps();
        if (dWheel == 0) {
            return;
        }

        adjustDistance(-dWheel);
    }

    public boolean isScrollDistanceActive() {
        return scrollDistanceActive;
    }

    /**
     * The tween starts from the stored value before clamping and ends at the clamped one;
     * onModsChanged runs even when the value did not change.
     */
    public void setDistance(double amount) {
        double originalDist = this.getConfig().distance;
        // Clamped to 0.05..16, so repeated presses saturate. For example, 15.8 + 0.5 stores 16.
        this.getConfig().distance = MathUtils.clampDouble(amount, 0.05D, 16);

        this.zoomAnimator.reset(
            System.currentTimeMillis(),
            250,
            (float)originalDist,
            p -> Math.min(1, this.config.smoothZoomEasing.calculate(p)),
            (float)this.getConfig().distance
        );

        this.moduleRefreshWatcher.onModsChanged();
    }

    /**
     * Ignored while method_31044() equals field_26664. Otherwise the sum is clamped by
     * setDistance: 0.3 minus a 0.5 increment stores 0.05.
     */
    public void adjustDistance(double amount) {
        if (class_310.method_1551().field_1690.method_31044() == class_5498.field_26664) {
            return;
        }

        this.setDistance(this.getConfig().distance + this.getConfig().distanceIncrement * amount);
    }

    /**
     * With smoothZoom off the raw setting is returned; otherwise Tween.valueNow receives the
     * target distance as its argument.
     */
    public double getSmoothDistance() {
        if (!this.config.smoothZoom) {
            return this.config.distance;
        }

        return this.zoomAnimator.valueNow((float)this.config.distance);
    }

    /**
     * Overwrites all four saved values together: three from MinecraftHelper.getCamera() and the
     * perspective from field_1690.
     */
    private void saveCameraState() {
        this.savedPosition = MinecraftHelper.getCamera().method_71156();
        this.savedYaw = MinecraftHelper.getCamera().method_19330();
        this.savedPitch = MinecraftHelper.getCamera().method_19329();
        this.savedPerspective = this.minecraft.field_1690.method_31044();
    }

    /**
     * A detached flag left true while disabled is ignored here but kept, so enabling the module
     * again reports detached at once.
     */
    public boolean isCameraDetached() {
        return this.isEnabled3() && this.detached;
    }

    @Override
    public void onReload() {
        // Re-applying the current value clamps a reloaded setting and restarts the tween with
        // equal start and end values.
        this.setDistance(this.config.distance);
    }

    //-----------------------------------------------------------

    public static class CameraSettings extends ModuleConfig {

        /**
         * Order values group the settings in blocks of ten: 0s detach keys, 10s offsets, 20s
         * distance, 30s smooth zoom.
         */
        @Order(value = 0) public ModDescriptor title = new ModDescriptor("wish.titles.detachTitle");
        @SettingInfo(key = "normalDetach", translationKey = "wish.modules.camera.normalDetach",  defaultValue = "0", order = @Order(value = 1)) public KeyCombo normalDetachKey;
        @SettingInfo(key = "saveDetach", translationKey = "wish.modules.camera.saveDetach", defaultValue = "0", order = @Order(value = 2)) public KeyCombo saveDetachKey;
        @SettingInfo(key = "loadDetach", translationKey = "wish.modules.camera.loadDetach", defaultValue = "0", order = @Order(value = 3)) public KeyCombo loadDetachKey;

        @Order(value = 10) public ModDescriptor offsetTitle = new ModDescriptor("wish.titles.thirdPersonOffset");
        @SettingInfo(key = "xOffset", translationKey = "wish.commonterm.xOffset", defaultValue = "0", order = @Order(value = 11)) @Range(min = -4, max = 4) public double xOffset;
        @SettingInfo(key = "yOffset", translationKey = "wish.commonterm.yOffset", defaultValue = "0", order = @Order(value = 12)) @Range(min = -4, max = 4) public double yOffset;
        @SettingInfo(key = "xRot", translationKey = "wish.commonterm.xRotation", defaultValue = "0", order = @Order(value = 13)) @Range(min = -90, max = 90) public double xRotation;
        @SettingInfo(key = "yRot", translationKey = "wish.commonterm.yRotation", defaultValue = "0", order = @Order(value = 14)) @Range(min = -90, max = 90) public double yRotation;

        @Order(value = 20) public ModDescriptor distanceTitle = new ModDescriptor("wish.titles.thirdPersonDistance");
        /**
         * Same 0.05..16 bounds that setDistance enforces in code.
         */
        @SettingInfo(key = "distance", translationKey = "wish.commonterm.distance", defaultValue = "4", order = @Order(value = 21)) @Range(min = 0.05D, max = 16D) public double distance;
        @SettingInfo(key = "scrollDistanceKey", translationKey = "wish.modules.camera.scrollDistanceKey", defaultValue = "0", order = @Order(value = 22)) public KeyCombo scrollDistanceKey;
        /**
         * Multiplied by the step count in adjustDistance, so the wheel and the keys share one step
         * size.
         */
        @SettingInfo(key = "distanceIncrement", translationKey = "wish.modules.camera.distanceIncrement", defaultValue = "0.5", order = @Order(value = 23)) @Range(min = 0.05D, max = 16D) public double distanceIncrement;
        @SettingInfo(key = "distanceUp", translationKey = "wish.modules.camera.distanceUp", defaultValue = "0", order = @Order(value = 24)) public KeyCombo distanceUpKey;
        @SettingInfo(key = "distanceDown", translationKey = "wish.modules.camera.distanceDown", defaultValue = "0", order = @Order(value = 25)) public KeyCombo distanceDownKey;

        @Order(value = 30) public ModDescriptor smoothZoomTitle = new ModDescriptor("wish.modules.camera.cameraSmoothZoom");
        @SettingInfo(key = "cameraSmoothZoom", translationKey = "wish.modules.camera.cameraSmoothZoom", defaultValue = "true", order = @Order(value = 31)) public boolean smoothZoom;
        /**
         * setDistance hands this easing to the tween even when smoothZoom is false;
         * getSmoothDistance then bypasses the tween.
         */
        @SettingInfo(key = "smoothZoomEasing", translationKey = "wish.modules.zoom.smoothZoomEasing", defaultValue = "outQuint", dependsOn = @Dependency(key = "cameraSmoothZoom"), order = @Order(value = 32)) public EasingFunction smoothZoomEasing;
    }
}
