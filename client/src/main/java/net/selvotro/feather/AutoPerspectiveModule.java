/*
 * Switches the game camera each tick while the player meets one of three configured conditions,
 * and puts the camera back once that condition ends. A tick listener registered in initialize
 * reads the settings in config and the player from minecraft, then calls switchCamera and
 * restoreCamera. Those two share savedCameraType and state: the first switch stores the camera
 * type in use, and a restore writes it back and clears both fields. AutoPerspectiveSettings holds
 * an on/off flag and a PerspectiveMode for each condition, and each PerspectiveMode carries the
 * class_5498 value handed to switchCamera.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5498;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.AUTO_PERSPECTIVE,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.autoperspective",
                iconUrl = "https://cdn.example/assets/game/mods/autoperspective.svg",
                description = "wish.moduledescription.autoperspective",
                dependencies = {

                }
        )
)
public class AutoPerspectiveModule extends ModBase<AutoPerspectiveModule.AutoPerspectiveSettings> {

    // Camera type in use before the first switch. Null means nothing is saved, so the next
    // switchCamera stores a fresh value.
    private class_5498 savedCameraType = null;
    // Which condition last switched the camera. NONE means the camera is as the player left it and
    // nothing needs restoring.
    private PerspectiveState state = PerspectiveState.NONE;

    private final class_310 minecraft;

    @Inject
    AutoPerspectiveModule(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void initialize() {
        TickEvents.TICK_LISTENERS.add(phase -> {
            // Runs once per tick in the END phase. While the module is disabled it only puts back
            // a camera that is still switched.
            if(phase != TickEvents.Phase.END) return;
            // Restoring only when state is not NONE makes this run once after disabling, because
            // restoreCamera sets state back to NONE.
            if(!isEnabled3()) {
                if(state != PerspectiveState.NONE) restoreCamera();
                return;
            }

            class_1657 player = minecraft.field_1724;
            // With no player the tick ends early, and state and savedCameraType stay as they were
            // until a player is present again.
            if(player == null) return;

            // Switching only when state differs keeps the camera from being set, and the world
            // renderer from being reloaded, on every tick the condition holds.
            if(config.elytraEnabled && player.method_6128()) {
                if(state != PerspectiveState.ELYTRA) {
                    switchCamera(config.elytraPerspective.type);
                }
                state = PerspectiveState.ELYTRA;
            } else if(state == PerspectiveState.ELYTRA) {
                restoreCamera();
            }

            // The blocks run in the order elytra, vehicle, swimming, and each one assigns state.
            // When several conditions hold in one tick, the last matching block decides state at
            // the end of the tick.
            if(config.vehicleEnabled && player.method_5854() != null) {
                if(state != PerspectiveState.VEHICLE) {
                    switchCamera(config.vehiclePerspective.type);
                }
                state = PerspectiveState.VEHICLE;
            } else if(state == PerspectiveState.VEHICLE) {
                restoreCamera();
            }

            if(config.swimmingEnabled && player.method_5681()) {
                if(state != PerspectiveState.SWIMMING) {
                    switchCamera(config.swimmingPerspective.type);
                }
                state = PerspectiveState.SWIMMING;
            } else if(state == PerspectiveState.SWIMMING) {
                restoreCamera();
            }
        });
    }

    // Stores the current type, read with method_31044 of field_1690, only when nothing is saved
    // yet. This way a move from one condition straight to another still keeps the camera from
    // before the first switch. It then writes the new type with method_31043 and reloads the world
    // renderer.
    public void switchCamera(class_5498 cameraType) {
        if(savedCameraType == null) {
            savedCameraType = minecraft.field_1690.method_31044();
        }
        minecraft.field_1690.method_31043(cameraType);
        MinecraftHelper.reloadWorldRenderer();
    }

    // Writes savedCameraType back and clears both state and the saved value. The listener only
    // calls this while state is not NONE, and state leaves NONE only right after switchCamera has
    // stored a value.
    public void restoreCamera() {
        minecraft.field_1690.method_31043(savedCameraType);
        state = PerspectiveState.NONE;
        savedCameraType = null;
        MinecraftHelper.reloadWorldRenderer();
    }

    enum PerspectiveState {
        ELYTRA, VEHICLE, SWIMMING, NONE;
    }

    // The Order values place each condition's label ahead of its flag and perspective, in groups
    // 0–2, 5–7 and 10–12. Every flag defaults to true and every perspective to the thirdpersonback
    // key.
    public static class AutoPerspectiveSettings extends ModuleConfig {

        @Order(
                value = 0
        )
        public ModDescriptor elytraLabel = new ModDescriptor("wish.commonterm.elytra");

        @SettingInfo(
                key = "elytra",
                translationKey = "wish.commonterm.elytra",
                defaultValue = "true",
                order = @Order(
                        value = 1
                )
        )
        public boolean elytraEnabled;

        @SettingInfo(
                key = "elytraPerspective",
                translationKey = "wish.modules.autperspective.perspectivemode",
                defaultValue = "thirdpersonback",
                order = @Order(
                        value = 2
                )
        )
        public PerspectiveMode elytraPerspective;

        @Order(
                value = 5
        )
        public ModDescriptor vehicleLabel = new ModDescriptor("wish.commonterm.vehicle");

        @SettingInfo(
                key = "vehicle",
                translationKey = "wish.commonterm.vehicle",
                defaultValue = "true",
                order = @Order(
                        value = 6
                )
        )
        public boolean vehicleEnabled;

        @SettingInfo(
                key = "vehiclePerspective",
                translationKey = "wish.modules.autperspective.perspectivemode",
                defaultValue = "thirdpersonback",
                order = @Order(
                        value = 7
                )
        )
        public PerspectiveMode vehiclePerspective;

        @Order(
                value = 10
        )
        public ModDescriptor swimmingLabel = new ModDescriptor("wish.commonterm.swimming");

        @SettingInfo(
                key = "swimming",
                translationKey = "wish.commonterm.swimming",
                defaultValue = "true",
                order = @Order(
                        value = 11
                )
        )
        public boolean swimmingEnabled;

        @SettingInfo(
                key = "swimmingPerspective",
                translationKey = "wish.modules.autperspective.perspectivemode",
                defaultValue = "thirdpersonback",
                order = @Order(
                        value = 12
                )
        )
        public PerspectiveMode swimmingPerspective;

        /**
         * Each EnumOption key matches the defaultValue strings above, so thirdpersonback selects
         * THIRD_PERSON_BACK. type is the class_5498 value that the tick listener passes to
         * switchCamera.
         */
        public enum PerspectiveMode {

            @EnumOption(key = "firstperson", translationKey = "wish.modules.autoperspective.firstperson")
            FIRST_PERSON(class_5498.field_26664),
            @EnumOption(key = "thirdpersonback", translationKey = "wish.autoperspective.thirdpersonback")
            THIRD_PERSON_BACK(class_5498.field_26665),
            @EnumOption(key = "thirdpersonfront", translationKey = "wish.autoperspective.thirdpersonfront")
            THIRD_PERSON_FRONT(class_5498.field_26666);

            public final class_5498 type;

            PerspectiveMode(class_5498 type) {
                this.type = type;
            }
        }
    }
}
