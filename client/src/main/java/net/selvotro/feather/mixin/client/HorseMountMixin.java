/*
 * Opens the HorseStatsModule inventory when the local player interacts with a class_1496. The hook
 * runs just before the first method_6726 call in method_5992 and acts only when method_6727
 * returns false, the interacting player is the same object as class_310.method_1551().field_1724,
 * and that player's method_21823 returns true. It doesn't cancel, so method_5992 carries on
 * afterwards.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HorseStatsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1496.class)
public abstract class HorseMountMixin {
    @Unique
    private static final ValueHolder<HorseStatsModule> horseStatsHolder = ModuleRegistry2.lazy(HorseStatsModule.class);

    @Shadow public abstract boolean method_6727();

    @Inject(method = "method_5992", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1496;method_6726(Lnet/minecraft/class_1657;)V", ordinal = 0))
    private void onInteract(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        if (!this.method_6727() && player == class_310.method_1551().field_1724 && player.method_21823()) {
            final HorseStatsModule horses = horseStatsHolder.getValue();

            horses.openHorseInventory((class_1496) (Object) this);
        }
    }
}
