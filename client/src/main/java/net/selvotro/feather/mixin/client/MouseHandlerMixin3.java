package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.selvotro.feather.GlfwThread;
import net.selvotro.feather.Win32Input;
import net.minecraft.class_312;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_312.class)
public class MouseHandlerMixin3 {

    /**
     * While the GLFW thread is running, the focus check additionally requires
     * {@link Win32Input#enabledFlag}.
     */
    @ModifyExpressionValue(
        method = "method_55793",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_312;method_1613()Z")
    )
    private boolean modifyHasFocus(boolean original) {
        // While the GLFW thread is stopped, the vanilla value passes through untouched.
        if (!GlfwThread.isRunning()) return original;
        return original && Win32Input.enabledFlag;
    }

    /**
     * While the GLFW thread is running, a pending one-shot flag forces the
     * next mouse move to be ignored and is then cleared.
     */
    @ModifyExpressionValue(
        method = "method_1600",
        at = @At(value = "FIELD", target = "Lnet/minecraft/class_312;field_1784:Z", opcode = Opcodes.GETFIELD)
    )
    private boolean modifyIgnoreFlagged(boolean original) {
        if (!GlfwThread.isRunning()) {
            return original;
        }

        // The flag is cleared on every read while the thread runs, even when original is already
        // true. A pending flag therefore suppresses at most one move.
        boolean ignore = original || Win32Input.auxiliaryFlag;
        Win32Input.auxiliaryFlag = false;

        return ignore;
    }
}
