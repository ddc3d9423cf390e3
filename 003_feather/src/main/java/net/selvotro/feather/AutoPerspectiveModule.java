/*
 * Switches the camera perspective while the player flies with method_6128, rides something per
 * method_5854, or swims per method_5681, each behind its own config toggle, and restores the
 * earlier perspective when the condition ends. The tick listener checks the three conditions in a
 * fixed order and shares currentState across them, so a perspective is applied only on entering a
 * state. applyPerspective saves the perspective from before the first switch, and
 * restorePerspective puts it back and clears it, so chained switches return to that first saved
 * one.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5498;

@Singleton
@ModuleDefinition(type = ModuleType.AUTO_PERSPECTIVE, details = @ModuleDetails(nameKey = "feather.modulename.autoperspective", iconUrl = "https://assets.modcdn.example/game/mods/autoperspective.svg", descriptionKey = "feather.moduledescription.autoperspective", categories = {}))
public class AutoPerspectiveModule extends ModuleBase<AutoPerspectiveModule.AutoPerspectiveConfig> {
    enum PerspectiveState {
        ELYTRA,
        VEHICLE,
        SWIMMING,
        NONE
    }

    // Saved on the first apply since the last restore. Restore clears it, so each restore returns
    // to the perspective active before that switch.
    private class_5498 previousOption = null;
    // Names the condition whose perspective is applied; restorePerspective puts it back to NONE.
    private PerspectiveState currentState = PerspectiveState.NONE;
    private final class_310 client;

    @Inject
    AutoPerspectiveModule(class_310 client) {
        this.client = client;
    }

    @Override
    public void onRegister() {
        TickEvents.tickListeners.register(phase -> {
            if (!this.isActive()) return;
            // Runs only on the end phase of a tick and only while a player exists.
            if (phase == TickEvents.TickPhase.START) return;

            class_1657 player = this.client.field_1724;
            if (player == null) return;

            // Leaving elytra flight straight into a vehicle restores here, setting NONE, and then
            // the vehicle block applies in the same tick, saving the restored perspective.
            if (this.config.elytra && player.method_6128()) {
                if (this.currentState != PerspectiveState.ELYTRA) {
                    this.applyPerspective(this.config.elytraPerspective.type);
                }
                this.currentState = PerspectiveState.ELYTRA;
            } else if (this.currentState == PerspectiveState.ELYTRA) {
                // Runs when the condition ended or its toggle was turned off while the state was
                // active.
                this.restorePerspective();
            }

            // When more than one condition holds, the later block sets currentState last, so its
            // perspective is the one in effect at the end of the tick.
            if (this.config.vehicle && player.method_5854() != null) {
                if (this.currentState != PerspectiveState.VEHICLE) {
                    this.applyPerspective(this.config.vehiclePerspective.type);
                }
                this.currentState = PerspectiveState.VEHICLE;
            } else if (this.currentState == PerspectiveState.VEHICLE) {
                this.restorePerspective();
            }

            if (this.config.swimming && player.method_5681()) {
                if (this.currentState != PerspectiveState.SWIMMING) {
                    this.applyPerspective(this.config.swimmingPerspective.type);
                }
                this.currentState = PerspectiveState.SWIMMING;
            } else if (this.currentState == PerspectiveState.SWIMMING) {
                this.restorePerspective();
            }
        });
    }

    public void applyPerspective(class_5498 option) {
        // Saved only when nothing is stored, so two applies without a restore keep the first
        // perspective.
        if (this.previousOption == null) {
            this.previousOption = this.client.field_1690.method_31044();
        }

        this.client.field_1690.method_31043(option);
        this.client.field_1769.method_3292();
    }

    public void restorePerspective() {
        // Clearing previousOption lets the next apply save a fresh perspective.
        this.client.field_1690.method_31043(this.previousOption);
        this.previousOption = null;
        this.currentState = PerspectiveState.NONE;
        this.client.field_1769.method_3292();
    }

    public static class AutoPerspectiveConfig extends ModuleConfig2 {
        @Order(value = 0)
        public ModInfo elytraTitle = new ModInfo("feather.commonterm.elytra");

        @Option(key = "elytra",
                titleKey = "feather.commonterm.elytra",
                defaultValue = "false",
                order = @Order(value = 1))
        public boolean elytra;

        /**
         * All three perspective options default to the option key of THIRD_PERSON_BACK.
         */
        @Option(key = "elytraPerspective",
                titleKey = "feather.modules.autperspective.perspectivemode",
                defaultValue = "thirdpersonback",
                order = @Order(value = 2))
        public PerspectiveMode elytraPerspective;

        @Order(value = 5)
        public ModInfo vehicleTitle = new ModInfo("feather.commonterm.vehicle");

        @Option(key = "vehicle",
                titleKey = "feather.commonterm.vehicle",
                defaultValue = "false",
                order = @Order(value = 6))
        public boolean vehicle;

        @Option(key = "vehiclePerspective",
                titleKey = "feather.modules.autperspective.perspectivemode",
                defaultValue = "thirdpersonback",
                order = @Order(value = 7))
        public PerspectiveMode vehiclePerspective;

        @Order(value = 10)
        public ModInfo swimmingTitle = new ModInfo("feather.commonterm.swimming");

        @Option(key = "swimming",
                titleKey = "feather.commonterm.swimming",
                defaultValue = "false",
                order = @Order(value = 11))
        public boolean swimming;

        @Option(key = "swimmingPerspective",
                titleKey = "feather.modules.autperspective.perspectivemode",
                defaultValue = "thirdpersonback",
                order = @Order(value = 12))
        public PerspectiveMode swimmingPerspective;

        /**
         * Maps each option key to a class_5498 constant that the tick listener passes to
         * applyPerspective through the type field.
         */
        public enum PerspectiveMode {
            @EnumOption(key = "firstperson", titleKey = "feather.modules.autoperspective.firstperson")
            FIRST_PERSON(class_5498.field_26664),

            @EnumOption(key = "thirdpersonback", titleKey = "feather.autoperspective.thirdpersonback")
            THIRD_PERSON_BACK(class_5498.field_26665),

            @EnumOption(key = "thirdpersonfront", titleKey = "feather.autoperspective.thirdpersonfront")
            THIRD_PERSON_FRONT(class_5498.field_26666);

            public final class_5498 type;

            PerspectiveMode(class_5498 type) {
                this.type = type;
            }
        }
    }
}
