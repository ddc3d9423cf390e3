/*
 * Intercepts the target class's two chunk lookup methods so that levels with a registered shadow
 * context never load or generate real chunks. Each hook looks up a ShadowPlayerContext for the
 * level this instance holds. With no context, it returns without setting a value, and the original
 * lookup runs unchanged. With a context, the synchronous lookup answers with ShadowChunkLoader's
 * empty chunk or null. The future-returning lookup answers with an already completed future.
 */
package net.selvotro.feather.mixin.client;

import java.util.concurrent.CompletableFuture;

import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ShadowChunkLoader;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_9259;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * So shadow levels do not try to load chunks
 */
@Mixin(class_3215.class)
public abstract class ChunkLoadingMixin {

    /**
     * The level held by the target instance, used as the key into PlayerContextRegistry.
     */
    @Shadow
    @Final
    private class_3218 field_13945;

    @Inject(method = "method_12121", at = @At("HEAD"), cancellable = true)
    private void feather$getChunk(int chunkX, int chunkZ, class_2806 status, boolean loadOrGenerate, CallbackInfoReturnable<class_2791> callback) {
        ShadowPlayerContext context = PlayerContextRegistry.getForLevel(this.field_13945);
        // A null context means this level has no shadow context, so the original method runs.
        if (context == null) {
            return;
        }
        // When loading is not requested the result is null rather than a chunk; either way setting
        // a return value cancels the original method.
        callback.setReturnValue(loadOrGenerate ? ShadowChunkLoader.emptyChunk(context, chunkX, chunkZ, status) : null);
    }

    @Inject(method = "method_17299", at = @At("HEAD"), cancellable = true)
    private void feather$getChunkFuture(int chunkX, int chunkZ, class_2806 status, boolean loadOrGenerate, CallbackInfoReturnable<CompletableFuture<class_9259<class_2791>>> callback) {
        ShadowPlayerContext context = PlayerContextRegistry.getForLevel(this.field_13945);
        if (context == null) {
            return;
        }
        class_9259<class_2791> result;
        if (loadOrGenerate) {
            result = class_9259.method_57124(ShadowChunkLoader.emptyChunk(context, chunkX, chunkZ, status));
        } else {
            // Without loadOrGenerate the result is built from this message instead of a chunk.
            result = class_9259.method_57125("Shadow levels never load chunks");
        }
        // The future is complete before it is returned, so a caller waiting on it does not block.
        callback.setReturnValue(CompletableFuture.completedFuture(result));
    }

}
