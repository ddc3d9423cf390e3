/*
 * Resolves debug and feature switches from three sources in a fixed order: JVM system properties
 * first, then a JSON file in the per-user data directory, then environment variables, and finally
 * a caller default. The static initializer parses the file once into a concurrent map and keeps
 * only booleans, numbers and strings. The typed getters check that map between the property and
 * environment lookups, and each getter accepts only a stored value of its own type. DebugFlags
 * holds the key names that callers pass to the getters.
 */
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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class DebugConfig {

    /**
     * Within this class it is used only for the load failure message and for the logAll output.
     */
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("WishDebugConfig");

    /**
     * Resolved against the OS data directory that resolveConfigPath chooses. The same relative
     * path is used on every platform.
     */
    private static final String CONFIG_PATH = "feather/debug_env_feather_config.json";

    /**
     * Holds only values parsed from the file, as Boolean, Integer, Double or String. Properties
     * and environment variables are never cached here, so they are read again on every getter call
     * and logAll does not show them.
     */
    private static final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * Set to true once loading ends, whether the file was absent, parsed or failed.
     */
    private static volatile boolean initialized = false;


    static {
        // Runs on first initialization of the class, so the file is read once per JVM and later
        // edits to it are not seen. An exception thrown by resolveConfigPath escapes this block,
        // because it is called before the try, and class initialization then fails.
        loadConfig();
    }


    /**
     * Key names for the getters. Each string is looked up as-is as a system property, a file key
     * and an environment variable. It is also looked up as a system property in lower case with
     * dots, so TEST can be set with -Dwish.test=true.
     */
    public static final class DebugFlags {


        /**
         * Enables test mode.
         */
        public static final String TEST = "WISH_TEST";

        /**
         * Enables debug mode.
         */
        public static final String DEBUG = "WISH_DEBUG";

        /**
         * Development mode.
         */
        public static final String DEVELOPMENT_MODE = "WISH_DEVELOPMENT_MODE";

        /**
         * Run production Minecraft inside IDE.
         */
        public static final String PROD_MINECRAFT_IN_IDE = "WISH_PROD_MINECRAFT_IN_IDE";

        /**
         * Renderer debug mode.
         */
        public static final String RENDERER_DEBUG = "WISH_RENDERER_DEBUG";


        /**
         * Enables ImGui.
         */
        public static final String ENABLE_IMGUI = "WISH_ENABLE_IMGUI";

        /**
         * Crashes on fallible rendering operations.
         */
        public static final String CRASH_ON_FALLIBLE_RENDERING =
                "WISH_ENABLE_CRASH_ON_FALLIBLE_RENDERING";

        /**
         * Shows debug messages on fallible rendering.
         */
        public static final String DEBUG_MESSAGE_ON_FALLIBLE_RENDERING =
                "WISH_ENABLE_DEBUG_MESSAGE_ON_FALLIBLE_RENDERING";

        /**
         * Enables profiling.
         */
        public static final String PROFILING = "WISH_PROFILING";

        /**
         * Profiles VRAM usage.
         */
        public static final String PROFILE_VRAM_USAGE = "WISH_PROFILE_VRAM_USAGE";


        /**
         * Enables RenderDoc.
         */
        public static final String ENABLE_RENDERDOC = "WISH_ENABLE_RENDERDOC";

        /**
         * Enables RenderDoc API validation.
         */
        public static final String ENABLE_RENDERDOC_API_VALIDATION =
                "WISH_ENABLE_RENDERDOC_API_VALIDATION";

        /**
         * Enables RenderDoc overlay.
         */
        public static final String RENDERDOC_OVERLAY_ENABLED = "WISH_RENDERDOC_OVERLAY_ENABLED";

        /**
         * Captures callstacks in RenderDoc.
         */
        public static final String RENDERDOC_CAPTURE_CALLSTACKS =
                "WISH_RENDERDOC_CAPTURE_CALLSTACKS";

        /**
         * Captures callstacks only for draw calls.
         */
        public static final String RENDERDOC_CALLSTACKS_ONLY_DRAWS =
                "WISH_RENDERDOC_CALLSTACKS_ONLY_DRAWS";

        /**
         * References all resources in RenderDoc capture.
         */
        public static final String RENDERDOC_REF_ALL_RESOURCES = "WISH_RENDERDOC_REF_ALL_RESOURCES";

        /**
         * Verifies buffer access in RenderDoc.
         */
        public static final String RENDERDOC_VERIFY_BUFFER_ACCESS =
                "WISH_RENDERDOC_VERIFY_BUFFER_ACCESS";

        /**
         * Mutes RenderDoc debug output.
         */
        public static final String RENDERDOC_DEBUG_OUTPUT_MUTE =
                "WISH_RENDERDOC_DEBUG_OUTPUT_MUTE";

        /**
         * RenderDoc capture file path.
         */
        public static final String RENDERDOC_CAPTURE_PATH = "WISH_RENDERDOC_CAPTURE_PATH";

        /**
         * Soft memory limit for RenderDoc in MB.
         */
        public static final String RENDERDOC_SOFT_MEMORY_LIMIT_MB =
                "WISH_RENDERDOC_SOFT_MEMORY_LIMIT_MB";

        /**
         * Delays for debugger attachment.
         */
        public static final String RENDERDOC_DELAY_FOR_DEBUGGER =
                "WISH_RENDERDOC_DELAY_FOR_DEBUGGER";


        /**
         * Enables NVIDIA Nsight.
         */
        public static final String ENABLE_NSIGHT = "WISH_ENABLE_NSIGHT";

        /**
         * Enables apitrace.
         */
        public static final String ENABLE_APITRACE = "WISH_ENABLE_APITRACE";

        /**
         * Traces matrix operations.
         */
        public static final String TRACE_MATRICES = "WISH_TRACE_MATRICES";

        /**
         * Disabled channel setting.
         */
        public static final String CHANNEL_DISABLED = "FE_CHANNEL_DISABLED";

        /**
         * Shadow OpenGL state tracking.
         */
        public static final String SHADOW_OPENGL_STATE = "WISH_SHADOW_OPENGL_STATE";

        /**
         * Validates OpenGL state shadow tracking.
         */
        public static final String VALIDATE_OPENGL_STATE_SHADOW =
                "WISH_VALIDATE_OPENGL_STATE_SHADOW";

        /**
         * Disables throwing assertions.
         */
        public static final String DISABLE_ASSERT_THROWS = "WISH_DISABLE_ASSERT_THROWS";

        /**
         * Enables Sentry in IDE.
         */
        public static final String ENABLE_SENTRY_IN_IDE = "WISH_ENABLE_SENTRY_IN_IDE";


        /**
         * Forces OpenGL.
         */
        public static final String FORCE_OPENGL = "WISH_FORCE_OPENGL";

        /**
         * Forces stripping of shader bindings.
         */
        public static final String FORCE_STRIP_SHADER_BINDINGS = "WISH_FORCE_STRIP_SHADER_BINDINGS";

        /**
         * Autoprofiler debug mode.
         */
        public static final String AUTOPROFILER_DEBUG = "WISH_AUTOPROFILER_DEBUG";

        /**
         * Extra resource packs.
         */
        public static final String EXTRA_RESOURCE_PACKS = "WISH_EXTRA_RESOURCE_PACKS";

        /**
         * Aternos demo mode.
         */
        public static final String ATERNOS_DEMO = "WISH_ATERNOS_DEMO";

        /**
         * Aternos URL.
         */
        public static final String ATERNOS_URL = "WISH_ATERNOS_URL";

        /**
         * Aternos host.
         */
        public static final String ATERNOS_HOST = "WISH_ATERNOS_HOST";

        /**
         * Aternos no pause mode.
         */
        public static final String ATERNOS_NO_PAUSE = "WISH_ATERNOS_NO_PAUSE";


        /**
         * Enables native UI.
         */
        public static final String NATIVE_UI = "WISH_NATIVE_UI";

        /**
         * CEF idle seconds.
         */
        public static final String CEF_IDLE_SECONDS = "WISH_CEF_IDLE_SECONDS";

        /**
         * Runs CEF (Chromium Embedded Framework) out of process.
         */
        public static final String CEF_OUT_OF_PROCESS = "WISH_CEF_OUT_OF_PROCESS";


        /**
         * Enables hardware acceleration.
         */
        public static final String HARDWARE_ACCELERATION = "WISH_HARDWARE_ACCELERATION";

        /**
         * FlowChat compositor toggle.
         */
        public static final String FLOW_CHAT_COMPOSITOR = "WISH_FLOW_CHAT_COMPOSITOR";

        /**
         * Render thread priority.
         */
        public static final String RENDER_THREAD_PRIORITY = "WISH_RENDER_THREAD_PRIORITY";

        /**
         * NVIDIA threaded GL.
         */
        public static final String NVIDIA_THREADED_GL = "WISH_NVIDIA_THREADED_GL";

        /**
         * Buffered raw mouse input.
         */
        public static final String BUFFERED_RAW_MOUSE = "WISH_BUFFERED_RAW_MOUSE";

        /**
         * Simulates all cosmetics.
         */
        public static final String SIMULATE_ALL_COSMETICS = "WISH_SIMULATE_ALL_COSMETICS";

        /**
         * Enables render graph stats.
         */
        public static final String RENDER_GRAPH_STATS = "WISH_RENDER_GRAPH_STATS";

        /**
         * GL draw diagnostics.
         */
        public static final String GL_DRAW_DIAGNOSTICS = "WISH_GL_DRAW_DIAGNOSTICS";

        /**
         * Per-pass GPU timing.
         */
        public static final String PASS_GPU_TIMING = "WISH_PASS_GPU_TIMING";

        /**
         * Main-target depth compression.
         */
        public static final String MAIN_DEPTH_COMPRESSION = "WISH_MAIN_DEPTH_COMPRESSION";

        /**
         * Depth compression for all content.
         */
        public static final String DEPTH_COMPRESSION_ALL = "WISH_DEPTH_COMPRESSION_ALL";

        /**
         * Depth compression for 3D HUD content.
         */
        public static final String DEPTH_COMPRESSION_HUD_3D = "WISH_DEPTH_COMPRESSION_HUD_3D";

        /**
         * Depth compression for post processing.
         */
        public static final String DEPTH_COMPRESSION_POST = "WISH_DEPTH_COMPRESSION_POST";

        /**
         * Depth compression level.
         */
        public static final String DEPTH_COMPRESSION_LEVEL = "WISH_DEPTH_COMPRESSION_LEVEL";

        /**
         * GPU nametags.
         */
        public static final String NAMETAG_GPU = "WISH_NAMETAG_GPU";

        /**
         * Deferred pass resume.
         */
        public static final String DEFERRED_PASS_RESUME = "WISH_DEFERRED_PASS_RESUME";

        /**
         * RGSS early out.
         */
        public static final String RGSS_EARLY_OUT = "WISH_RGSS_EARLY_OUT";

        /**
         * GPU glint.
         */
        public static final String GLINT_GPU = "WISH_GLINT_GPU";

        /**
         * Sky clear fold.
         */
        public static final String SKY_CLEAR_FOLD = "WISH_SKY_CLEAR_FOLD";

        /**
         * Dead HUD depth clear.
         */
        public static final String DEAD_HUD_DEPTH_CLEAR = "WISH_DEAD_HUD_DEPTH_CLEAR";

    }

    private static void loadConfig() {
        Path configPath = resolveConfigPath();
        File configFile = configPath.toFile();

        // A missing file is not an error: the map stays empty and only properties and the
        // environment count.
        if (!configFile.exists()) {
            initialized = true;
            return;
        }

        // Any exception while reading or parsing lands in the catch below. This includes a
        // top-level value that is not a JSON object, because getAsJsonObject throws for arrays and
        // primitives.
        try (FileReader reader = new FileReader(configFile)) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(reader).getAsJsonObject();

            // Arrays and nested objects match neither branch and are dropped.
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();

                if (value.isJsonPrimitive()) {
                    JsonPrimitive primitive = value.getAsJsonPrimitive();

                    if (primitive.isBoolean()) {
                        values.put(key, primitive.getAsBoolean());
                    } else if (primitive.isNumber()) {
                        Number num = primitive.getAsNumber();
                        // Integer versus Double is chosen from the literal text: 3 is stored as
                        // Integer 3, while 3.0 or 1.5 are stored as Double. Either type still
                        // satisfies getInt and getDouble, since both accept any Number.
                        if (primitive.getAsString().contains(".")) {
                            values.put(key, num.doubleValue());
                        } else {
                            values.put(key, num.intValue());
                        }
                    } else if (primitive.isString()) {
                        values.put(key, primitive.getAsString());
                    }
                } else if (value.isJsonNull()) {
                    // ConcurrentHashMap cannot hold null values; a null entry means unset
                    values.remove(key);
                }
            }

            initialized = true;
        } catch (Exception e) {
            // Only the message is logged, not the stack trace. The getters still fall back to
            // system properties and the environment afterwards.
            LOGGER.error("Failed to load debug configuration: {}", e.getMessage());
            initialized = true;
        }
    }

    /**
     * Windows uses LOCALAPPDATA. Linux uses XDG_DATA_HOME when it is set and otherwise
     * HOME/.local/share. macOS uses HOME/Library/Application Support. Any other OS throws
     * IllegalStateException.
     */
    private static Path resolveConfigPath() {
        if (Platform2.isWindows()) {
            return Paths.get(System.getenv("LOCALAPPDATA"), CONFIG_PATH);
        } else if (Platform2.isLinux()) {
            String dataHome = System.getenv("XDG_DATA_HOME");
            if (dataHome != null) {
                return Paths.get(dataHome, CONFIG_PATH);
            }
            return Paths.get(System.getenv("HOME"), ".local", "share", CONFIG_PATH);
        } else if (Platform2.isMacOS()) {
            return Paths.get(System.getenv("HOME"), "Library", "Application Support", CONFIG_PATH);
        } else {
            throw new IllegalStateException("Unsupported OS: " + System.getProperty("os.name"));
        }
    }

    /**
     * Looks up the key exactly, then in lower case with underscores turned into dots, so
     * WISH_RENDER_THREAD_PRIORITY becomes wish.render.thread.priority. An empty value counts as
     * absent. The dotted form is tried only when the exact key is entirely unset, so -DWISH_DEBUG=
     * yields null.
     */
    @Nullable
    private static String readSystemProperty(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            value = System.getProperty(key.toLowerCase(java.util.Locale.ROOT).replace('_', '.'));
        }
        return (value == null || value.isEmpty()) ? null : value;
    }

    @Nullable
    private static Boolean parseBooleanValue(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return switch (lower) {
            case "true", "1", "on" -> Boolean.TRUE;
            case "false", "0", "off" -> Boolean.FALSE;
            default -> null;
        };
    }

    /**
     * A key that is unset or unparseable in every source reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getBooleanOrNull(key);
        return value != null ? value : defaultValue;
    }

    /**
     * An unparseable property or environment value does not stop the search. For example, with
     * -Dwish.debug=yes and WISH_DEBUG true in the file, the file value wins. A non-boolean file
     * entry under the key is also skipped, so the environment can still decide.
     */
    @Nullable
    public static Boolean getBooleanOrNull(String key) {
        String property = readSystemProperty(key);
        if (property != null) {
            Boolean parsed = parseBooleanValue(property);
            if (parsed != null) return parsed;
        }

        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        String env = System.getenv(key);
        if (env != null) {
            Boolean parsed = parseBooleanValue(env);
            if (parsed != null) {
                return parsed;
            }
        }

        return null;
    }

    /**
     * Failures are handled unevenly here. A bad system property falls through to the file and the
     * environment, but a bad environment value returns the default at once. A Double from the file
     * is truncated by intValue, so 2.9 gives 2.
     */
    public static int getInt(String key, int defaultValue) {
        String property = readSystemProperty(key);
        if (property != null) {
            try { return Integer.parseInt(property); } catch (NumberFormatException ignored) {}
        }

        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        String env = System.getenv(key);
        if (env != null) {
            try {
                return Integer.parseInt(env);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Follows the same order as getInt. An Integer from the file widens, so 4 gives 4.0.
     */
    public static double getDouble(String key, double defaultValue) {
        String property = readSystemProperty(key);
        if (property != null) {
            try { return Double.parseDouble(property); } catch (NumberFormatException ignored) {}
        }

        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        String env = System.getenv(key);
        if (env != null) {
            try {
                return Double.parseDouble(env);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }


    /**
     * No parsing is needed, so any non-empty property wins outright. A boolean or number stored in
     * the file under the same key is not converted and is skipped.
     */
    public static String getString(String key, String defaultValue) {
        String property = readSystemProperty(key);
        if (property != null) {
            return property;
        }

        Object value = values.get(key);
        if (value instanceof String) {
            return (String) value;
        }

        String env = System.getenv(key);
        return env != null ? env : defaultValue;
    }

    /**
     * Lists only the entries loaded from the file, each with its stored type, for example
     * WISH_DEBUG = true (Boolean). Overrides from properties or the environment are not shown.
     */
    public static void logAll() {
        LOGGER.info("Debug Configuration:");
        values.forEach((key, value) -> {
            LOGGER.info("  {} = {} ({})", key, value, value != null ? value.getClass().getSimpleName() : "null");
        });
    }
}
