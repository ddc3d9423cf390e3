/*
 * Checks each getVertexFormat result and replaces it only when resolveRevertedFormat returns a
 * format. A replacement requires Iris to be present, a non-null format that the bridge recognizes
 * as Iris-derived, and IrisRenderState reporting no level rendering.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.IrisCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces Iris-derived vertex formats returned by render pipelines with
 * their vanilla counterparts while level rendering is not in progress.
 */
@ModuleId(id = "iris==1")
@Mixin(value = RenderPipeline.class, remap = false, priority = 1500)
public class RenderPipelineVertexFormatMixin {

    @Inject(method = "getVertexFormat", at = @At("RETURN"), cancellable = true)
    private void revertVertexFormat(
        CallbackInfoReturnable<VertexFormat> cir
    ) {
        // Runs at RETURN, so the pipeline's own result is inspected first.
        VertexFormat reverted = resolveRevertedFormat(cir.getReturnValue());

        // Null means the original format is kept, so the override happens only when a replacement
        // exists.
        if (reverted != null) {
            cir.setReturnValue(reverted);
        }
    }

    @Unique
    private VertexFormat resolveRevertedFormat(VertexFormat vertexFormat) {
        // Iris presence is checked before any other IrisCompat bridge is touched, and a null
        // format is never passed on.
        if (!IrisCompat.isIrisPresent() || vertexFormat == null) {
            return null;
        }

        // Not an Iris-derived format: nothing to revert.
        if (!IrisCompat.IrisVertexFormatBridge.isIrisFormat(vertexFormat)) {
            return null;
        }

        if (!IrisCompat.IrisRenderState.isRenderingLevel()) {
            return IrisCompat.IrisVertexFormatBridge.toVanillaFormat(vertexFormat);
        }

        // During level rendering the Iris format stays in place.
        return null;
    }
}
