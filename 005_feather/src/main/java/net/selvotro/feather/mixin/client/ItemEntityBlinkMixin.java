/*
 * At the head of each item-entity render, decides whether to skip drawing so that items near the
 * end of their configured time blink. It reads the ticks left from ItemBlinkModule settings and
 * cancels the render on alternating stretches of TickClock ticks.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ItemBlinkModule;
import net.selvotro.feather.RenderContextAccessor;
import net.selvotro.feather.LazyInstance;
import net.selvotro.feather.TickClock;
import net.minecraft.class_10039;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_916.class)
public class ItemEntityBlinkMixin {

    @Unique
    private static final LazyInstance<ItemBlinkModule> blinkService = LazyInstance.of(ItemBlinkModule.class);

    @Inject(
            method = {"render(Lnet/minecraft/client/renderer/entity/state/ItemEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"},
            at = {@At("HEAD")},
            cancellable = true
    )
    public void renderBlinkingItem(class_10039 renderState, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo info) {
        class_1297 entity = ((RenderContextAccessor) renderState).feather$getEntity();
        if (!(entity instanceof class_1542)) {
            return;
        }
        
        ItemBlinkModule blinkModule = blinkService.get();
        ItemBlinkModule.BlinkSettings settings = blinkModule.getSettings();

        if (!blinkModule.isEnabled()) {
            return;
        }

        final int age = ((class_1542) entity).method_6985();
        // Ticks left: durationSeconds times 20 minus age, never below 0; durationSeconds 300 and
        // age 5900 give 100.
        final int fadeTime = Math.max(settings.durationSeconds * 20 - age, 0);

        // Items whose age equals EXEMPT_AGE never blink.
        if (age == ItemBlinkModule.EXEMPT_AGE) return;

        final double fadeSeconds = settings.fadeSeconds * 20;
        // Only the last fadeSeconds * 20 ticks blink; fadeSeconds 10 gives 200, so 100 ticks left
        // qualifies.
        if (fadeTime > fadeSeconds) {
            return;
        }

        int blinkInterval = settings.blinkInterval;

        if (settings.scaleWithFade) {
            // Shrinks the interval in proportion to the time left: interval 10 with 100 of 200
            // ticks left gives ceil(5.0) = 5. With no time left it reaches 0, which the floors
            // below raise.
            blinkInterval = (int) Math.ceil((double) blinkInterval * ((double) fadeTime / fadeSeconds));

            if (settings.minBlinkInterval > blinkInterval) {
                blinkInterval = settings.minBlinkInterval;
            }
        }

        if (blinkInterval < 1) {
            blinkInterval = 1;
        }

        // skip rendering every other interval so the item blinks
        if (TickClock.currentTick() % (2L * blinkInterval) < blinkInterval) {
            // With interval 5 the cycle is 10 ticks: ticks 0 to 4 of each cycle are hidden and
            // ticks 5 to 9 are drawn.
            info.cancel();
        }
    }
}
