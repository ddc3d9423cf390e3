/*
 * Makes dropped items blink before they despawn by cancelling the item renderer's submit at its
 * head during alternating time windows. The entity comes from the render state through
 * EntityHolder, and only item entities are affected. Ticks left equal itemLifetime times 20 minus
 * the item's age. Once that reaches the flash threshold, the item is hidden for flashTime ticks
 * and then drawn for flashTime ticks, timed by the scheduler's tick counter. With dynamic flashing
 * on, the period shrinks as despawn nears, but never below a configured minimum.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityHolder;
import net.selvotro.feather.ItemDespawnModule;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.TaskScheduler;
import net.selvotro.feather.ComponentRegistry2;
import net.minecraft.class_10039;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_4587;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_916.class)
public class ItemEntityRendererMixin {
    @Inject(
        method = "submit(Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    public void cancelItemBlink(class_10039 renderState, class_4587 poseStack, class_11659 submitNodeCollector, class_12075 cameraRenderState, CallbackInfo ci) {
        class_1297 entity = ((EntityHolder)renderState).feather$getEntity();
        if (!(entity instanceof class_1542 itemEntity)) return;

        ItemDespawnModule module = itemSettings.provide();
        ItemDespawnModule.ItemDespawnSettings settings = module.getSettings();
        if (!module.isEnabled()) return;
        int age = itemEntity.method_6985();
        // Example: itemLifetime 300 and age 5900 give 6000 − 5900 = 100 ticks left. The value is
        // floored at 0.
        int lifetime = Math.max(settings.itemLifetime * 20 - age, 0);
        if (age == ItemDespawnModule.lastDespawnTick) return;

        double threshold = settings.flashLifetimeMax * 20;
        if (lifetime > threshold) return;

        int flashTime = settings.flashRate;
        if (settings.dynamicFlash) {
            // Example: flashRate 10, threshold 200 and 100 ticks left give ceil(10 × 0.5) = 5.
            // This is then raised to minDynamicFlashTicks if that is larger.
            double percentage = lifetime / threshold;
            flashTime = (int) Math.ceil(flashTime * percentage);
            flashTime = Math.max(settings.minDynamicFlashTicks, flashTime);
        }
        // A floor of 1 keeps the modulus below from being zero.
        if (flashTime < 1) flashTime = 1;

        // Example: flashTime 5 gives a 10-tick cycle. Ticks 0–4 of each cycle skip the draw and
        // ticks 5–9 draw.
        long wave = TaskScheduler.getTicks() % (flashTime * 2L);
        if (wave < flashTime) ci.cancel();
    }

    @Unique
    private static final Provider2<ItemDespawnModule> itemSettings = ComponentRegistry2.lazyProvider(ItemDespawnModule.class);
}
