package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Centralized debug configuration for Feather development and debugging.
 * Provides a unified way to control debug features via configuration file or environment variables.
 *
 * <p>Configuration file is loaded from:</p>
 * <ul>
 *   <li>Windows: %LOCALAPPDATA%/feather/debug_env_feather_config.json</li>
 *   <li>Linux: $XDG_DATA_HOME/feather/debug_env_feather_config.json or ~/.local/share/feather/debug_env_feather_config.json</li>
 *   <li>macOS: ~/Library/Application Support/feather/debug_env_feather_config.json</li>
 * </ul>
 *
 * <p>Config file values take precedence over environment variables.</p>
 * <p>Usage: {@code DebugConfig.isEnabled(EnvKeys.DEBUG_MODE)} or {@code DebugConfig.getInt(EnvKeys.TEST_MODE, 0)}</p>
 */
public final class DebugConfig {

  private static final String configFilePath = "feather/debug_env_feather_config.json";

  // Central repository for all debug configuration values
  private static final Map<String, Object> values = new ConcurrentHashMap<>();
  /**
   * Set even when the file is missing or unreadable. It marks that loading was attempted, not that
   * it succeeded.
   */
  private static volatile boolean loaded = false;

  /**
   * Environment variable keys for debug features.
   */
  public static final class EnvKeys {

    // Core debug features
    public static final String TEST_MODE = "FEATHER_TEST";
    public static final String DEBUG_MODE = "FEATHER_DEBUG";
    public static final String DEVELOPMENT_MODE = "FEATHER_DEVELOPMENT_MODE";

    // UI debugging tools
    public static final String ENABLE_IMGUI = "FEATHER_ENABLE_IMGUI";

    // Rendering debugging
    public static final String CRASH_ON_FALLIBLE_RENDERING = "FEATHER_ENABLE_CRASH_ON_FALLIBLE_RENDERING";
    public static final String DEBUG_MESSAGE_ON_FALLIBLE_RENDERING = "FEATHER_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING";

    // Performance profiling
    public static final String PROFILE_ENABLE = "FEATHER_PROFILE_ENABLE";
    public static final String PROFILE_VRAM_USAGE = "FEATHER_PROFILE_VRAM_USAGE";

    // Graphics profilers
    public static final String ENABLE_RENDERDOC = "FEATHER_ENABLE_RENDERDOC";
    public static final String ENABLE_NSIGHT = "FEATHER_ENABLE_NSIGHT";
    public static final String ENABLE_APITRACE = "FEATHER_ENABLE_APITRACE";

    // Channel
    public static final String CHANNEL_DISABLED = "FE_CHANNEL_DISABLED";
  }

  // Load config on class initialization
  static {
    loadConfigFile();
  }

  /**
   * Load debug configuration from JSON file.
   */
  private static void loadConfigFile() {
    // Called outside the try. The IllegalStateException thrown on an unsupported OS, or a
    // NullPointerException from an unset variable, propagates out of class initialization.
    final File configFile = resolveConfigPath().toFile();

    // A missing file is not an error; every lookup then falls back to environment variables.
    if (!configFile.exists()) {
      loaded = true;
      return;
    }

    try (FileReader reader = new FileReader(configFile)) {
      JsonParser parser = new JsonParser();
      JsonElement rootElement = parser.parse(reader);
      // A root that is not an object throws here and lands in the catch, leaving values empty.
      JsonObject jsonObject = rootElement.getAsJsonObject();

      // Load all key-value pairs from JSON
      for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
        String key = entry.getKey();
        JsonElement value = entry.getValue();

        // Arrays and objects are skipped without any message.
        if (value.isJsonPrimitive()) {
          JsonPrimitive primitive = value.getAsJsonPrimitive();
          if (primitive.isBoolean()) {
            values.put(key, primitive.getAsBoolean());
          } else if (primitive.isNumber()) {
            Number num = primitive.getAsNumber();
            // Try to preserve as int if it's a whole number
            if (primitive.getAsString().contains(".")) {
              values.put(key, num.doubleValue());
            } else {
              values.put(key, num.intValue());
            }
          } else if (primitive.isString()) {
            values.put(key, primitive.getAsString());
          }
        } else if (value.isJsonNull()) {
          // ConcurrentHashMap does not accept null values; a null entry counts as unset
          values.remove(key);
        }
      }

      loaded = true;

    } catch (Exception e) {
      // Only the message is logged. Any entries stored before the failure are kept.
      FeatherLog.FeatherLogger.error("FeatherDebugConfig", "Failed to load debug configuration: " + e.getMessage());
      loaded = true;
    }
  }

  /**
   * Resolve the full path to the configuration file.
   * @return Path to the configuration file
   * @throws IllegalStateException if OS is unsupported
   */
  private static Path resolveConfigPath() {
    // An unset LOCALAPPDATA or HOME makes Paths.get throw NullPointerException.
    if (DesktopHelper.isWindows()) {
      return Paths.get(System.getenv("LOCALAPPDATA"), configFilePath);
    } else if (DesktopHelper.isLinux()) {
      String xdg = System.getenv("XDG_DATA_HOME");
      // Only an unset XDG_DATA_HOME falls back to ~/.local/share.
      if (xdg != null) {
        return Paths.get(xdg, configFilePath);
      } else {
        return Paths.get(System.getenv("HOME"), ".local", "share", configFilePath);
      }
    } else if (DesktopHelper.isMacOs()) {
      return Paths.get(System.getenv("HOME"), "Library", "Application Support", configFilePath);
    } else {
      throw new IllegalStateException("Unsupported OS: " + System.getProperty("os.name"));
    }
  }

  /**
   * Check if a debug feature is enabled.
   * Config file values are checked first, then environment variables with graceful fallback.
   * @param key Environment variable key
   * @return true if feature is enabled, false otherwise
   */
  public static boolean isEnabled(String key) {
    // Unrecognised strings such as "yes" read as disabled.
    return getBoolean(key, false);
  }

  /**
   * Get boolean value for a key with fallback support.
   * Config file values take precedence over environment variables.
   * @param key Environment variable key
   * @param defaultValue Default value if not found
   * @return Boolean value
   */
  public static boolean getBoolean(String key, boolean defaultValue) {
    // Try config file first
    Object fileValue = values.get(key);
    // A file value of another type, such as the string "true", is ignored and the environment is
    // checked instead.
    if (fileValue instanceof Boolean) {
      return (Boolean) fileValue;
    }

    // Fall back to environment variable
    String envValue = System.getenv(key);
    if (envValue != null) {
      // Locale.ROOT keeps matching such as "TRUE" to "true" independent of the default locale.
      String lower = envValue.toLowerCase(Locale.ROOT);
      switch (lower) {
        case "true":
        case "1":
        case "on":
          return true;
        case "false":
        case "0":
        case "off":
          return false;
        // Unrecognised text falls through to defaultValue.
        default:
          // Invalid value, return default
      }
    }

    return defaultValue;
  }

  /**
   * Get integer value for a key with fallback support.
   * Config file values take precedence over environment variables.
   * @param key Environment variable key
   * @param defaultValue Default value if not found
   * @return Integer value
   */
  public static int getInt(String key, int defaultValue) {
    // Try config file first
    Object fileValue = values.get(key);
    if (fileValue instanceof Number) {
      // Doubles from the file are truncated: 2.9 becomes 2.
      return ((Number) fileValue).intValue();
    }

    // Fall back to environment variable
    String envValue = System.getenv(key);
    if (envValue != null) {
      try {
        // Integer.parseInt does not trim, so " 5" fails and yields defaultValue.
        return Integer.parseInt(envValue);
      } catch (NumberFormatException e) {
        // Return default on parse error
      }
    }

    return defaultValue;
  }

  /**
   * Get double value for a key with fallback support.
   * Config file values take precedence over environment variables.
   * @param key Environment variable key
   * @param defaultValue Default value if not found
   * @return Double value
   */
  public static double getDouble(String key, double defaultValue) {
    // Try config file first
    Object fileValue = values.get(key);
    if (fileValue instanceof Number) {
      return ((Number) fileValue).doubleValue();
    }

    // Fall back to environment variable
    String envValue = System.getenv(key);
    if (envValue != null) {
      try {
        // Double.parseDouble trims surrounding whitespace, so " 1.5" parses here, unlike in
        // getInt.
        return Double.parseDouble(envValue);
      } catch (NumberFormatException e) {
        // Return default on parse error
      }
    }

    return defaultValue;
  }

  /**
   * Get string value for a key with fallback support.
   * Config file values take precedence over environment variables.
   * @param key Environment variable key
   * @param defaultValue Default value if not found
   * @return String value
   */
  public static String getString(String key, String defaultValue) {
    // Try config file first
    Object fileValue = values.get(key);
    // Booleans and numbers from the file are not converted to text; they fall through to the
    // environment.
    if (fileValue instanceof String) {
      return (String) fileValue;
    }

    // Fall back to environment variable
    String envValue = System.getenv(key);
    return envValue != null ? envValue : defaultValue;
  }

  /**
   * Print current debug configuration.
   * Useful for debugging and verification of active settings.
   */
  public static void printConfig() {
    // Lists only values loaded from the file; environment variables are not printed.
    FeatherLog.FeatherLogger.info("FeatherDebugConfig", "Debug Configuration:");

    // Print all loaded configuration values
    values.forEach((key, value) -> {
      FeatherLog.FeatherLogger.info("FeatherDebugConfig", "  " + key + " = " + value + " (" +
          (value != null ? value.getClass().getSimpleName() : "null") + ")");
    });
  }
}
