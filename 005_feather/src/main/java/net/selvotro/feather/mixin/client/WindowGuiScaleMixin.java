/*
 * When GuiScaleSettings is present, enabled and set to override, setGuiScale of class_1041 is
 * replaced. The setting's factor, truncated to int, goes into field_5179, and field_5180 and
 * field_5194 become field_5181 and field_5196 divided by it, rounded up. A null handle result or a
 * disabled setting lets the original method run.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiScaleSettings;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1041.class)
public abstract class WindowGuiScaleMixin {
  @Shadow private int field_5179;
  @Shadow private int field_5181;
  @Shadow private int field_5196;
  @Shadow private int field_5180;
  @Shadow private int field_5194;

  @Unique private static final ServiceHandle<GuiScaleSettings> windowScaleProvider = Services.lookup(GuiScaleSettings.class);

  @Inject(method = "setGuiScale", at = @At("HEAD"), cancellable = true)
  public void applyGuiScale(
      int scaleFactor,
      CallbackInfo ci) {
    GuiScaleSettings windowScale = windowScaleProvider.get();
    if (windowScale != null && windowScale.isEnabled() && windowScale.isScaleOverride()) {
      field_5179 = (int) windowScale.scaleFactor();
      // The cast truncates, and the next line adds 1 when the exact quotient is larger, giving a
      // ceiling: 1366 / 3 = 455.33 becomes 456, while 1920 / 3 = 640 stays 640.
      field_5180 = (int) ((double) field_5181 / (double) field_5179);
      field_5180 = (double) field_5181 / (double) field_5179 > (double) field_5180 ? field_5180 + 1 : field_5180;
      field_5194 = (int) ((double) field_5196 / (double) field_5179);
      field_5194 = (double) field_5196 / (double) field_5179 > (double) field_5194 ? field_5194 + 1 : field_5194;
      // Cancelling skips the original body, so the scaleFactor argument is ignored.
      ci.cancel();
    }
  }
}
