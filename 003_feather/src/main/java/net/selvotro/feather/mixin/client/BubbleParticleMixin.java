/*
 * Changes bubble particles when the kC setting from bubbleHandle reports hw(). With bad set, it
 * adds lift before each move and a five-tick horizontal wobble at the end of tick. With bac set,
 * removal also spawns a particle and plays a sound. wobbleTicks and wobbleAngle carry the wobble
 * phase from one tick to the next.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.az;
import net.selvotro.feather.kC;
import net.selvotro.feather.la;
import net.minecraft.class_2398;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_655;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_655.class, priority = 1001)
public abstract class BubbleParticleMixin extends class_4003 {

    /**
     * Counts 0 to 4 within the current wobble cycle and wraps back to 0 once it reaches 5.
     */
    @Unique
    private int wobbleTicks = 0;

    @Unique
    private float wobbleAngle = 0.0f;

    @Unique
    private static final az<kC> bubbleHandle = la.fb(kC.class);

    protected BubbleParticleMixin(class_638 world, double x, double y, double z) {
        super(world, x, y, z);
    }

    @Inject(method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/particle/BubbleParticle;move(DDD)V"))
    public void tickBubbleMove(CallbackInfo info) {
        kC bubbleSettings = bubbleHandle.u();
        if (!bubbleSettings.hw()) {
            return;
        }

        kC.fb settings = (kC.fb) bubbleSettings.gr();

        if (settings.bad) {
            // This runs just before move, so the extra lift takes effect this tick; for example, a
            // field_17867 of 0.1 adds 0.025 - 0.015 = 0.01.
            this.field_3869 += (double)(0.025F - this.field_17867 * 0.15F);
        }
    }

    @Inject(method = "tick", at = @At(value = "RETURN"))
    public void tickBubbleWobble(CallbackInfo info) {
        kC bubbleSettings = bubbleHandle.u();
        if (!bubbleSettings.hw()) {
            return;
        }

        kC.fb settings = (kC.fb) bubbleSettings.gr();

        if (settings.bad) {
            // This runs at the end of tick, so the push is used by the next tick's move. At
            // counter 0 a new angle is drawn and nothing is added; at counter 4 the push is scaled
            // by 4/5 × 0.32 = 0.256.
            if (this.wobbleTicks >= 5) {
                this.wobbleTicks = 0;
            }
            if (this.wobbleTicks == 0) {
                this.wobbleAngle = (float)Math.random() * 360f;
            }

            this.field_3852 += (this.wobbleTicks / 5.0) * Math.cos(this.wobbleAngle) * 0.32;
            this.field_3850 += (this.wobbleTicks / 5.0) * Math.sin(this.wobbleAngle) * 0.32;

            wobbleTicks++;
        }
    }

    @Inject(method = "tick()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/particle/BubbleParticle;remove()V",
                    shift = At.Shift.AFTER))
    protected void onBubbleRemoved(CallbackInfo ci) {
        kC bubbleSettings = bubbleHandle.u();
        if (!bubbleSettings.hw()) {
            return;
        }

        kC.fb settings = (kC.fb) bubbleSettings.gr();
        if (!settings.bac) {
            return;
        }

        // This runs after remove(). It spawns class_2398.field_11241 at the particle's position
        // fields with its motion fields, then plays a sound with 0.1f and 1f as its float
        // arguments.
        field_3851.method_8406(class_2398.field_11241, field_3874, field_3854, field_3871, field_3852, field_3869, field_3850);
        field_3851.method_8486(field_3874, field_3854, field_3871, class_3417.field_15065, class_3419.field_15256, 0.1f, 1f, false);
    }

}
