/*
 * Drives a detachable camera and an adjustable third-person distance from keybinds and the mouse
 * wheel. registerListeners wires the detach keys to the detached flag and to saveCameraState,
 * which copies values from client.field_1773.method_19418() and the perspective from
 * client.field_1690 into the saved fields. A tick listener feeds wheel steps into changeDistance
 * while zoomKeyHeld is set. Within this class, settings.distance is written only by setDistance,
 * which clamps it, restarts zoomAnimator from the old value to the new one and requests a refresh
 * through cameraUpdater. isCameraDetached, getSmoothedDistance and the public saved fields expose
 * the resulting state.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;

@Singleton
@ModuleDescriptor(type = ModuleType.CAMERA,
                  info = @ModuleInfo2(
                      name = "feather.modulename.camera",
                      iconUrl = "https://assets.modcdn.example/game/mods/camera.svg",
                      description = "feather.moduledescription.camera",
                      categories = ModMetadata2.ModCategory.HUD))
public class CameraModule extends Module<CameraModule.CameraSettings> {

    private final KeybindHandler binder;
    private final class_310 client;
    private final Provider<ScreenStateHandler> cameraProvider;
    private final NotificationHandler notifier;
    private final RefreshCoordinator cameraUpdater;

    /**
     * Raw toggle shared by the normal and load keys. Neither handler checks isEnabled, so it can
     * flip while the module is off; isCameraDetached masks it with isEnabled.
     */
    private boolean detached = false;
    /**
     * Stays null until saveCameraState first runs, and the load key treats null as nothing saved.
     */
    public class_243 savedPosition = null;
    public float savedYaw = 0.0F;
    public float savedPitch = 0.0F;
    /**
     * Perspective that is put back when either detach key toggles detached off.
     */
    private class_5498 savedPerspective = class_5498.field_26665;

    /**
     * Set on press and cleared on release of the scroll key. The tick listener reads the wheel
     * only while it is true.
     */
    private boolean zoomKeyHeld = false;
    private final Tween zoomAnimator = new Tween();

    @Inject
    CameraModule(KeybindHandler binder, class_310 client,
                 Provider<ScreenStateHandler> cameraProvider, NotificationHandler notifier,
                 RefreshCoordinator cameraUpdater) {
        this.binder = binder;
        this.client = client;
        this.cameraProvider = cameraProvider;
        this.notifier = notifier;
        this.cameraUpdater = cameraUpdater;
    }

    @Override
    public void registerListeners() {
        // Normal detach key
        binder.addKeybind(() -> settings.normalDetachKey, () -> {
            // Toggle
            detached = !detached;
            // Turning detach on snapshots the camera first. Turning it off restores only the
            // perspective and leaves the saved position, yaw and pitch in place.
            if (detached) {
                saveCameraState();
            }
            else {
                client.field_1690.method_31043(savedPerspective);
            }
        });

        // Save detach key
        binder.addKeybind(() -> settings.saveDetachKey, () -> {
            // Overwrites the saved state without touching detached, so a later load key press uses
            // this snapshot.
            final Notification notification = new Notification(
                TextUtil.translate("feather.modulename.camera"),
                TextUtil.translate("feather.notifications.saveCameraDetach"));
            notifier.show(notification);
            saveCameraState();
        });

        // Load detach key
        binder.addKeybind(() -> settings.loadDetachKey, () -> {
            // Don't do anything if we haven't yet saved
            if (savedPosition == null) {
                return;
            }

            detached = !detached;
            // Unlike the normal key, only the perspective is captured here, so savedPosition,
            // savedYaw and savedPitch keep the last saved values instead of the current view.
            if (detached) {
                savedPerspective = client.field_1690.method_31044();
            }
            else {
                client.field_1690.method_31043(savedPerspective);
            }
        });

        // Scroll distance key, active while held outside first person
        binder.addKeybind(() -> settings.scrollDistanceKey,
                          () -> zoomKeyHeld = class_310.method_1551().field_1690
                                  .method_31044() != class_5498.field_26664,
                          () -> zoomKeyHeld = false);

        // Increment/Decrement distance keys
        binder.addKeybind(() -> settings.distanceUpKey, () -> changeDistance(1));
        // Both step by one distanceIncrement in changeDistance. With the defaults 4 and 0.5, up
        // gives 4.5 and down gives 3.5.
        binder.addKeybind(() -> settings.distanceDownKey, () -> changeDistance(-1));

        // Listen for scroll zoom
        net.selvotro.feather.TickEvents.tickListeners.register(phase -> {
            // Only the END phase continues, so the wheel is read in one phase instead of both.
            if (phase != net.selvotro.feather.TickEvents.TickPhase.END) {
                return;
            }
            if (!isEnabled() || !zoomKeyHeld) {
                return;
            }
            scrollZoom();
        });
    }

    private void scrollZoom() {
        int steps = MouseHelper.getWheelSteps();
        // Zero steps return early. Otherwise changeDistance would still restart the tween and
        // request a refresh for an unchanged distance.
        if (steps == 0) {
            return;
        }
        // The sign is flipped, so positive wheel steps shorten the distance: 2 steps at increment
        // 0.5 take 4.0 to 3.0.
        changeDistance(-steps);
    }

    public boolean isZoomKeyHeld() {
        return zoomKeyHeld;
    }

    public void setDistance(double distance) {
        // Read before the write below so the animation starts from the old value.
        double previousDistance = getSettings().distance;

        // Clamped to 0.0..16.0, so 15.8 plus 0.5 lands on 16.0.
        getSettings().distance = MathUtils.clampDouble(distance, 0.0, 16.0);

        // Restarts the tween at the current time with a span of 250, running from the previous
        // distance to the new one. Math.min caps the eased progress at 1, so an easing that
        // overshoots cannot push past the target.
        zoomAnimator.reset(System.currentTimeMillis(),
                           250,
                           (float) previousDistance,
                           (f) -> Math.min(1,
                                           settings.smoothZoomEasing.calculate(f)),
                           (float) getSettings().distance);
        cameraUpdater.requestRefresh();
    }

    public void changeDistance(double num) {
        // Distance changes are ignored entirely in perspective class_5498.field_26664, for the
        // keys and the wheel alike.
        if (class_310.method_1551().field_1690.method_31044() == class_5498.field_26664) {
            return;
        }

        setDistance(getSettings().distance + getSettings().distanceIncrement * num);
    }

    public double getSmoothedDistance() {
        // With smoothing off, the tween is bypassed and the target is returned directly.
        if (!settings.cameraSmoothZoom) {
            return settings.distance;
        }

        return zoomAnimator.valueNow((float) settings.distance);
    }

    private void saveCameraState() {
        savedPosition = client.field_1773.method_19418().method_19326();
        savedYaw = client.field_1773.method_19418().method_19329();
        savedPitch = client.field_1773.method_19418().method_19330();
        savedPerspective = client.field_1690.method_31044();
    }

    public boolean isCameraDetached() {
        return isEnabled() && detached;
    }

    @Override
    public void onConfigChanged() {
        // Re-applies the current value through setDistance, which clamps whatever the config
        // holds. Because the old and new values are then equal, the tween starts and ends at the
        // same distance, so a config edit jumps rather than slides.
        setDistance(settings.distance);
    }

    @Settings(expanded = true)
    public static class CameraSettings extends ModuleConfig2 {
        @Order(value = 0)
        public ModInfo title2 = new ModInfo("feather.titles.detachTitle");

        @Option(key = "normalDetach",
                label = "feather.modules.camera.normalDetach",
                defaultValue = "0",
                order = @Order(value = 1))
        public KeyCombination normalDetachKey;

        @Option(key = "saveDetach",
                label = "feather.modules.camera.saveDetach",
                defaultValue = "0",
                order = @Order(value = 2))
        public KeyCombination saveDetachKey;

        @Option(key = "loadDetach",
                label = "feather.modules.camera.loadDetach",
                defaultValue = "0",
                order = @Order(value = 3))
        public KeyCombination loadDetachKey;

        @Order(value = 10)
        public ModInfo title3 = new ModInfo("feather.titles.thirdPersonOffset");

        @Option(key = "xOffset",
                label = "feather.commonterm.xOffset",
                defaultValue = "0",
                order = @Order(value = 11))
        @Range(min = -4,
               max = 4)
        public double xOffset;

        @Option(key = "yOffset",
                label = "feather.commonterm.yOffset",
                defaultValue = "0",
                order = @Order(value = 12))
        @Range(min = -4,
               max = 4)
        public double yOffset;

        @Option(key = "xRot",
                label = "feather.commonterm.xRotation",
                defaultValue = "0",
                order = @Order(value = 13))
        @Range(min = -90,
               max = 90)
        public double xRotation;

        @Option(key = "yRot",
                label = "feather.commonterm.yRotation",
                defaultValue = "0",
                order = @Order(value = 14))
        @Range(min = -90,
               max = 90)
        public double yRotation;

        @Order(value = 20)
        public ModInfo title4 = new ModInfo("feather.titles.thirdPersonDistance");

        /**
         * Target distance, default 4, changed at runtime through setDistance.
         */
        @Option(key = "distance",
                label = "feather.commonterm.distance",
                defaultValue = "4",
                order = @Order(value = 21))
        @Range(min = 0.05,
               max = 16.0)
        public double distance;
        @Option(key = "scrollDistanceKey",
                label = "feather.modules.camera.scrollDistanceKey",
                defaultValue = "0",
                order = @Order(value = 22))
        public KeyCombination scrollDistanceKey;
        @Option(key = "distanceIncrement",
                label = "feather.modules.camera.distanceIncrement",
                defaultValue = "0.5",
                order = @Order(value = 23))
        @Range(min = 0.05,
               max = 16.0)
        public double distanceIncrement;
        @Option(key = "distanceUp",
                label = "feather.modules.camera.distanceUp",
                defaultValue = "0",
                order = @Order(value = 24))
        public KeyCombination distanceUpKey;
        @Option(key = "distanceDown",
                label = "feather.modules.camera.distanceDown",
                defaultValue = "0",
                order = @Order(value = 25))
        public KeyCombination distanceDownKey;

        @Order(value = 30)
        public ModInfo title = new ModInfo("feather.modules.camera.cameraSmoothZoom");

        @Option(key = "cameraSmoothZoom",
                label = "feather.modules.camera.cameraSmoothZoom",
                defaultValue = "true",
                order = @Order(value = 31))
        public boolean cameraSmoothZoom;
        /**
         * Used by the tween in setDistance. It is offered only when cameraSmoothZoom is on, and
         * getSmoothedDistance ignores the tween when that setting is off.
         */
        @Option(
            key = "smoothZoomEasing",
            label = "feather.modules.zoom.smoothZoomEasing",
            dependsOn = @DependsOn(key = "cameraSmoothZoom"),
            defaultValue = "outQuint",
            order = @Order(value = 32)
        )
        public Easing smoothZoomEasing;
    }
}
