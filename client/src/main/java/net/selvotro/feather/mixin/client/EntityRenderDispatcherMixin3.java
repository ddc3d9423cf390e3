/*
 * Works as two hooks inside method_72976. The first saves the current pose entry just before the
 * renderer call. The second pops that entry and compares it when method_22909 is called on the
 * pose stack. The saved entries form a small stack indexed by poseStackDepth, so nested calls each
 * match their own snapshot. Repair of a mismatch is left to FrameExecutor.unwindPoseStack.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReceiver;
import com.llamalad7.mixinextras.sugar.Local;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.FeatherAssert;
import net.selvotro.feather.FrameExecutor;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Checks that each entity render leaves the pose stack as deep as it found it and reports
 * the first unbalanced render.
 */
@ProfileDisable
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin3 {

    @Unique
    private static final FeatherAssert poseStackGuard = Assertions.forName("Mixin_EntityPoseStackGuard");

    /**
     * Holds up to eight entries. Deeper nesting is still counted in poseStackDepth but gets no
     * snapshot, so those levels skip the comparison.
     */
    @Unique
    private final class_4587.class_4665[] poseStackSnapshots = new class_4587.class_4665[8];

    @Unique
    private int poseStackDepth;

    /**
     * Set once and never cleared in this class, so at most one failure is reported per dispatcher
     * instance.
     */
    @Unique
    private boolean reportedUnbalanced;

    /**
     * Records the pose entry in effect when the entity renderer is called, up to the
     * snapshot array's length.
     */
    @ModifyArg(
            method = "method_72976(Lnet/minecraft/class_10017;Lnet/minecraft/class_12075;DDDLnet/minecraft/class_4587;Lnet/minecraft/class_11659;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_897;method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V"),
            index = 1
    )
    private class_4587 recordPoseStack(final class_4587 poseStack) {
        if (poseStackDepth < poseStackSnapshots.length) {
            poseStackSnapshots[poseStackDepth] = poseStack.method_23760();
        }

        // The depth grows even past the array's length so that pushes and pops stay paired.
        poseStackDepth++;
        return poseStack;
    }

    @ModifyReceiver(
            method = "method_72976(Lnet/minecraft/class_10017;Lnet/minecraft/class_12075;DDDLnet/minecraft/class_4587;Lnet/minecraft/class_11659;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22909()V")
    )
    private class_4587 checkPoseStack(class_4587 poseStack, @Local(argsOnly = true) final class_10017 state) {
        // A pop with no matching push is ignored, which keeps the depth from going negative.
        if (poseStackDepth == 0) {
            return poseStack;
        }

        poseStackDepth--;
        if (poseStackDepth >= poseStackSnapshots.length) {
            return poseStack;
        }

        final class_4587.class_4665 entryPose = poseStackSnapshots[poseStackDepth];
        // Clearing the slot means a stale entry is never compared against a later render at the
        // same depth.
        poseStackSnapshots[poseStackDepth] = null;
        if (entryPose != null && poseStack.method_23760() != entryPose) {
            // Entries are compared by identity, and a failure is reported only when
            // unwindPoseStack returns true. The message names the render state's class and, if
            // EntityAccess holds an entity, that entity's method_5864 value.
            if (FrameExecutor.unwindPoseStack(poseStack, entryPose) && !reportedUnbalanced) {
                reportedUnbalanced = true;
                final class_1297 entity = ((EntityAccess) state).feather$getEntity();
                poseStackGuard.fail(
                        "Entity render left the level pose stack unbalanced: {} ({})",
                        ((Object) state).getClass().getName(),
                        entity == null ? "no entity" : entity.method_5864().toString()
                );
            }
        }

        return poseStack;
    }
}
