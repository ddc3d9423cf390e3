/*
 * At the head of method_22979 on class_761, drains whatever remains on the given class_4587 and
 * logs the first occurrence for each instance through a FeatherAssert.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherAssert;
import net.selvotro.feather.Assertions;
import net.minecraft.class_4587;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pops any poses left on the level pose stack and reports the leak once.
 */
@Mixin(class_761.class)
public abstract class PoseStackLeakGuardMixin {

    @Unique
    private static final FeatherAssert logger = Assertions.forName("Mixin_LevelPoseStackGuard");

    @Unique
    private boolean leakReported;

    @Inject(method = "method_22979", at = @At("HEAD"))
    private void drainLeakedPoseStack(class_4587 poseStack, CallbackInfo ci) {
        // When method_67795 is already true, there is nothing to drain.
        if (poseStack.method_67795()) return;

        int leaked = 0;

        // Calls method_22909 until method_67795 reports true and counts each call for the report.
        while (!poseStack.method_67795()) {
            poseStack.method_22909();
            leaked++;
        }

        // leakReported belongs to the instance, so each instance logs only once but still drains
        // on every pass.
        if (!this.leakReported) {
            this.leakReported = true;

            logger.fail("Level pose stack had {} leaked pose(s) at the end of a level pass", leaked);
        }
    }
}
