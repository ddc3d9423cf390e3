/*
 * Switches the camera perspective on its own while the player is in one of three activities
 * enabled in the settings, and puts the earlier perspective back when that activity ends. A client
 * tick listener, registered in update2, runs the elytra, vehicle and swimming checks in that order
 * at the end of each tick. Each check reads the shared activity field and may change it, so a
 * later check sees what an earlier one left. setPerspective saves the current perspective only
 * when none is saved yet. restorePerspective writes that value back and clears both the saved
 * value and the activity.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_5498;

@Singleton
@ModuleDescriptor(
    type = ModuleType.AUTO_PERSPECTIVE,
    metadata = @ModuleMetadata(
        nameKey = "feather.modulename.autoperspective",
        iconUrl = "https://assets.cdn.example/game/mods/autoperspective.svg",
        descriptionKey = "feather.moduledescription.autoperspective",
        dependencies = {}
    )
)
public class AutoPerspectiveModule
    extends ToggleableModule<AutoPerspectiveModule.AutoPerspectiveSettings> {

  private final class_310 client;

  // Perspective from before the first automatic switch; null while none is saved.
  private class_5498 savedPerspective = null;

  // Activity whose perspective is applied now; NONE means none is. Each check compares against it,
  // so setPerspective runs once when an activity starts rather than on every tick.
  private ActivityState activity = ActivityState.NONE;

  @Inject
  AutoPerspectiveModule(class_310 client) {
    this.client = client;
  }

  @Override
  public void update2() {
    TickEvents.clientTicks.addListener(phase -> {
      if (!isLoaded()) {
        return;
      }

      if (phase != TickEvents.TickPhase.END) {
        return;
      }

      // With no player there is nothing to check, and the activity and saved perspective stay as
      // they are until a player exists again.
      class_1657 player = client.field_1724;
      if (player == null) {
        return;
      }

      // Applies the elytra perspective on the first tick that method_6128() is true with the
      // setting on. On the first tick that either stops holding, it restores the saved
      // perspective.
      if (context.elytraEnabled && player.method_6128()) {
        if (activity != ActivityState.ELYTRA) {
          setPerspective(context.elytraPerspective.type);
        }
        activity = ActivityState.ELYTRA;
      } else if (activity == ActivityState.ELYTRA) {
        restorePerspective();
      }

      // Same pattern for vehicles. If the elytra check has just restored, activity is NONE here,
      // so entering a vehicle on that tick saves the restored perspective again and then applies
      // the vehicle one.
      if (context.vehicleEnabled && player.method_5854() != null) {
        if (activity != ActivityState.VEHICLE) {
          setPerspective(context.vehiclePerspective.type);
        }
        activity = ActivityState.VEHICLE;
      } else if (activity == ActivityState.VEHICLE) {
        restorePerspective();
      }

      if (context.swimmingEnabled && player.method_5681()) {
        if (activity != ActivityState.SWIMMING) {
          setPerspective(context.swimmingPerspective.type);
        }
        activity = ActivityState.SWIMMING;
      } else if (activity == ActivityState.SWIMMING) {
        restorePerspective();
      }
    });
  }

  public void setPerspective(class_5498 perspectiveType) {
    // Saving only when nothing is saved means a switch made while another activity's perspective
    // is applied keeps the perspective from before the first switch.
    if (savedPerspective == null) {
      savedPerspective = client.field_1690.method_31044();
    }
    client.field_1690.method_31043(perspectiveType);
    client.field_1769.method_3292();
  }

  public void restorePerspective() {
    // Writes back whatever was saved. Resetting activity to NONE lets a later check on the same
    // tick start its own switch.
    client.field_1690.method_31043(savedPerspective);
    savedPerspective = null;
    activity = ActivityState.NONE;
    client.field_1769.method_3292();
  }

  enum ActivityState {
    ELYTRA,
    VEHICLE,
    SWIMMING,
    NONE
  }

  public static class AutoPerspectiveSettings extends ModuleSettings {

    /**
     * Order indices run 0 to 2, 5 to 7 and 10 to 12, grouping each header with its toggle and its
     * perspective choice. All three toggles default to false.
     */
    @SettingOrder(index = 0)
    public SettingHeader elytraHeader = new SettingHeader("feather.commonterm.elytra");

    @Setting(key = "elytra", nameKey = "feather.commonterm.elytra", defaultValue = "false",
        order = @SettingOrder(index = 1))
    public boolean elytraEnabled;

    @Setting(key = "elytraPerspective",
        nameKey = "feather.modules.autperspective.perspectivemode",
        defaultValue = "thirdpersonback", order = @SettingOrder(index = 2))
    public PerspectiveMode elytraPerspective;

    @SettingOrder(index = 5)
    public SettingHeader vehicleHeader = new SettingHeader("feather.commonterm.vehicle");

    @Setting(key = "vehicle", nameKey = "feather.commonterm.vehicle", defaultValue = "false",
        order = @SettingOrder(index = 6))
    public boolean vehicleEnabled;

    @Setting(key = "vehiclePerspective",
        nameKey = "feather.modules.autperspective.perspectivemode",
        defaultValue = "thirdpersonback", order = @SettingOrder(index = 7))
    public PerspectiveMode vehiclePerspective;

    @SettingOrder(index = 10)
    public SettingHeader swimmingHeader = new SettingHeader("feather.commonterm.swimming");

    @Setting(key = "swimming", nameKey = "feather.commonterm.swimming", defaultValue = "false",
        order = @SettingOrder(index = 11))
    public boolean swimmingEnabled;

    @Setting(key = "swimmingPerspective",
        nameKey = "feather.modules.autperspective.perspectivemode",
        defaultValue = "thirdpersonback", order = @SettingOrder(index = 12))
    public PerspectiveMode swimmingPerspective;

    /**
     * The settings' defaultValue strings match these EnumOption keys, so "thirdpersonback" is
     * THIRD_PERSON_BACK. type is the class_5498 value handed to the game options.
     */
    public enum PerspectiveMode {
      @EnumOption(key = "firstperson", nameKey = "feather.modules.autoperspective.firstperson")
      FIRST_PERSON(class_5498.field_26664),
      @EnumOption(key = "thirdpersonback", nameKey = "feather.autoperspective.thirdpersonback")
      THIRD_PERSON_BACK(class_5498.field_26665),
      @EnumOption(key = "thirdpersonfront", nameKey = "feather.autoperspective.thirdpersonfront")
      THIRD_PERSON_FRONT(class_5498.field_26666);

      public final class_5498 type;

      PerspectiveMode(class_5498 type) {
        this.type = type;
      }
    }
  }
}
