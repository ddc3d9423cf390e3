/*
 * Hooks the end of level rendering in whichever of several Iris pipeline classes is present, so
 * that after the shader pipeline finalizes a frame, MainTargetCopycat's world pass draws its
 * default output.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.MainTargetCopycat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo lets Mixin accept targets named only as strings, so pipeline classes missing at runtime
 * don't stop loading.
 */
@Pseudo
@Mixin(targets = {
        "net.irisshaders.iris.pipeline.IrisRenderingPipeline",
        "net.coderbot.iris.pipeline.IrisRenderingPipeline",
        "net.irisshaders.iris.pipeline.newshader.NewWorldRenderingPipeline",
        "net.coderbot.iris.pipeline.newshader.NewWorldRenderingPipeline",
}, remap = false)
public class IrisRenderingPipelineMixin {
    // Runs once finalizeLevelRendering returns, then renders worldPass's default output.
    @Inject(
            method = {"finalizeLevelRendering"},
            at = @At("RETURN"),
            remap = false
    )
    void onFinalizeLevelRendering(CallbackInfo ci) {
        MainTargetCopycat.WorldPassCopycat.renderDefault();
    }
}
