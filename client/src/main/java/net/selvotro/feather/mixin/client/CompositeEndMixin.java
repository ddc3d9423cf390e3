package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.RenderPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to call {@link FrameExecutor#executePhase} on {@link RenderPhase#COMPOSITE_END}
 * once the Iris pipeline has finished level rendering.
 *
 * <p>NOTE: the target for this mixin (the Iris pipeline class) may be packaged differently,
 * or may not exist at all, hence {@link Pseudo}.
 */
@ModuleId(id = "iris==1")
@Pseudo
@Mixin(
        remap = false,
        targets = {
                "net/irisshaders/iris/pipeline/IrisRenderingPipeline",
                "net/coderbot/iris/pipeline/IrisRenderingPipeline",
                "net/irisshaders/iris/pipeline/newshader/NewWorldRenderingPipeline",
                "net/coderbot/iris/pipeline/newshader/NewWorldRenderingPipeline"
        }
)
public abstract class CompositeEndMixin {
    // remap = false because the target belongs to another mod and its names are never remapped. At
    // RETURN the phase runs after the pipeline's own finalize work.
    @Inject(method = "finalizeLevelRendering", at = @At("RETURN"), remap = false)
    void onCompositeEnd(CallbackInfo ci) {
        // The executor may not be available yet; skipping the phase is preferred over throwing
        // inside the shader pipeline.
        FrameExecutor executor = GuiceServices.getInstance(FrameExecutor.class);
        if (executor == null) {
            return;
        }

        // This phase is always given a null matrix stack, so handlers registered for it must not
        // rely on one.
        executor.executePhase(RenderPhase.COMPOSITE_END, null);
    }
}
