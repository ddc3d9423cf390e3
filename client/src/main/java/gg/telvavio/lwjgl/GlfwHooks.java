/*
 * Supplies the framebuffer-bind hook: get lazily creates the named implementation through
 * HookLoader and caches it; while none is found it returns a shared no-op and retries next call,
 * and set replaces the cached hook.
 */
package gg.telvavio.lwjgl;

public final class GlfwHooks {
    private static final String IMPLEMENTATION = "net.selvotro.wish.renderer.opengl.WishGlfwHooks";
    private static final Callbacks NOOP = (target, framebuffer) -> {};
    private static volatile Callbacks callbacks;
    private GlfwHooks() {}
    public static Callbacks get() { Callbacks current = callbacks; if (current == null) { current = HookLoader.find(Callbacks.class, IMPLEMENTATION); if (current == null) return NOOP; callbacks = current; } return current; }
    public static void set(Callbacks hooks) { callbacks = hooks; }
    public interface Callbacks { void bindFramebuffer(int target, int framebuffer); }
}
