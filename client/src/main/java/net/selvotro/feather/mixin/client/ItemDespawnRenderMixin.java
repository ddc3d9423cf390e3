/*
 * Makes items blink near the end of their configured lifetime by cancelling their render on
 * alternating tick windows. For render states whose entity is a class_1542, it takes the ticks
 * left from itemLifetimeSeconds and the entity's method_6985 age. Once that falls inside the flash
 * window, it picks a flash period and hides the item for the first half of each period, timed by
 * the shared TaskScheduler tick count.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.ItemDespawnModule;
import net.selvotro.feather.TaskScheduler;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_10039;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1542;
import net.minecraft.class_4587;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_916.class)
public class ItemDespawnRenderMixin {

    @Unique
    private static final ValueHolder<ItemDespawnModule> itemDespawnHolder = ModuleRegistry2.lazy(ItemDespawnModule.class);

    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"), cancellable = true)
    public void onItemRender(class_10039 itemEntityRenderState, class_4587 poseStack, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {
        var lol = (EntityAccess) itemEntityRenderState;
        var entity = lol.feather$getEntity();

        if (!(entity instanceof class_1542)) {
            return;
        }

        var itemDespawn = itemDespawnHolder.getValue();
        var config = itemDespawn.getConfig();

        if (!itemDespawn.isEnabled3()) {
            return;
        }

        var age = ((class_1542) entity).method_6985();
        // Seconds are converted at 20 ticks each and the result is floored at 0; lifetime 300 s
        // and age 5900 give 6000 - 5900 = 100 ticks left.
        var ageLeft = Math.max(config.itemLifetimeSeconds * 20 - age, 0);

        // An age equal to UNSET_VALUE leaves the item rendering normally.
        if (age == ItemDespawnModule.UNSET_VALUE) {
            return;
        }

        // Flash window in ticks; an item with more ticks left than this is never hidden.
        double targetTicks = config.flashLifetimeMaxSeconds * 20;
        if (ageLeft > targetTicks) {
            return;
        }

        var rate = config.flashRateTicks;
        if (config.dynamicFlashRate) {
            // The period shrinks in proportion to the time left: rate 10, window 200 and 100 ticks
            // left give ceil(10 * 0.5) = 5, with minDynamicFlashTicks as the lower bound.
            rate = (int) Math.ceil(rate * (ageLeft / targetTicks));

            if (config.minDynamicFlashTicks > rate) {
                rate = config.minDynamicFlashTicks;
            }
        }

        if (rate < 1) {
            // A rate of at least 1 keeps the modulo below from dividing by zero.
            rate = 1;
        }

        final long currentTick = TaskScheduler.getTickCount();
        
        // The period is 2 * rate ticks, hidden for the first rate ticks; with rate 5, ticks 0 to 4
        // of every 10 are hidden, so items with equal rates blink in step.
        if (currentTick % (2 * rate) < rate) {
            ci.cancel();
        }
    }
}
