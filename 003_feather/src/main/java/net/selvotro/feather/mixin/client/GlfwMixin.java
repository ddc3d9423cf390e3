/*
 * Hooks GLFW at two points: the head of glfwInit and the native call inside glfwWindowHint. Before
 * initialization, at most one graphics debugger is attached, tried in the order Nsight, RenderDoc,
 * Apitrace. A later one is skipped once an earlier one reports itself injected or initialized.
 * Every window hint is logged. In debug mode the context version hints are rewritten and a debug
 * context is switched on. The static debugContextEnabled flag is shared across hint calls, so the
 * order in which hints arrive decides which no-error hints get through.
 */
package net.selvotro.feather.mixin.client;

import static org.lwjgl.glfw.GLFW.GLFW_CONTEXT_NO_ERROR;
import static org.lwjgl.glfw.GLFW.GLFW_CONTEXT_VERSION_MAJOR;
import static org.lwjgl.glfw.GLFW.GLFW_CONTEXT_VERSION_MINOR;
import static org.lwjgl.glfw.GLFW.GLFW_OPENGL_DEBUG_CONTEXT;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.DesktopHelper;
import net.selvotro.feather.Apitrace;
import net.selvotro.feather.Feather;
import net.selvotro.feather.FeatherLog;
import net.selvotro.feather.GlEnumNames;
import net.selvotro.feather.NgfxInjector;
import net.selvotro.feather.RenderDocManager;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into GLFW to change some creation params
 */
@Mixin(value = GLFW.class, remap = false)
public class GlfwMixin {
    /**
     * Attach graphics debuggers before GLFW is initialized
     */
    @Inject(method = "glfwInit", at = @At("HEAD"))
    private static void attachGraphicsDebuggers(CallbackInfoReturnable<Boolean> cir) {
        if (Feather.isNsightEnabled()) {
            NgfxInjector.inject();
        }
        if (Feather.isRenderDocEnabled()) {
            if (NgfxInjector.isInjected()) {
                FeatherLog.logger.info("RenderDoc", "Nsight is enabled, RenderDoc won't be attached.");
                // This return also skips the Apitrace block, which would not attach anyway because
                // Nsight is injected.
                return;
            }
            RenderDocManager.init();
        }
        if (Feather.isApiTraceEnabled()) {
            // Example: RenderDoc enabled and initialized, with Apitrace also enabled, only logs
            // this message and leaves Apitrace off.
            if (NgfxInjector.isInjected() || RenderDocManager.isInitialized()) {
                FeatherLog.logger.info("Apitrace", "Nsight or RenderDoc is enabled, Apitrace won't be attached.");
            } else {
                Apitrace.injectApitrace();
            }
        }
    }

    /**
     * Set by the first hint that enables a debug context and never cleared in this class, so it
     * also affects every later hint call.
     */
    @Unique
    private static boolean debugContextEnabled = false;

    /**
     * Wraps the native window hint call to enable an OpenGL debug context and, in debug mode,
     * override the requested OpenGL version.
     */
    @WrapOperation(method = "glfwWindowHint", at = @At(value = "INVOKE", target = "Lorg/lwjgl/system/JNI;invokeV(IIJ)V"))
    private static void fixWindowHints(int hint, int value, long __functionAddress, Operation<Void> original) {
        // Every hint is logged, including the ones dropped on the next line.
        FeatherLog.logger.info("MixinGLFW", "glfwWindowHint(" + GlEnumNames.glfwEnumName(hint) + ", " + value + ")");

        // Once the debug context is on, any later no-error hint from the caller is dropped, so the
        // false value forced below is not overwritten.
        if (hint == GLFW_CONTEXT_NO_ERROR && debugContextEnabled) return;

        // Only an explicit debug-context hint with value 1 counts here; the minor-version branch
        // below can also turn this on.
        boolean isOpenGlDebugCtx = hint == GLFW_OPENGL_DEBUG_CONTEXT && value == 1;

        // In debug mode, request OpenGL 4.6 (4.1 on macOS)
        if (hint == GLFW_CONTEXT_VERSION_MAJOR) {
            if (Feather.isDebugEnabled()) value = 4;
        } else if (hint == GLFW_CONTEXT_VERSION_MINOR) {
            if (Feather.isDebugEnabled()) {
                if (DesktopHelper.isMacOs()) {
                    value = 1;
                    FeatherLog.logger.info("MixinGLFW", "OpenGL was set to 4.1 for development mode.");
                } else {
                    value = 6;
                    FeatherLog.logger.info("MixinGLFW", "OpenGL was set to 4.6 for development mode.");
                }
            }
            // Any minor-version hint in debug mode enables the debug context, even if the caller
            // never asks for GLFW_OPENGL_DEBUG_CONTEXT. Outside debug mode this stays false.
            isOpenGlDebugCtx = Feather.isDebugEnabled();
        }

        // Example in debug mode: a minor hint of 2 becomes 6, the flag is set, the hint is
        // forwarded, and then no-error is forced to 0 through the original call directly, so the
        // drop rule above does not catch it.
        if (!debugContextEnabled && isOpenGlDebugCtx) {
            debugContextEnabled = true;

            original.call(hint, value, __functionAddress);

            // Force GL_CONTEXT_NO_ERROR to FALSE
            original.call(GLFW_CONTEXT_NO_ERROR, 0, __functionAddress);
            FeatherLog.logger.info("MixinGLFW", "OpenGL debug context activated.");
        } else {
            original.call(hint, value, __functionAddress);
        }
    }
}
