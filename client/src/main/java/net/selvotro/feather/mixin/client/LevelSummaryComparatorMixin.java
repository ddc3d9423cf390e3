/*
 * Puts favourite worlds first when class_34 entries are compared. At the head of method_251,
 * CoreModule is asked about the method_248 names of both entries, and when exactly one of them is
 * a favourite the comparison returns early. When both or neither are favourites, the vanilla
 * comparison runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_34;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_34.class)
public abstract class LevelSummaryComparatorMixin {

  @Unique
  private static final ValueHolder<CoreModule> coreHolder = ModuleRegistry2.lazy(CoreModule.class);

  @Shadow
  public abstract String method_248();

  @Inject(
      method =
          "method_251(Lnet/minecraft/class_34;)I",
      at = @At("HEAD"),
      cancellable = true)
  public void compareLevels(class_34 worldListEntry1, CallbackInfoReturnable<Integer> cir) {
    CoreModule core = coreHolder.getValue();
    String worldName = method_248();
    String worldName2 = worldListEntry1.method_248();

    boolean isFavourite1 = core.isFavoriteWorld(worldName);
    boolean isFavourite2 = core.isFavoriteWorld(worldName2);

    // For example, if this entry is a favourite and the other is not, the result is -1, so this
    // entry sorts first in ascending order.
    if (isFavourite1 && !isFavourite2) {
      cir.setReturnValue(-1);
    } else if (!isFavourite1 && isFavourite2) {
      cir.setReturnValue(1);
    }
  }
}
