package net.selvotro.feather.platform;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;

/**
 * Raises the priority of the render thread through the Windows thread API.
 */
public final class RenderThreadTuning {
  private static final Logger logger = LoggerFactory2.createAllLevelLogger("RenderThreadTuning");

  // THREAD_PRIORITY_HIGHEST
  private static final int HIGHEST_PRIORITY = 2;

  interface Kernel32Priority extends StdCallLibrary {
    Kernel32Priority INSTANCE =
        Native.load("kernel32", Kernel32Priority.class, W32APIOptions.DEFAULT_OPTIONS);

    WinNT.HANDLE GetCurrentThread();

    boolean SetThreadPriority(WinNT.HANDLE thread, int priority);
  }

  private RenderThreadTuning() {}

  /**
   * Raise the calling thread to {@code THREAD_PRIORITY_HIGHEST}.
   *
   * <p>Never throws: a failure is logged and the priority is left unchanged.
   */
  public static void pinHighestPriority() {
    try {
      // GetCurrentThread returns a pseudo-handle that always means the calling thread, so this
      // must be called from the render thread itself.
      WinNT.HANDLE thread = Kernel32Priority.INSTANCE.GetCurrentThread();
      if (Kernel32Priority.INSTANCE.SetThreadPriority(thread, HIGHEST_PRIORITY)) {
        logger.info("Render thread priority pinned to HIGHEST");
      } else {
        // GetLastError is evaluated as an argument before logging runs, so it still reflects the
        // failed SetThreadPriority call.
        logger.warn(
            "SetThreadPriority failed (error {}); priority left unchanged",
            Kernel32.INSTANCE.GetLastError());
      }
    } catch (Throwable throwable) {
      // Throwable also covers link errors raised when kernel32 cannot be loaded on first use of
      // INSTANCE.
      logger.warn("Could not pin the render thread priority; left unchanged", throwable);
    }
  }
}
