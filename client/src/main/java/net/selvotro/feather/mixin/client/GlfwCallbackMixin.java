/*
 * Routes the GLFW callback setters listed here through holder objects, so the holders see each new
 * callback and choose which previous callback the caller gets back. Each callback type has two
 * injections: one at the start of the Java setter stores the callback object in the holder, and
 * one at the return of the native `nglfw` setter passes the raw address to the holder and may
 * replace the returned previous address. LWJGL's Java setter converts the object to an address and
 * calls the native setter, so an ordinary call runs both hooks in that order on the same holder. A
 * direct native call runs only the second hook. Every hook does nothing while its holder's guard
 * flag is set, and only the native hooks compare against the shared callback addresses in
 * `GlfwCallbacks`.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.CharCallbackHook;
import net.selvotro.feather.CharModsCallbackHolder;
import net.selvotro.feather.CursorEnterHandler;
import net.selvotro.feather.CursorPosHook;
import net.selvotro.feather.GlfwErrorHandler;
import net.selvotro.feather.GlfwCallbacks;
import net.selvotro.feather.FramebufferSizeCallbackHandler;
import net.selvotro.feather.KeyCallbackHandler;
import net.selvotro.feather.MonitorCallbackHolder;
import net.selvotro.feather.MouseButtonCallbackHandler;
import net.selvotro.feather.ScrollCallbackHolder;
import net.selvotro.feather.WindowCloseHook;
import net.selvotro.feather.WindowContentScaleCallback;
import net.selvotro.feather.WindowDropCallbacks;
import net.selvotro.feather.WindowFocusCallback;
import net.selvotro.feather.IconifyCallback;
import net.selvotro.feather.WindowMaximizeCallbackHandler;
import net.selvotro.feather.WindowPosCallbackHolder;
import net.selvotro.feather.WindowRefreshHook;
import net.selvotro.feather.WindowSizeCallback;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharCallbackI;
import org.lwjgl.glfw.GLFWCharModsCallbackI;
import org.lwjgl.glfw.GLFWCursorEnterCallbackI;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWDropCallbackI;
import org.lwjgl.glfw.GLFWErrorCallbackI;
import org.lwjgl.glfw.GLFWFramebufferSizeCallbackI;
import org.lwjgl.glfw.GLFWKeyCallbackI;
import org.lwjgl.glfw.GLFWMonitorCallbackI;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;
import org.lwjgl.glfw.GLFWScrollCallbackI;
import org.lwjgl.glfw.GLFWWindowCloseCallbackI;
import org.lwjgl.glfw.GLFWWindowContentScaleCallbackI;
import org.lwjgl.glfw.GLFWWindowFocusCallbackI;
import org.lwjgl.glfw.GLFWWindowIconifyCallbackI;
import org.lwjgl.glfw.GLFWWindowMaximizeCallbackI;
import org.lwjgl.glfw.GLFWWindowPosCallbackI;
import org.lwjgl.glfw.GLFWWindowRefreshCallbackI;
import org.lwjgl.glfw.GLFWWindowSizeCallbackI;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Which GLFW setters are intercepted depends on this module condition, so none of the hooks below
 * may assume they are active.
 */
@ModuleId(id = "ixeris==0 && mac==0 && stablefps==0")
@Mixin(value = GLFW.class, remap = false)
public class GlfwCallbackMixin {

    /**
     * Runs before the Java setter so the holder records the Java-side callback first. The native
     * setter then stores the address.
     */
    @Inject(method = "glfwSetCharCallback", at = @At("HEAD"))
    private static void feather$setCharCallback(long window, GLFWCharCallbackI cb, CallbackInfoReturnable<GLFWCharCallbackI> cir) {
        // There is one holder per window handle. Lookups with the same handle must give the same
        // holder, or the state recorded here is lost.
        CharCallbackHook s = CharCallbackHook.get(window);
        // While the holder is installing its own callback, the call passes through untouched.
        // Otherwise the holder would record itself as the user callback.
        if (s.updating) {
            // Returning from this handler only ends the handler. The injection is not cancellable,
            // so the GLFW setter still runs in full.
            return;
        }
        // Only the Java-side reference is stored here. Setting the native address is left to the
        // native setter hook below.
        s.setCallbackNoNative(cb);
    }

    /**
     * Runs after the native setter returns. Changing the return value decides which previous
     * callback the caller receives.
     */
    @Inject(method = "nglfwSetCharCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetCharCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must use the same accessor, called with the same window, as the Java-side hook. The
        // accessor call is the only link between the two halves of one setter call.
        CharCallbackHook s = CharCallbackHook.get(window);
        // A RETURN injection runs after the native setter has already been called with cb.
        // Skipping here therefore leaves GLFW's own previous address as the result.
        if (s.updating) {
            return;
        }
        // The shared callback's own address is let through unchanged. Any other address, including
        // zero, goes to the holder.
        if (cb != GlfwCallbacks.charCallback.address()) {
            // The caller gets the holder's result as the previous callback, not whatever GLFW
            // returned.
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern as the char callback: record at the Java setter, reconcile at the native
     * setter.
     */
    @Inject(method = "glfwSetCharModsCallback", at = @At("HEAD"))
    private static void feather$setCharModsCallback(long window, GLFWCharModsCallbackI cb, CallbackInfoReturnable<GLFWCharModsCallbackI> cir) {
        // The char-mods holder is a separate type from the char holder, with its own accessor and
        // its own entry in `GlfwCallbacks`.
        CharModsCallbackHolder s = CharModsCallbackHolder.get(window);
        if (s.updating) {
            return;
        }
        // cb is passed on unconditionally, null included. This half never checks whether cb is the
        // shared callback.
        s.setCallbackNoNative(cb);
    }

    /**
     * The native half of the char-mods pair. Like every native hook here, it cannot prevent GLFW
     * from being updated; it can only change the value returned.
     */
    @Inject(method = "nglfwSetCharModsCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetCharModsCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        CharModsCallbackHolder s = CharModsCallbackHolder.get(window);
        if (s.updating) {
            return;
        }
        // Example: passing an address A that differs from the shared char-mods callback returns
        // whatever setNativeAddress(A) yields. Passing the shared callback's own address returns
        // GLFW's real previous address.
        if (cb != GlfwCallbacks.charModsCallback.address()) {
            // setReturnValue on a cancellable RETURN injection replaces the long returned to the
            // Java setter. The Java setter then turns that long into the previous-callback object
            // it returns.
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same record-then-reconcile pattern, keyed by window handle.
     */
    @Inject(method = "glfwSetCursorEnterCallback", at = @At("HEAD"))
    private static void feather$setCursorEnterCallback(long window, GLFWCursorEnterCallbackI cb, CallbackInfoReturnable<GLFWCursorEnterCallbackI> cir) {
        // The cursor-enter holder is obtained with getInstance(window). The native hook below must
        // call the same method.
        CursorEnterHandler s = CursorEnterHandler.getInstance(window);
        // The guard only decides whether cb is recorded. This hook has no cancellable flag and
        // cannot stop the setter.
        if (s.updating) {
            return;
        }
        // cb is recorded here before LWJGL calls the native setter, so the holder sees the Java
        // object before it sees the address.
        s.setCallbackNoNative(cb);
    }

    /**
     * The native half for cursor enter. It runs after GLFW has stored cb.
     */
    @Inject(method = "nglfwSetCursorEnterCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetCursorEnterCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        CursorEnterHandler s = CursorEnterHandler.getInstance(window);
        if (s.updating) {
            return;
        }
        // The comparison uses only the raw address value.
        if (cb != GlfwCallbacks.cursorEnterCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern. Cursor position callbacks go through the per-window holder.
     */
    @Inject(method = "glfwSetCursorPosCallback", at = @At("HEAD"))
    private static void feather$setCursorPosCallback(long window, GLFWCursorPosCallbackI cb, CallbackInfoReturnable<GLFWCursorPosCallbackI> cir) {
        // Cursor position holders come from forWindow(window), unlike cursor enter, which uses
        // getInstance.
        CursorPosHook s = CursorPosHook.forWindow(window);
        if (s.updating) {
            return;
        }
        // Stored without touching native state. The native hook handles the address.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetCursorPosCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetCursorPosCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must be the same forWindow lookup as in the Java hook, or the address and the
        // object end up in different holders.
        CursorPosHook s = CursorPosHook.forWindow(window);
        if (s.updating) {
            return;
        }
        // A zero cb, which is how a null Java callback reaches this hook, is not the shared
        // address, so it goes to the holder.
        if (cb != GlfwCallbacks.cursorPosCallback.address()) {
            // The caller's previous callback is derived from the holder's return value, not from
            // what GLFW reported.
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for file drop callbacks.
     */
    @Inject(method = "glfwSetDropCallback", at = @At("HEAD"))
    private static void feather$setDropCallback(long window, GLFWDropCallbackI cb, CallbackInfoReturnable<GLFWDropCallbackI> cir) {
        // The drop holder follows the per-window forWindow shape.
        WindowDropCallbacks s = WindowDropCallbacks.forWindow(window);
        if (s.updating) {
            return;
        }
        // Only the Java-side object is kept here.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetDropCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetDropCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // The same forWindow(window) lookup as in the Java-side hook.
        WindowDropCallbacks s = WindowDropCallbacks.forWindow(window);
        if (s.updating) {
            return;
        }
        // Drop addresses other than the shared drop callback are handed to the holder.
        if (cb != GlfwCallbacks.dropCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * The error callback is global, not per window, so a single holder instance serves every call.
     * Its guard flag is `installing`.
     */
    @Inject(method = "glfwSetErrorCallback", at = @At("HEAD"))
    private static void feather$setErrorCallback(GLFWErrorCallbackI cb, CallbackInfoReturnable<GLFWErrorCallbackI> cir) {
        // This setter has no window parameter, so the accessor takes none and every call reaches
        // the same holder.
        GlfwErrorHandler s = GlfwErrorHandler.getInstance();
        if (s.installing) {
            return;
        }
        // This calls setCallback, not setCallbackNoNative as the per-window hooks do. The error
        // and monitor holders expose a different method set, so a change to the per-window holders
        // does not carry over to them.
        s.setCallback(cb);
    }

    @Inject(method = "nglfwSetErrorCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetErrorCallback(long cb, CallbackInfoReturnable<Long> cir) {
        // This must be the same getInstance() as in the Java-side hook.
        GlfwErrorHandler s = GlfwErrorHandler.getInstance();
        // The guard is named installing here, not updating, so both global hooks read a different
        // field from the per-window ones.
        if (s.installing) {
            return;
        }
        // Setting the shared error callback's own address is not rerouted.
        if (cb != GlfwCallbacks.errorCallback.address()) {
            // The previous error callback returned to the caller comes from the holder.
            cir.setReturnValue(s.setCallbackAddress(cb));
        }
    }

    /**
     * The framebuffer-size pair uses its own holder and shared callback, separate from the
     * window-size pair at the end.
     */
    @Inject(method = "glfwSetFramebufferSizeCallback", at = @At("HEAD"))
    private static void feather$setFramebufferSizeCallback(long window, GLFWFramebufferSizeCallbackI cb, CallbackInfoReturnable<GLFWFramebufferSizeCallbackI> cir) {
        // Although it is called `create`, both hooks below expect it to return the same holder for
        // the same window.
        FramebufferSizeCallbackHandler s = FramebufferSizeCallbackHandler.create(window);
        // While updating is set, the framebuffer holder records nothing from this call.
        if (s.updating) {
            return;
        }
        // The Java callback object is stored first. The native hook then reconciles the address.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetFramebufferSizeCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetFramebufferSizeCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must be the same create(window) call as in the Java hook.
        FramebufferSizeCallbackHandler s = FramebufferSizeCallbackHandler.create(window);
        if (s.updating) {
            return;
        }
        // Only addresses other than the shared framebuffer-size callback are rerouted.
        if (cb != GlfwCallbacks.framebufferSizeCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for key callbacks.
     */
    @Inject(method = "glfwSetKeyCallback", at = @At("HEAD"))
    private static void feather$setKeyCallback(long window, GLFWKeyCallbackI cb, CallbackInfoReturnable<GLFWKeyCallbackI> cir) {
        // Key callbacks use the forWindow accessor.
        KeyCallbackHandler s = KeyCallbackHandler.forWindow(window);
        if (s.updating) {
            return;
        }
        // The object is recorded here. The native half sees only its address.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetKeyCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetKeyCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // Both key hooks must reach one holder for a given window.
        KeyCallbackHandler s = KeyCallbackHandler.forWindow(window);
        if (s.updating) {
            return;
        }
        // Setting the shared key callback's own address keeps GLFW's returned previous address.
        if (cb != GlfwCallbacks.keyCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Like the error callback, the monitor callback is global and uses a single holder guarded by
     * `installing`.
     */
    @Inject(method = "glfwSetMonitorCallback", at = @At("HEAD"))
    private static void feather$setMonitorCallback(GLFWMonitorCallbackI cb, CallbackInfoReturnable<GLFWMonitorCallbackI> cir) {
        // The monitor holder is global, like the error holder, because the setter takes no window.
        MonitorCallbackHolder s = MonitorCallbackHolder.getInstance();
        if (s.installing) {
            return;
        }
        // As with the error callback, this uses setCallback rather than a no-native variant.
        s.setCallback(cb);
    }

    @Inject(method = "nglfwSetMonitorCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetMonitorCallback(long cb, CallbackInfoReturnable<Long> cir) {
        // This must be the same getInstance() as in the Java-side hook.
        MonitorCallbackHolder s = MonitorCallbackHolder.getInstance();
        if (s.installing) {
            return;
        }
        // The shared monitor callback's own address is left untouched.
        if (cb != GlfwCallbacks.monitorCallback.address()) {
            // Here the holder's method is named `swapCallbackAddress`. Its result becomes the
            // previous callback the caller sees.
            cir.setReturnValue(s.swapCallbackAddress(cb));
        }
    }

    /**
     * Same pattern for mouse button callbacks.
     */
    @Inject(method = "glfwSetMouseButtonCallback", at = @At("HEAD"))
    private static void feather$setMouseButtonCallback(long window, GLFWMouseButtonCallbackI cb, CallbackInfoReturnable<GLFWMouseButtonCallbackI> cir) {
        // Mouse button holders are looked up with getInstance(window).
        MouseButtonCallbackHandler s = MouseButtonCallbackHandler.getInstance(window);
        if (s.updating) {
            return;
        }
        // The Java-side record for mouse buttons.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetMouseButtonCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetMouseButtonCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // The same getInstance(window) call as in the Java hook.
        MouseButtonCallbackHandler s = MouseButtonCallbackHandler.getInstance(window);
        if (s.updating) {
            return;
        }
        // Any other address, including zero, is rerouted to the holder.
        if (cb != GlfwCallbacks.mouseButtonCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for scroll callbacks.
     */
    @Inject(method = "glfwSetScrollCallback", at = @At("HEAD"))
    private static void feather$setScrollCallback(long window, GLFWScrollCallbackI cb, CallbackInfoReturnable<GLFWScrollCallbackI> cir) {
        // Scroll holders use forWindow(window).
        ScrollCallbackHolder s = ScrollCallbackHolder.forWindow(window);
        if (s.updating) {
            return;
        }
        // The object is stored before the native setter runs.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetScrollCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetScrollCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must match the Java hook's lookup.
        ScrollCallbackHolder s = ScrollCallbackHolder.forWindow(window);
        if (s.updating) {
            return;
        }
        // The shared scroll callback passes through unchanged.
        if (cb != GlfwCallbacks.scrollCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for window close callbacks.
     */
    @Inject(method = "glfwSetWindowCloseCallback", at = @At("HEAD"))
    private static void feather$setWindowCloseCallback(long window, GLFWWindowCloseCallbackI cb, CallbackInfoReturnable<GLFWWindowCloseCallbackI> cir) {
        // Close callbacks use forWindow(window).
        WindowCloseHook s = WindowCloseHook.forWindow(window);
        if (s.updating) {
            return;
        }
        // Recorded without touching native state.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowCloseCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowCloseCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // The same forWindow(window) call as in the Java hook.
        WindowCloseHook s = WindowCloseHook.forWindow(window);
        if (s.updating) {
            return;
        }
        // For other addresses, the previous close callback the caller gets comes from the holder.
        if (cb != GlfwCallbacks.windowCloseCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for content scale callbacks.
     */
    @Inject(method = "glfwSetWindowContentScaleCallback", at = @At("HEAD"))
    private static void feather$setWindowContentScaleCallback(long window, GLFWWindowContentScaleCallbackI cb, CallbackInfoReturnable<GLFWWindowContentScaleCallbackI> cir) {
        // Content scale holders use get(window), the same accessor name as the char holder.
        WindowContentScaleCallback s = WindowContentScaleCallback.get(window);
        if (s.updating) {
            return;
        }
        // Only the Java object is stored here.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowContentScaleCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowContentScaleCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must be the same get(window) lookup.
        WindowContentScaleCallback s = WindowContentScaleCallback.get(window);
        if (s.updating) {
            return;
        }
        // The shared content-scale address passes through unchanged.
        if (cb != GlfwCallbacks.windowContentScaleCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for focus callbacks.
     */
    @Inject(method = "glfwSetWindowFocusCallback", at = @At("HEAD"))
    private static void feather$setWindowFocusCallback(long window, GLFWWindowFocusCallbackI cb, CallbackInfoReturnable<GLFWWindowFocusCallbackI> cir) {
        // Focus holders use get(window).
        WindowFocusCallback s = WindowFocusCallback.get(window);
        if (s.updating) {
            return;
        }
        // The Java-side record for focus.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowFocusCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowFocusCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // The same get(window) as in the Java-side hook.
        WindowFocusCallback s = WindowFocusCallback.get(window);
        if (s.updating) {
            return;
        }
        // Focus addresses other than the shared one are rerouted.
        if (cb != GlfwCallbacks.windowFocusCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for iconify callbacks.
     */
    @Inject(method = "glfwSetWindowIconifyCallback", at = @At("HEAD"))
    private static void feather$setWindowIconifyCallback(long window, GLFWWindowIconifyCallbackI cb, CallbackInfoReturnable<GLFWWindowIconifyCallbackI> cir) {
        // Iconify holders use forWindow(window).
        IconifyCallback s = IconifyCallback.forWindow(window);
        if (s.updating) {
            return;
        }
        // Stored before the native setter.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowIconifyCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowIconifyCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must match the Java hook's lookup for iconify.
        IconifyCallback s = IconifyCallback.forWindow(window);
        if (s.updating) {
            return;
        }
        // The shared iconify callback keeps GLFW's previous address.
        if (cb != GlfwCallbacks.windowIconifyCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for maximize callbacks.
     */
    @Inject(method = "glfwSetWindowMaximizeCallback", at = @At("HEAD"))
    private static void feather$setWindowMaximizeCallback(long window, GLFWWindowMaximizeCallbackI cb, CallbackInfoReturnable<GLFWWindowMaximizeCallbackI> cir) {
        // Maximize holders come from getOrCreate(window). The native half must call the same
        // method.
        WindowMaximizeCallbackHandler s = WindowMaximizeCallbackHandler.getOrCreate(window);
        if (s.updating) {
            return;
        }
        // The Java-side record for maximize.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowMaximizeCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowMaximizeCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // The same getOrCreate(window) lookup as in the Java-side hook.
        WindowMaximizeCallbackHandler s = WindowMaximizeCallbackHandler.getOrCreate(window);
        if (s.updating) {
            return;
        }
        // Other maximize addresses go through setNativeAddress.
        if (cb != GlfwCallbacks.windowMaximizeCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for window position callbacks.
     */
    @Inject(method = "glfwSetWindowPosCallback", at = @At("HEAD"))
    private static void feather$setWindowPosCallback(long window, GLFWWindowPosCallbackI cb, CallbackInfoReturnable<GLFWWindowPosCallbackI> cir) {
        // Position holders use forWindow(window).
        WindowPosCallbackHolder s = WindowPosCallbackHolder.forWindow(window);
        if (s.updating) {
            return;
        }
        // Stored before LWJGL calls the native setter.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowPosCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowPosCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must be the same forWindow(window) lookup.
        WindowPosCallbackHolder s = WindowPosCallbackHolder.forWindow(window);
        if (s.updating) {
            return;
        }
        // The shared position callback passes through unchanged.
        if (cb != GlfwCallbacks.windowPosCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for refresh callbacks.
     */
    @Inject(method = "glfwSetWindowRefreshCallback", at = @At("HEAD"))
    private static void feather$setWindowRefreshCallback(long window, GLFWWindowRefreshCallbackI cb, CallbackInfoReturnable<GLFWWindowRefreshCallbackI> cir) {
        // Refresh holders use forWindow(window).
        WindowRefreshHook s = WindowRefreshHook.forWindow(window);
        if (s.updating) {
            return;
        }
        // The Java-side record for refresh.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowRefreshCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowRefreshCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // This must match the Java hook's lookup for refresh.
        WindowRefreshHook s = WindowRefreshHook.forWindow(window);
        if (s.updating) {
            return;
        }
        // Refresh addresses other than the shared one are rerouted.
        if (cb != GlfwCallbacks.windowRefreshCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

    /**
     * Same pattern for window size callbacks.
     */
    @Inject(method = "glfwSetWindowSizeCallback", at = @At("HEAD"))
    private static void feather$setWindowSizeCallback(long window, GLFWWindowSizeCallbackI cb, CallbackInfoReturnable<GLFWWindowSizeCallbackI> cir) {
        // Window-size holders use getInstance(window), separate from the framebuffer-size holder.
        WindowSizeCallback s = WindowSizeCallback.getInstance(window);
        if (s.updating) {
            return;
        }
        // The object is recorded here. The native half reconciles the address.
        s.setCallbackNoNative(cb);
    }

    @Inject(method = "nglfwSetWindowSizeCallback", at = @At("RETURN"), cancellable = true)
    private static void feather$nativeSetWindowSizeCallback(long window, long cb, CallbackInfoReturnable<Long> cir) {
        // The same getInstance(window) as in the Java-side hook.
        WindowSizeCallback s = WindowSizeCallback.getInstance(window);
        if (s.updating) {
            return;
        }
        // Example: a null size callback arrives as address zero, differs from the shared address,
        // and so its reported previous callback comes from the holder.
        if (cb != GlfwCallbacks.windowSizeCallback.address()) {
            cir.setReturnValue(s.setNativeAddress(cb));
        }
    }

}
