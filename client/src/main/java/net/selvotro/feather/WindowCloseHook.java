/*
 * Per-window holder for the GLFW window-close callback, one instance per handle in a shared
 * registry that forWindow fills and release empties. swapNative installs a native callback address
 * and returns the previous one. onCallbackChanged stores the Java callback as pendingCallback.
 * When a close arrives for its own window while unlocked, onWindowClose passes it to dispatch and
 * then queues pendingCallback instead of calling it directly.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowCloseCallbackI;

public final class WindowCloseHook extends CallbackHolder {
   private static final CallbackHolder.CallbackRegistry<WindowCloseHook> instances = new CallbackHolder.CallbackRegistry<>();

   private WindowCloseHook(long windowHandle) {
      super(windowHandle);
   }

   public static WindowCloseHook forWindow(long windowHandle) {
      return instances.getOrCreate(windowHandle, WindowCloseHook::new);
   }

   public static void release(long window) {
      instances.removeWindow(window);
   }

   @Override
   protected long swapNative(long windowHandle, long newCallback) {
      return GLFW.nglfwSetWindowCloseCallback(windowHandle, newCallback);
   }

   @Override
   protected long getDefaultAddress() {
      return GlfwCallbacks.windowCloseCallback.address();
   }

   protected void setCallback(GLFWWindowCloseCallbackI callback) {
      this.pendingCallback = callback;
   }

   @Override
   protected void onCallbackChanged(Object callback) {
      this.setCallback((GLFWWindowCloseCallbackI)callback);
   }

   public void onWindowClose(long window) {
      if (this.windowHandle == window && !this.isLocked()) {
         this.dispatch((CallbackHolder.CallbackInvoker<GLFWWindowCloseCallbackI>) (glfwWindowCloseCallbackI) -> {
            glfwWindowCloseCallbackI.invoke(window);
         });
         // Read once into a local, so the queued task invokes the callback that was current at
         // close time even if it is replaced before the task runs.
         GLFWWindowCloseCallbackI cb = (GLFWWindowCloseCallbackI)this.pendingCallback;
         if (cb != null) {
            DeferredTaskQueue.offer(() -> {
               cb.invoke(window);
            });
         }

      }
   }
}
