/*
 * Builds log4j loggers, mostly under a "Wish::" name prefix with an explicit level, and gates most
 * output on WishFlags.isDevMode(). DevConsole sends every message through one shared throttled
 * logger, prefixing each with the caller-supplied name. WarningLog adds conditional wrappers on
 * top of DevConsole. DeprecatedDevLog instead buffers formatted lines in a static list that a
 * caller drains, and RenderTargetExporter hands framebuffer capture to the ScreenshotModule
 * obtained from GuiceServices.
 */
package net.selvotro.feather;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_276;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.joml.Matrix4f;

public class LoggerFactory2 {

  public static RateLimitedLogger createThrottledLogger(String loggerName) {
    // The default throttle window is 5000 ms.
    return createThrottledLogger(loggerName, 5000L);
  }


  /**
   * Unlike createWishLogger, the name is used as given, with no prefix and no level change;
   * windowMs goes straight to RateLimitedLogger.
   */
  public static RateLimitedLogger createThrottledLogger(String loggerName, long windowMs) {
    Logger logger = LogManager.getLogger(loggerName);
    return new RateLimitedLogger(logger, windowMs);
  }

  public static Logger createWishLogger(String name, Level level) {
    // Names get the "Wish::" prefix. The level is set on that named logger, so it affects every
    // caller using the same name.
    Logger result = LogManager.getLogger("Wish::" + name);
    Configurator.setLevel(result, level);
    return result;
  }

  /**
   * The level is ALL whether or not dev mode is on; use createDebugLogger for a logger that is
   * silent outside dev mode.
   */
  public static Logger createAllLevelLogger(String name) {
    return createWishLogger(name, Level.ALL);
  }

  public static Logger createConditionalLogger(String name, Level level) {
    // Outside dev mode the logger is set to OFF, whatever level was requested.
    return createWishLogger(name, WishFlags.isDevMode() ? level : Level.OFF);
  }

  public static Logger createDebugLogger(String name) {
    return createConditionalLogger(name, Level.ALL);
  }

  /**
   * Every method returns without logging outside dev mode. All names share one throttled logger.
   */
  public static class DevConsole {

    /**
     * Every DevConsole method logs through this one instance, named "DevConsole", with the default
     * 5000 ms window.
     */
    public static final RateLimitedLogger logger = LoggerFactory2.createThrottledLogger("DevConsole");

    public static void logWithTrace(String name, Object info) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      // Platform2.millis() is appended after the message.
      logger.info(name + ": " + info.toString() + ": " + Platform2.millis());
    }

    public static void log(String name, Object info) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      // The dev-mode check comes first, so a null info throws NullPointerException only in dev
      // mode.
      logger.info(name + ": " + info.toString());
    }

    public static void logFormatted(String name, Object info, Object... args) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      // This uses log4j {} placeholders. info goes through toString, so a null info throws
      // NullPointerException.
      String formatted = ParameterizedMessage.format(info.toString(), args);
      logger.info(name + ": " + formatted);
    }

    public static void debug(String name, Object info) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      logger.debug(name + ": " + info.toString());
    }


    public static void debugFormatted(String name, Object info, Object... args) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      // For example, name "Mesh", info "count={}" and args [3] log "Mesh: count=3".
      String formatted = ParameterizedMessage.format(info.toString(), args);
      logger.debug(name + ": " + formatted);
    }

    public static void warn(String name, Object info) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      logger.warn(name + ": " + info.toString());
    }

    public static void warnFormatted(String name, Object info, Object... args) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      String formatted = ParameterizedMessage.format(info.toString(), args);
      logger.warn(name + ": " + formatted);
    }

    public static void error(String name, Object info) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      logger.error(name + ": " + info.toString());
    }

    public static void errorFormatted(String name, Object info, Object... args) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      String formatted = ParameterizedMessage.format(info.toString(), args);
      logger.error(name + ": " + formatted);
    }

    public static void logThrowable(Throwable throwable) {
      if (!WishFlags.isDevMode()) {
        return;
      }
      // Recurses down the cause chain, one level per call.
      logger.error(throwable.getMessage() + "\n" + getStackTrace(throwable));
      if (throwable.getCause() != null) {
        Throwable cause = throwable.getCause();
        logger.error("Caused by: ");
        logThrowable(cause);
      }
    }


  }


  @Deprecated
  public static class DeprecatedDevLog {
    public static void addEntry(String name, Object info) {
      // Entries build up in a static list until drainInto empties it, and only while canShowEmotes
      // is true.
      if (!GameOptionsWrapper.getInstance().canShowEmotes()) {
        return;
      }
      // For example, addEntry("Pose", 5) stores "[Wish::Pose]: 5".
      PendingLog.entries.add("[Wish::" + name + "]: " + info.toString());
    }

    public static void addMatrixEntry(String name, Matrix4f matrix, int precision) {
      if (!GameOptionsWrapper.getInstance().canShowEmotes()) {
        return;
      }
      // precision is passed unchanged to MathUtils.formatMatrix.
      PendingLog.entries.add("[Wish::" + name + "]: " + MathUtils.formatMatrix(matrix, precision));
    }

    public static class PendingLog {
      /**
       * Shared by every caller; entries stay here until drainInto moves them out.
       */
      public static final List<String> entries = new ArrayList<>();

      public static void drainInto(List<String> list) {
        // A blank line is added first, even when there are no entries.
        list.add("");
        list.addAll(entries);
        entries.clear();
      }
    }

  }


  public static class RenderTargetExporter {
    public static void exportFramebuffer(String path, class_276 target) {
      // The ScreenshotModule is looked up from GuiceServices on each call, and path is wrapped in
      // a File as given.
      GuiceServices.getInstance(ScreenshotModule.class).captureFrame(new File(path), target, true, false, true);
    }
  }

  public static class WarningLog {
    public static void warn(String message) {
      // DevConsole checks dev mode again, so this outer check only skips the call.
      if (WishFlags.isDevMode())
        DevConsole.warn("Warning", message);
    }

    public static void warnNamed(String name, String message) {
      if (WishFlags.isDevMode())
        DevConsole.warn(name, message);
    }

    public static void warnFormatted(String name, String message, Object... params) {
      if (WishFlags.isDevMode())
        DevConsole.warnFormatted(name, message, params);
    }

    public static void warnWithCause(String name, String message, Throwable cause) {
      if (WishFlags.isDevMode()) {
        // The cause's message is appended at warn level, while its full stack trace goes out
        // separately at debug level.
        DevConsole.warn(name, message + " - " + cause.getMessage());
        DevConsole.debug(name, getStackTrace(cause));
      }
    }

    /**
     * Warns when condition is false. warnIfNamed and warnIfFormatted warn when it is true.
     */
    public static void warnIf(boolean condition, String message) {
      if (WishFlags.isDevMode() && !condition) {
        DevConsole.warn("Warning", message);
      }
    }

    public static void warnIfNamed(boolean condition, String name, String message) {
      if (WishFlags.isDevMode() && condition) {
        DevConsole.warn(name, message);
      }
    }

    public static void warnIfFormatted(boolean condition, String name, String message, Object... params) {
      if (WishFlags.isDevMode() && condition) {
        DevConsole.warnFormatted(name, message, params);
      }
    }
  }


  /**
   * Returns the trace as a String through commons-lang ExceptionUtils; logThrowable and
   * warnWithCause both use it.
   */
  public static String getStackTrace(Throwable e) {
    return ExceptionUtils.getStackTrace(e);
  }

}
