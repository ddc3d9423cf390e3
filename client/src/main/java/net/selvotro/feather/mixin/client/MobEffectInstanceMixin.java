/*
 * Records the value of field_5895 at the end of each class_1293 construction and exposes it
 * through EffectDurationAccess. Both the full constructor and the copy constructor take part. Only
 * captureOriginalDuration writes originalDuration, so the value keeps its construction-time value
 * even if field_5895 changes later.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EffectDurationAccess;
import net.minecraft.class_1293;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1293.class)
public abstract class MobEffectInstanceMixin implements EffectDurationAccess {

    @Shadow private int field_5895;

    @Unique
    private int originalDuration;


    @Inject(method = "<init>(Lnet/minecraft/class_6880;IIZZZLnet/minecraft/class_1293;)V", at = @At("TAIL"))
    private void onConstruct(CallbackInfo ci) {
        this.captureOriginalDuration();
    }

    /**
     * A copy records its own field_5895 as it stands after copying, not the source's
     * originalDuration.
     */
    @Inject(method = "<init>(Lnet/minecraft/class_1293;)V", at = @At("TAIL"))
    private void onCopyConstruct(CallbackInfo ci) {
        this.captureOriginalDuration();
    }

    @Override
    public int feather$getOriginalDuration() {
        return this.originalDuration;
    }


    @Unique
    private void captureOriginalDuration() {
        this.originalDuration = this.field_5895;
    }

}
