/*
 * Hands a blit state carrying a render phase to the target's own method_70919 around each run of
 * method_71299 of class_11246. GUI_BEFORE_PRE_BLUR is passed at the start and GUI_BEFORE_POST_BLUR
 * at the end.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BlitStateImpl;
import net.selvotro.feather.RenderPhase;
import net.minecraft.class_11244;
import net.minecraft.class_11246;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11246.class)
public abstract class BlurPhaseMixin {

    @Shadow public abstract void method_70919(class_11244 state);

    @Inject(method = "method_71299", at = @At("HEAD"))
    private void addPreBlurPhase(CallbackInfo ci) {
        class_11244 blitState = new BlitStateImpl(RenderPhase.GUI_BEFORE_PRE_BLUR);
        this.method_70919(blitState);
    }

    /**
     * TAIL puts this before the method's last return only, so an early return elsewhere in
     * method_71299 would skip the post-blur phase.
     */
    @Inject(method = "method_71299", at = @At("TAIL"))
    private void addPostBlurPhase(CallbackInfo ci) {
        class_11244 blitState = new BlitStateImpl(RenderPhase.GUI_BEFORE_POST_BLUR);
        this.method_70919(blitState);
    }
}
