/*
 * Runs the FrameExecutor's COMPOSITE_END phase when finalizeLevelRendering returns in whichever
 * Iris pipeline class is present. @Pseudo with four target names lets the mixin apply to any one
 * of those package layouts and be skipped when none is loaded. Remap is off because those names
 * are not game names.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.RenderPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Runs the COMPOSITE_END phase when an Iris pipeline finishes level rendering.
@Pseudo
@Mixin(
        targets = {
                "net.irisshaders.iris.pipeline.IrisRenderingPipeline",
                "net.coderbot.iris.pipeline.IrisRenderingPipeline",
                "net.irisshaders.iris.pipeline.newshader.NewWorldRenderingPipeline",
                "net.coderbot.iris.pipeline.newshader.NewWorldRenderingPipeline"
        },
        remap = false
)
public class IrisFinalizeRenderMixin {
    @Inject(method = "finalizeLevelRendering", at = @At("RETURN"), remap = false)
    void onFinalizeLevelRendering(CallbackInfo ci) {
        FrameExecutor executor = GuiceServices.getInstance(FrameExecutor.class);

        // The executor is looked up on each call; if none is bound, this frame's phase is skipped
        // rather than failing.
        if (executor == null) {
            return;
        }

        executor.executePhase(RenderPhase.COMPOSITE_END, null);
    }
}
