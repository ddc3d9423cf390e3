/*
 * Hooks LWJGL's GLFW bindings: DebugTracker is initialised when glfwInit starts, and every window
 * hint is logged and may be altered before it reaches the native call. In debug mode, the
 * requested OpenGL version is raised to 4.1 on macOS or 4.6 elsewhere. The first hint that asks
 * for a debug context also sends GLFW_CONTEXT_NO_ERROR as false. The static flag set at that point
 * makes later no-error hints be dropped.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.Platform2;
import net.selvotro.feather.DevLog;
import net.selvotro.feather.DebugTracker;
import net.selvotro.feather.FeatherFlags;
import net.selvotro.feather.GlEnumNames;

import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false because GLFW is a library class with no Minecraft mappings to apply.
 */
@Mixin(value = GLFW.class, remap = false)
public class GlfwWindowHintMixin {

    private static final Logger logger = DevLog.getLogger("MixinGLFW");

    @Unique
    private static boolean debugContextActivated = false;

    @Inject(
            method = "glfwInit",
            at = @At("HEAD")
    )
    private static void onGlfwInit(CallbackInfoReturnable<Boolean> cir) {
        DebugTracker.getInstance().init();
    }

    /**
     * Wraps the JNI.invokeV call inside glfwWindowHint, so target and hint are the values about to
     * be sent. The third argument is forwarded as is.
     */
    @WrapOperation(
            method = "glfwWindowHint",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/lwjgl/system/JNI;invokeV(IIJ)V"
            )
    )
    private static void wrapWindowHint(int target, int hint, long _unused, Operation<Void> original) {
        logger.info("glfwWindowHint(" + GlEnumNames.glfwNameOf(target) + ", " + hint + ")");

        if (target == GLFW.GLFW_CONTEXT_NO_ERROR && debugContextActivated) {
            // ignore later no-error hints once the debug context is on
            return;
        }

        // Only a minor-version hint can turn on debug through debug mode; a major-version hint is
        // just set to 4. For example, in debug mode off macOS, (MINOR, 2) is sent as (MINOR, 6),
        // followed by (NO_ERROR, FALSE).
        boolean isDebug = target == GLFW.GLFW_OPENGL_DEBUG_CONTEXT && hint == GLFW.GLFW_TRUE;

        if (target == GLFW.GLFW_CONTEXT_VERSION_MAJOR) {
            if (FeatherFlags.isDebugMode()) {
                hint = 4;
            }
        } else if (target == GLFW.GLFW_CONTEXT_VERSION_MINOR) {
            if (FeatherFlags.isDebugMode()) {
                if (Platform2.isMacOS()) {
                    hint = 1;
                    logger.info("OpenGL was set to 4.1 for development mode.");
                } else {
                    hint = 6;
                    logger.info("OpenGL was set to 4.6 for development mode.");
                }
            }
            isDebug |= FeatherFlags.isDebugMode();
        }

        if (!debugContextActivated && isDebug) {
            debugContextActivated = true;

            // The requested hint goes first, then the no-error context is turned off. The flag set
            // above makes this pair go out at most once.
            original.call(target, hint, _unused);

            // disable the no-error context so debug output is available
            original.call(GLFW.GLFW_CONTEXT_NO_ERROR, GLFW.GLFW_FALSE, _unused);
            logger.info("OpenGL debug context activated.");
        } else {
            original.call(target, hint, _unused);
        }
    }
}
