/*
 * Replaces the field of view the game computes with one built from this module's settings while
 * the module is enabled. initialize registers a listener on FovListener.EVENT. Each call starts
 * from a base of 100, adds or subtracts the Settings modifier for each player state that applies,
 * then scales the listener's original value by that total over 100. When the module is disabled
 * the listener returns newFov unchanged, so other adjustments pass through.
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
import net.minecraft.class_6880;

@Singleton
@ThemeBinding(
   primaryType = ModuleType.FOV_CHANGER,
   secondaryType = @ModuleInfo2(
      translationKey = "wish.modulename.fovchanger",
      iconUrl = "https://assets.modclient.example/assets/game/mods/fovchanger.svg",
      description = "wish.moduledescription.fovchanger",
      sides = {}
   )
)
public class FovChangerModule extends ModBase<FovChangerModule.Settings> {
   // Assigned once in the static block and passed to method_6059 to decide whether the swiftness
   // and slowness modifiers apply.
   public static final class_6880<class_1291> swiftnessEffect;
   public static final class_6880<class_1291> slownessEffect;
   private final class_310 minecraft;

   @Inject
   FovChangerModule(class_310 minecraft) {
      this.minecraft = minecraft;
   }

   @Override
   public void initialize() {
      // The enabled branch ignores newFov and rebuilds the result from original, so any change
      // already folded into newFov is dropped while the module is on.
      FovListener.EVENT.register((original, newFov) -> {
         if (!this.isEnabled()) {
            return newFov;
         } else {
            class_1657 player = this.minecraft.field_1724;
            // Working value in percent of original. Each modifier is in percentage points, so 10
            // means ten percent wider.
            float fov = 100.0F;
            if (player.method_5624()) {
               fov = (float)((double)fov + this.config.sprintModifier);
            }
   
            if (player.method_31549().field_7479) {
               fov = (float)((double)fov + this.config.flyingModifier);
            }
   
            if (player.method_6059(swiftnessEffect)) {
               fov = (float)((double)fov + this.config.swiftnessModifier);
            }
   
            if (player.method_6059(slownessEffect)) {
               // Slowness is the only modifier that is subtracted, so a negative slownessModifier
               // widens the view.
               fov = (float)((double)fov - this.config.slownessModifier);
            }
   
            class_1799 item = player.method_6047();
            // Bow zoom only applies while the bow is being drawn and its modifier is positive. A zero
            // or negative bowZoomModifier disables it entirely.
            if (this.config.bowZoomModifier > 0.0 && player.method_6014() > 0 && !item.method_7960() && (Object)item.method_7909() instanceof class_1753) {
               // Bow draw progress, squared and clamped to [0, 1]
               float duration = (float)Math.pow((double)((float)(item.method_7935(player) - player.method_6014()) / 20.0F), 2.0);
               // Example: if the difference is 10, then 10 / 20 = 0.5, squared gives 0.25, and a
               // bowZoomModifier of 20 takes 5 points off fov. A difference of 20 or more clamps
               // to 1 and subtracts the full modifier.
               fov = (float)((double)fov - (double)MathUtils.clampFloat(duration, 0.0F, 1.0F) * this.config.bowZoomModifier);
            }
   
            // Example: original 70 with only sprintModifier 10 set gives fov 110 and a result of
            // 70 * 110 / 100 = 77.
            return original * fov / 100.0F;
         }
      });
   }

   static {
      swiftnessEffect = class_1294.field_5904;
      slownessEffect = class_1294.field_5909;
   }

   // Each field is held by its Range to -50 through 50 points around the base of 100 used by the
   // listener.
   public static class Settings extends ModuleConfig {
      @SettingInfo(
         key = "bowZoomModifier",
         translationKey = "wish.modules.fovchanger.bowZoomModifier",
         order = @Order(0)
      )
      @Range(
         min = -50.0,
         max = 50.0
      )
      public double bowZoomModifier;
      @SettingInfo(
         key = "flyingModifier",
         translationKey = "wish.modules.fovchanger.flyingModifier",
         order = @Order(1)
      )
      @Range(
         min = -50.0,
         max = 50.0
      )
      public double flyingModifier;
      @SettingInfo(
         key = "slownessModifier",
         translationKey = "wish.modules.fovchanger.slownessModifier",
         order = @Order(2)
      )
      @Range(
         min = -50.0,
         max = 50.0
      )
      public double slownessModifier;
      @SettingInfo(
         key = "sprintModifier",
         translationKey = "wish.modules.fovchanger.sprintModifier",
         order = @Order(3)
      )
      @Range(
         min = -50.0,
         max = 50.0
      )
      public double sprintModifier;
      @SettingInfo(
         key = "swiftnessModifier",
         translationKey = "wish.modules.fovchanger.swiftnessModifier",
         order = @Order(4)
      )
      @Range(
         min = -50.0,
         max = 50.0
      )
      public double swiftnessModifier;
   }
}
