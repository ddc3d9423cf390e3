/*
 * In debug mode, mirrors OpenGL object labels into DebugTracker. After either glObjectLabel
 * overload returns, the label is turned into a String and recorded for textures and framebuffers,
 * keyed by the object name. Other identifiers are ignored. Outside debug mode, both hooks return
 * before reading the label.
 */
package net.selvotro.feather.mixin.client;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.selvotro.feather.FeatherFlags;

import org.lwjgl.opengl.KHRDebug;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KHRDebug.class, remap = false)
public class DebugLabelMixin {
    @Inject(method = "glObjectLabel(IILjava/nio/ByteBuffer;)V", at = @At("RETURN"))
    private static void onObjectLabelBuffer(int identifier, int name, ByteBuffer label, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) return;
        forwardObjectLabel(identifier, name, label, label.remaining());
    }

    @Inject(method = "glObjectLabel(IILjava/lang/CharSequence;)V", at = @At("RETURN"))
    private static void onObjectLabelSequence(int identifier, int name, CharSequence label, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) return;
        dispatchObjectLabel(identifier, name, label != null ? label.toString() : null);
    }

    @Unique
    private static void forwardObjectLabel(int identifier, int name, ByteBuffer label, int length) {
        if (label == null) {
            dispatchObjectLabel(identifier, name, null);
            return;
        }
        // A negative length falls back to the remaining byte count. With position 4 and limit 10,
        // six bytes are copied; the position is then restored to 4, so the caller's buffer
        // position is unchanged.
        byte[] data = new byte[length >= 0 ? length : label.remaining()];
        int position = label.position();
        label.get(data);
        label.position(position);
        dispatchObjectLabel(identifier, name, new String(data, StandardCharsets.UTF_8));
    }

    private static void dispatchObjectLabel(int identifier, int name, String label) {
        // Null and empty labels stop here, so DebugTracker is not called for them.
        if (label == null || label.isEmpty()) {
            return;
        }
        switch (identifier) {
            case 5890 -> // GL_TEXTURE
                    net.selvotro.feather.DebugTracker.getInstance().setTextureLabel(name, label);
            case 36160 -> // GL_FRAMEBUFFER
                    net.selvotro.feather.DebugTracker.getInstance().setFramebufferLabel(name, label);
            default -> {
            }
        }
    }
}
