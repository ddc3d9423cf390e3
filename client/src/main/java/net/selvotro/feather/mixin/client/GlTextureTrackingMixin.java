/*
 * While WishFlags.isDebug() is true, this queues a "Texture #<id>" message with
 * GraphicsDebugBridge for every texture name made by any of GL11C's three glGenTextures overloads.
 * Names are read only after the call returns.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.WishFlags;
import net.selvotro.feather.GraphicsDebugBridge;

import org.lwjgl.opengl.GL11C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GL11C.class, remap = false)
public class GlTextureTrackingMixin {

    @Inject(
            method = "glGenTextures()I",
            at=@At("RETURN")
    )
    private static void logGeneratedTexture(CallbackInfoReturnable<Integer> cir) {
        // The flag is checked on every call, so turning debug on or off only affects textures
        // generated afterwards.
        if (!WishFlags.isDebug()) return;

        int id = cir.getReturnValue();
        // For example, id 7 produces "Texture #7". Every call in this file passes -1 as the last
        // argument.
        GraphicsDebugBridge.queueMessage(id, "Texture #" + id, -1);
    }

    @Inject(
            method = "glGenTextures([I)V",
            at = @At("RETURN")
    )
    private static void logGeneratedTextureArray(int[] textures, CallbackInfo ci) {
        if (!WishFlags.isDebug()) return;

        // At RETURN, GL has already written the generated names into the array.
        for (int id : textures) {
            GraphicsDebugBridge.queueMessage(id, "Texture #" + id, -1);
        }
    }

    @Inject(
            method = "glGenTextures(Ljava/nio/IntBuffer;)V",
            at = @At("RETURN")
    )
    private static void logGeneratedTextureBuffer(IntBuffer buffer, CallbackInfo ci) {
        if (!WishFlags.isDebug()) return;

        // Reads absolute indices position to limit-1, so the buffer's position is left unchanged.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            int id = buffer.get(i);
            GraphicsDebugBridge.queueMessage(id, "Texture #" + id, -1);
        }
    }
}
