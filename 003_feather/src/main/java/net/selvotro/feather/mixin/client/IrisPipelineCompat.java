/*
 * A Pseudo mixin that attaches to whichever of the four listed pipeline classes exist, so loading
 * does not fail when a target is absent. Remapping is off because these names belong to another
 * mod. After finalizeLevelRendering returns, it calls
 * MainTargetCopycat.WorldPassCopycat.renderDefault, so that work runs at the end of level
 * rendering.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.MainTargetCopycat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "net.irisshaders.iris.pipeline.IrisRenderingPipeline",
        "net.coderbot.iris.pipeline.IrisRenderingPipeline",
        "net.irisshaders.iris.pipeline.newshader.NewWorldRenderingPipeline",
        "net.coderbot.iris.pipeline.newshader.NewWorldRenderingPipeline",
}, remap = false)
public class IrisPipelineCompat {
    @Inject(method = "finalizeLevelRendering", at = @At("RETURN"), remap = false)
    void onFinalizeLevelRendering(CallbackInfo ci) {
        MainTargetCopycat.WorldPassCopycat.renderDefault();
    }
}
