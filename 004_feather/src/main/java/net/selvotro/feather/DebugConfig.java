/*
 * Reads debug flags from a JSON file in the per-user data directory into a static map when the
 * class is first loaded, then answers typed lookups from that map, with environment variables as
 * the fallback. The static initializer runs loadConfig, which uses resolveConfigPath to find the
 * file and fills overrides. Class initialization finishes before any getter can run, so every
 * lookup sees the finished map. Each getter only accepts a file value of its own type, so a
 * mistyped entry is skipped in favour of the environment, and then the caller's default.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/**
 * Lightweight configuration for debug flags.
 *
 * <p>This class reads the debug config file
 * ({@code feather/debug_env_feather_config.json}) once during class loading. Values from the
 * config file take precedence; environment variables are used as a fallback when the file has no
 * value of the requested type.</p>
 *
 * <p>Config file location:</p>
 * <ul>
 *   <li>macOS: ~/Library/Application Support/feather/debug_env_feather_config.json</li>
 *   <li>Linux: ~/.local/share/feather/debug_env_feather_config.json (or $XDG_DATA_HOME)</li>
 *   <li>Windows: %LOCALAPPDATA%\feather\debug_env_feather_config.json</li>
 * </ul>
 *
 * <p>Known configuration keys are defined in {@link EnvVar}.</p>
 */
public final class DebugConfig {
  private static final Logger log = DevLog.getLogger("FeatherDebugConfig");
  private static final String CONFIG_RELATIVE_PATH = "feather/debug_env_feather_config.json";

  /**
   * Holds only values taken from the config file, keyed exactly as in the JSON; each value is a
   * Boolean, Integer, Double or String, depending on the JSON primitive.
   */
  private static final Map<String, Object> overrides = new ConcurrentHashMap<>();
  private static volatile boolean loaded = false;

  static {
    // Runs once, before any getter is used, so the file is read a single time and later edits to
    // it are not seen.
    loadConfig();
  }

  /** Environment variable and config key names. */
  public static final class EnvVar {
    public static final String TEST = "FEATHER_TEST";
    public static final String DEBUG = "FEATHER_DEBUG";
    public static final String DEVELOPMENT_MODE = "FEATHER_DEVELOPMENT_MODE";
    public static final String RENDERER_DEBUG = "FEATHER_RENDERER_DEBUG";
    public static final String ENABLE_IMGUI = "FEATHER_ENABLE_IMGUI";
    public static final String ENABLE_CRASH_ON_FALLIBLE_RENDERING =
        "FEATHER_ENABLE_CRASH_ON_FALLIBLE_RENDERING";
    public static final String ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING =
        "FEATHER_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING";
    public static final String PROFILING = "FEATHER_PROFILING";
    public static final String PROFILE_VRAM_USAGE = "FEATHER_PROFILE_VRAM_USAGE";
    public static final String ENABLE_RENDERDOC = "FEATHER_ENABLE_RENDERDOC";
    public static final String ENABLE_NSIGHT = "FEATHER_ENABLE_NSIGHT";
    public static final String ENABLE_APITRACE = "FEATHER_ENABLE_APITRACE";
    public static final String TRACE_MATRICES = "FEATHER_TRACE_MATRICES";
    public static final String CHANNEL_DISABLED = "FE_CHANNEL_DISABLED";
    public static final String DISABLE_ASSERT_THROWS = "FEATHER_DISABLE_ASSERT_THROWS";
    public static final String ENABLE_SENTRY_IN_IDE = "FEATHER_ENABLE_SENTRY_IN_IDE";
  }

  /**
   * Copies each primitive member of the top-level JSON object into overrides, and skips arrays and
   * nested objects. A missing file leaves the map empty. Any read or parse error is logged with
   * its message only, and the map keeps whatever entries were stored before the failure.
   */
  private static void loadConfig() {
    File file = resolveConfigPath().toFile();
    if (!file.exists()) {
      loaded = true;
      return;
    }

    try (FileReader reader = new FileReader(file)) {
      var tree = new JsonParser().parse(reader).getAsJsonObject();
      for (var entry : tree.entrySet()) {
        String key = entry.getKey();
        JsonElement el = entry.getValue();
        if (el.isJsonPrimitive()) {
          JsonPrimitive p = el.getAsJsonPrimitive();
          if (p.isBoolean()) {
            overrides.put(key, p.getAsBoolean());
          } else if (p.isNumber()) {
            Number n = p.getAsNumber();
            // Integers and decimals are told apart by the literal text: 5 is stored as Integer 5,
            // while 5.0 or 2.5 are stored as Double.
            if (p.getAsString().contains(".")) overrides.put(key, n.doubleValue());
            else overrides.put(key, n.intValue());
          } else if (p.isString()) {
            overrides.put(key, p.getAsString());
          }
        } else if (el.isJsonNull()) {
          // A JSON null keeps the key out of the map, so lookups fall through to the environment
          // variable.
          overrides.remove(key);
        }
      }
      loaded = true;
    } catch (Exception e) {
      log.error("Failed to load debug configuration: {}", e.getMessage());
      loaded = true;
    }
  }

  /**
   * Checks Windows, then Linux, then macOS. On Linux XDG_DATA_HOME wins over HOME, so
   * XDG_DATA_HOME=/data gives /data/feather/debug_env_feather_config.json.
   */
  private static Path resolveConfigPath() {
    if (Platform2.isWindows()) {
      return Paths.get(System.getenv("LOCALAPPDATA"), CONFIG_RELATIVE_PATH);
    }

    if (Platform2.isLinux()) {
      String xdg = System.getenv("XDG_DATA_HOME");
      return xdg != null
          ? Paths.get(xdg, CONFIG_RELATIVE_PATH)
          : Paths.get(System.getenv("HOME"), ".local", "share", CONFIG_RELATIVE_PATH);
    }

    if (Platform2.isMacOS()) {
      return Paths.get(
          System.getenv("HOME"), "Library", "Application Support", CONFIG_RELATIVE_PATH);
    }

    throw new IllegalStateException("Unsupported OS: " + System.getProperty("os.name"));
  }

  /** Reads a boolean flag, defaulting to false. */
  public static boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  /**
   * A Boolean from the file wins; a file value of another type, such as the string "true", is
   * ignored and the environment variable is tried instead.
   */
  public static boolean getBoolean(String key, boolean defaultValue) {
    // Check overrides (config file)
    Object ov = overrides.get(key);
    if (ov instanceof Boolean) return (Boolean) ov;
    // Check environment
    String s = System.getenv(key);
    if (s != null) {
      // Matching is case-insensitive, so TRUE or On give true and 0 gives false; unrecognised text
      // such as yes returns defaultValue.
      switch (s.toLowerCase(Locale.ROOT)) {
        case "true", "1", "on" -> {
          return true;
        }
        case "false", "0", "off" -> {
          return false;
        }
      }
    }

    return defaultValue;
  }

  /**
   * Any numeric file value is accepted and narrowed, so a Double 2.7 yields 2; environment text
   * must parse as a plain int, or defaultValue is returned.
   */
  public static int getInt(String key, int defaultValue) {
    // Check overrides (config file)
    Object ov = overrides.get(key);
    if (ov instanceof Number) return ((Number) ov).intValue();
    // Check environment
    String s = System.getenv(key);
    if (s != null) {
      try {
        return Integer.parseInt(s);
      } catch (NumberFormatException ignored) {
      }
    }
    return defaultValue;
  }

  /**
   * Integer file values widen, so 3 yields 3.0; unparsable environment text returns defaultValue.
   */
  public static double getDouble(String key, double defaultValue) {
    // Check overrides (config file)
    Object ov = overrides.get(key);
    if (ov instanceof Number) return ((Number) ov).doubleValue();
    // Check environment
    String s = System.getenv(key);
    if (s != null) {
      try {
        return Double.parseDouble(s);
      } catch (NumberFormatException ignored) {
      }
    }
    return defaultValue;
  }

  /**
   * Only string file values count; a boolean or number under the same key is skipped and the raw
   * environment value, if set, is returned.
   */
  public static String getString(String key, String defaultValue) {
    // Check overrides (config file)
    Object ov = overrides.get(key);
    if (ov instanceof String) return (String) ov;
    // Check environment
    String s = System.getenv(key);
    return s != null ? s : defaultValue;
  }

  /** Logs the values loaded from the config file. */
  public static void logConfig() {
    log.info("Debug Configuration:");
    // Lists file values only; flags set solely in the environment do not appear.
    overrides.forEach(
        (key, value) ->
            log.info("  {} = {} ({})", key, value, value != null ? value.getClass().getSimpleName() : "null"));
  }
}
