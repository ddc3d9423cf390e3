/*
 * Implements a freelook camera. A key toggles a mode in which the camera type changes and the
 * module keeps its own yaw and pitch. turn updates these from input, and getYaw, getPitch and
 * isActive expose them. Activating saves the current camera type and seeds the angles from the
 * player. Deactivating restores the saved type, whether by a second press, by key release when
 * returnOnRelease is set, or by leaving. With retainOrientation the player is turned to the
 * freelook angles on exit. A key press matching the options binding checked in onKey clears the
 * mode.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11908;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

@Singleton
@ThemeBinding(primaryType = ModuleType.PERSPECTIVE, secondaryType = @ModuleInfo2(
        translationKey = "wish.modulename.perspective",
        iconUrl = "https://assets.client.example/assets/game/mods/perspective.svg",
        description = "wish.moduledescription.perspective",
        sides = Module.Category.PVP,
        keywords = "Freelook")
)
public class PerspectiveModule extends ModBase<PerspectiveModule.PerspectiveSettings> {

    private final class_310 minecraft;
    private final KeyBindHandler keyBindRegistry;

    private float pitch = 0.0f;
    private float yaw = 0.0f;
    private boolean active = false;
    /**
     * Holds the type to switch back to. Each deactivation swaps it with the current type, so
     * applyPerspective can compare the old and new types.
     */
    private class_5498 previousCameraType = class_5498.field_26664;

    @Inject
    PerspectiveModule(class_310 minecraft, KeyBindHandler keyBindRegistry) {
        this.minecraft = minecraft;
        this.keyBindRegistry = keyBindRegistry;
    }

    /**
     * Reduces an angle to [-180, 180]: 370 gives 10, -190 gives 170, and 540 gives 180. The %
     * keeps the sign of its input, so one correction after it is enough.
     */
    private float normalizeAngle(float angle) {
        angle %= 360.0f;
        if (angle > 180.0f) {
            angle -= 360.0f;
        } else if (angle < -180.0f) {
            angle += 360.0f;
        }
        return angle;
    }

    @Override
    public void initialize() {
        PlayerHandlerListener.leaveEvent.register((player, handler) -> {
            // Leaving clears the flag and restores the camera type. The player rotation is not restored.
            if (!this.isEnabled()) return;

            if (this.active) {
                this.minecraft.field_1690.method_31043(this.previousCameraType);
            }
            this.active = false;
        });

        // Passes the key as a supplier that reads the current setting, then a press handler that
        // toggles freelook and a release handler that ends it.
        this.keyBindRegistry.register(
                () -> settings.keyPerspective,
                () -> {
                    if (!this.isEnabled()) {
                        return;
                    }

                    final class_315 options = this.minecraft.field_1690;
                    // Toggles freelook. On activation the angles are first re-read from the
                    // player.
                    this.active = !this.active;

                    final class_1657 player = this.minecraft.field_1724;

                    if (this.active) {
                        this.yaw = player.method_36454();
                        this.pitch = player.method_36455();
                        previousCameraType = minecraft.field_1690.method_31044();
                        // Any starting mode other than THIRD selects the second camera type.
                        options.method_31043(settings.startingViewMode == PerspectiveModule.ViewMode.THIRD ? class_5498.field_26665 : class_5498.field_26666);

                        if (settings.startingViewMode == PerspectiveModule.ViewMode.FORWARD) {
                            // Example: yaw 170 becomes 350, which normalizes to -10, and pitch 30
                            // becomes -30.
                            this.yaw = this.normalizeAngle(this.yaw + 180f);
                            this.pitch = -this.pitch;
                        }
                    } else {
                        final class_5498 cameraType = this.previousCameraType;

                        // Swapping rather than only restoring leaves previousCameraType holding
                        // the freelook type, which applyPerspective then compares with the
                        // restored one.
                        this.previousCameraType = this.minecraft.field_1690.method_31044();

                        options.method_31043(cameraType);
                        this.applyRotation(player);
                    }

                    this.applyPerspective();
                },
                () -> {
                    // Release does nothing unless returnOnRelease is set and freelook is on, so a
                    // release after a second press has already ended freelook is ignored.
                    if (!settings.returnOnRelease || !this.active) {
                        return;
                    }

                    final class_315 options = this.minecraft.field_1690;
                    // As on the toggle press, the angles are not re-read from the player here.
                    // With retainOrientation, the player therefore takes the freelook direction.
                    this.active = false;
                    final class_5498 cameraType = this.previousCameraType;

                    this.previousCameraType = this.minecraft.field_1690.method_31044();

                    options.method_31043(cameraType);
                    this.applyRotation(this.minecraft.field_1724);
                    this.applyPerspective();
                }
        );

        InputEvents.keyEvents.register((key, scanCode, action, mods) -> this.onKey(key, scanCode));
        InputEvents.mouseButtonEvents.register((button, action, mods) -> this.onKey(button + 100_000 + 1, -1));
    }

    public void applyRotation(class_1657 player) {
        // Without retainOrientation, ending freelook leaves the player's own rotation untouched.
        if (!settings.retainOrientation) {
            return;
        }

        player.method_36457(this.pitch);
        player.method_36456(this.yaw);
    }

    public void turn(float yaw, float pitch) {
        // Each input unit moves the angle by 0.15 degrees. Pitch is negated by default, so an
        // input of 10 lowers pitch by 1.5 unless invertPitch is set. Yaw is neither clamped nor
        // normalized.
        this.yaw += yaw * (settings.invertYaw ? -0.15F : 0.15F);
        this.pitch += pitch * (settings.invertPitch ? 0.15F : -0.15F);

        // Pitch is clamped to [-90, 90].
        if (this.pitch < -90.F) {
            this.pitch = -90.F;
        } else if (this.pitch > 90.F) {
            this.pitch = 90.F;
        }
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public boolean isActive() {
        return active;
    }

    private void applyPerspective() {
        final class_315 options = this.minecraft.field_1690;

        // The world renderer is reloaded on every toggle. The call below runs only when
        // method_31034 gives different results for the previous and current camera types; it
        // passes method_1560's result when the current type gives true, and null otherwise.
        MinecraftHelper.reloadWorldRenderer();

        // update the renderer when switching between first and third person
        if (this.previousCameraType.method_31034() != options.method_31044().method_31034()) {
            this.minecraft.field_1773.method_3167(
                    options.method_31044().method_31034() ? this.minecraft.method_1560() : null
            );
        }
    }

    private void onKey(int key, int scanCode) {
        if (!this.isEnabled()) {
            return;
        }

        if (scanCode == -1) return;

        // If pressing the toggle perspective key, stop freelook
        final class_315 options = this.minecraft.field_1690;

        final boolean togglePerspective = options.field_1824.method_1417(new class_11908(key, scanCode, 0));
        if (togglePerspective) {
            // Only the flag is cleared here; the camera type and previousCameraType keep their
            // values.
            this.active = false;
        }
    }

    public static class PerspectiveSettings extends ModuleConfig
    {
        @SettingInfo(
                key = "keyPerspective",
                translationKey = "wish.modules.perspective.keyPerspective",
                defaultValue = "75",
                order = @Order(value = 0)
        )
        public KeyCombo keyPerspective;

        @SettingInfo(
                key = "invertPitch",
                translationKey = "wish.modules.perspective.invertPitch",
                order = @Order(value = 1)
        )
        public boolean invertPitch;

        @SettingInfo(
                key = "invertYaw",
                translationKey = "wish.modules.perspective.invertYaw",
                order = @Order(value = 2)
        )
        public boolean invertYaw;

        /**
         * Defaults to true: releasing the key ends freelook, so the key acts as a hold.
         */
        @SettingInfo(
                key = "returnOnRelease",
                translationKey = "wish.modules.perspective.returnOnRelease",
                defaultValue = "true",
                order = @Order(value = 3)
        )
        public boolean returnOnRelease;

        @SettingInfo(
                key = "retainOrientation",
                translationKey = "wish.modules.perspective.retainOrientation",
                defaultValue = "false",
                order = @Order(value = 4)
        )
        public boolean retainOrientation;

        /**
         * Defaults to third; FORWARD also flips the starting angles in the press handler.
         */
        @SettingInfo(
                key = "startingViewMode",
                translationKey = "wish.modules.perspective.startingViewMode",
                defaultValue = "third",
                order = @Order(value = 5)
        )
        public PerspectiveModule.ViewMode startingViewMode;
    }

    public enum ViewMode {

        @EnumOption(key = "third", translationKey = "wish.modules.snaplook.ViewMode.third")
        THIRD,

        @EnumOption(key = "forward", translationKey = "wish.modules.snaplook.ViewMode.forward")
        FORWARD

    }
}
