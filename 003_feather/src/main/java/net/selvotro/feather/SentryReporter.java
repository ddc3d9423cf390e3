package net.selvotro.feather;

import feather.lib.sentry.Attachment;
import feather.lib.sentry.Hint;
import feather.lib.sentry.ScopeCallback;
import feather.lib.sentry.Sentry;
import feather.lib.sentry.SentryEvent;
import feather.lib.sentry.SentryLevel;
import feather.lib.sentry.protocol.App;
import feather.lib.sentry.protocol.Contexts;
import feather.lib.sentry.protocol.Device;
import feather.lib.sentry.protocol.Gpu;
import feather.lib.sentry.protocol.OperatingSystem;
import feather.lib.sentry.protocol.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.ConfigurationException;
import net.selvotro.vendor.com.google.inject.CreationException;
import net.selvotro.vendor.com.google.inject.ProvisionException;
import net.selvotro.vendor.com.google.inject.internal.ErrorsException;
import net.selvotro.vendor.com.google.inject.spi.Message;
import net.fabricmc.fabric.api.resource.ModResourcePack;
import net.minecraft.class_128;
import net.minecraft.class_155;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_642;
import net.minecraft.class_9813;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

/**
 * Sentry error reporting for the client
 *
 * <p>This class captures exceptions with context data, GPU/OS information, and custom
 * breadcrumbs for debugging client-side issues.</p>
 *
 * <p><b>Event Context:</b></p>
 * {@link SentryEvent}'s include custom context data such as:
 * <ul>
 *   <li>Minecraft version and client version</li>
 *   <li>Account id and username</li>
 *   <li>Resource pack and platform/provider mod information</li>
 *   <li>GPU vendor and model information for rendering issues</li>
 *   <li>Memory usage and server information</li>
 * </ul>
 */
public class SentryReporter {

    /**
     * Passed to options.setDsn in init; changing it changes where every event from this class is
     * sent.
     */
    private static final String SENTRY_DSN_URL =
            "https://PUBLIC_KEY@sentry.example/2";

    // Proguard UUID resource for stack trace deobfuscation
    private static final String PROGUARD_UUID_PATH =
            "/3fc603e4424d79dfc41dda6083dab7f3bc975266.txt";

    // System information cached at startup
    private static final String OS_NAME = System.getProperty("os.name");
    /**
     * These values are read once when the class loads, so later changes to the system properties
     * never reach events.
     */
    private static final String OS_VERSION = System.getProperty("os.version");
    private static final String OS_ARCH = System.getProperty("os.arch");
    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    private static final String USER_LANGUAGE = System.getProperty("user.language");

    // Pattern to normalize generated parts of stack frame method names for better error grouping in Sentry
    // Matches: a leading "m...$" prefix, "$abc123$" markers, trailing "$" plus digits, and trailing "$" plus five letters
    private static final Pattern STACK_FRAME_PATTERN =
            Pattern.compile("(^m[a-zA-Z0-9]*?\\$|\\$[a-zA-Z]{3}[0-9]{3}\\$|\\$[0-9$]*$|\\$[a-zA-Z]{5}$)");

    private static final int MAX_FINGERPRINT_LENGTH = 100;
    /**
     * Every breadcrumb uses the single key "breadcrumb", so all breadcrumbs share one limit rather
     * than one per message.
     */
    private static final RateLimiter breadcrumbLimiter = new RateLimiter(60, TimeUnit.SECONDS, 100);
    /**
     * Keyed by buildEventFingerprint, so each distinct fingerprint has its own limit; FATAL events
     * never consult it.
     */
    private static final RateLimiter eventLimiter = new RateLimiter(60, TimeUnit.SECONDS, 10);

    /**
     * Stays null until initGlInfo runs; reports then show "<unknown>" through orUnknown.
     */
    @Nullable
    private static String gpuVendor = null;

    @Nullable
    private static String gpuRenderer = null;

    /**
     * Initializes Sentry error tracking outside of the IDE
     *
     * <p>Configures Sentry with:</p>
     * <ul>
     *   <li>The client's DSN for error reporting</li>
     *   <li>Transaction sampling disabled (performance monitoring)</li>
     *   <li>Custom event processing and context enrichment</li>
     *   <li>Proguard UUID for stack trace deobfuscation</li>
     * </ul>
     */
    public static void init() {
        // Skip initialization when running from the IDE
        if (BuildConfig.channel == RunEnvironment.Type.IDE) {
            // Returning here leaves Sentry disabled, so every capture method and addBreadcrumb
            // return without doing anything.
            return;
        }

        // Once Sentry is enabled, a repeated call returns here instead of initializing a second
        // time.
        if (Sentry.isEnabled()) {
            return; // Already initialized
        }

        Sentry.init(
                (options) -> {
                    options.setDsn(SENTRY_DSN_URL);
                    options.setTracesSampleRate(null); // Disable performance monitoring
                    options.setDebug(false); // Disable verbose logging
                    // Sentry installs no uncaught exception handler of its own; errors have to be
                    // handed to it, for example through the capture methods below.
                    options.setEnableUncaughtExceptionHandler(false);
                    // Runs for every event sent, so rate limiting and enrichment apply to all
                    // captures alike.
                    options.setBeforeSend(SentryReporter::beforeSend);

                    // Enable stack trace deobfuscation in Sentry dashboard
                    options.setProguardUuid(loadProguardUuid());
                });
    }

    /**
     * Initializes OpenGL information collection
     *
     * <p>This must be called after OpenGL context creation (GPU info like vendor/renderer requires
     * an active context).</p>
     */
    public static void initGlInfo() {
        // glGetString needs a current GL context on the calling thread, which is why this waits
        // until after context creation.
        gpuVendor = GL11.glGetString(GL11.GL_VENDOR);
        gpuRenderer = GL11.glGetString(GL11.GL_RENDERER);
    }

    /**
     * Processes events before they are sent to Sentry's servers
     *
     * <p>Enriches events with:</p>
     * <ul>
     *   <li>Client version and build channel information</li>
     *   <li>Account id and username</li>
     *   <li>GPU vendor and renderer details for rendering-related issues</li>
     *   <li>System information (OS, architecture, processor count)</li>
     *   <li>Loaded mods and resource packs context</li>
     *   <li>Memory usage and elapsed time</li>
     *   <li>Current screen/server information</li>
     *   <li>Stack trace sanitization for better error grouping</li>
     * </ul>
     *
     * @param event The Sentry event to process
     * @param hint Additional context and metadata for the event
     * @return The processed event, or null to cancel sending
     */
    private static SentryEvent beforeSend(@NotNull SentryEvent event, @NotNull Hint hint) {
        // Rate-limit non-fatal events per fingerprint
        // Fatal events skip the rate-limit check
        if (event.getLevel() != SentryLevel.FATAL) {
            // The fingerprint is built from the event before any enrichment, so the tags and
            // contexts added below never affect rate limiting.
            String fingerprint = buildEventFingerprint(event);

            // Returning null drops the event; nothing is sent for it.
            if (!eventLimiter.tryAcquire(fingerprint)) {
                return null;
            }
        }

        event.setTag("minecraft_version", getMinecraftVersion());
        event.setTag("feather_version", "91b9349b");
        event.setTag("build_channel", BuildConfig.channel.name());

        User user = new User();
        user.setId(SessionUtil.getAccountUuidString());
        user.setUsername(class_310.method_1551().method_1548().method_1676());
        event.setUser(user);

        // Add system and client context
        Contexts contexts = event.getContexts();

        // Operating system information for platform-specific issues
        OperatingSystem os = new OperatingSystem();
        os.setName(OS_NAME);
        os.setVersion(OS_VERSION);
        contexts.setOperatingSystem(os);

        // Device/hardware information for performance and compatibility issues
        Device device = new Device();
        device.setArchs(new String[]{OS_ARCH});
        device.setProcessorCount(PROCESSOR_COUNT);
        device.setCpuDescription(GpuInfo.getCpuInfo());
        device.setLocale(USER_LANGUAGE);
        contexts.setDevice(device);

        // GPU information for rendering and graphics-related errors
        Gpu gpu = new Gpu();
        // Both values fall back to "<unknown>" when initGlInfo has not run yet.
        gpu.setName(getGpuRenderer());
        gpu.setVendorName(getGpuVendor());
        contexts.setGpu(gpu);

        // Client specific context and metrics
        App app = new App();
        Map<String, Object> appInfo = new HashMap<>();

        // Memory usage for performance debugging
        Runtime runtime = Runtime.getRuntime();
        // Whole megabytes, truncated by bytesToMb; for example, 1,610,612,736 bytes is reported as
        // 1536.
        appInfo.put("free_memory_mb", bytesToMb(runtime.freeMemory()));
        appInfo.put("total_memory_mb", bytesToMb(runtime.totalMemory()));
        appInfo.put("max_memory_mb", bytesToMb(runtime.maxMemory()));

        // Installed packs
        appInfo.put("resource_packs", getResourcePacks());
        appInfo.put("platform_mods", getPlatformMods());

        appInfo.put("seconds_elapsed", TaskScheduler.getSeconds());

        addServerContext(appInfo);

        // Add pose stack depth for OOM errors
        if (event.getThrowable() instanceof OutOfMemoryError) {
            appInfo.put("poses", RenderMatrices.poseDepth());
        }

        // Sanitize stack frames for better error grouping
        sanitizeStackTrace(event.getThrowable());

        app.setUnknown(appInfo);
        contexts.setApp(app);

        return event;
    }

    /**
     * Adds Minecraft-specific context information
     * such as server address and current screen state.
     */
    private static void addServerContext(Map<String, Object> appInfo) {
        class_310 client = class_310.method_1551();

        // Without a client instance, neither the server nor the screen key is added.
        if (client == null) {
            return;
        }

        // Server connection context
        String serverIp = null;

        // Three outcomes: "none" when field_1687 is null, "local" when it has no server entry,
        // otherwise that entry's field_3761.
        if (client.field_1687 == null) {
            serverIp = "none";
        } else {
            class_310 minecraft = class_310.method_1551();
            class_642 serverEntry = minecraft.field_1687.field_3727.field_45590;

            if (serverEntry == null) {
                serverIp = "local";
            } else {
                serverIp = serverEntry.field_3761;
            }
        }

        appInfo.put("minecraft_server_ip", serverIp);

        // Current UI state for context during errors
        appInfo.put("minecraft_current_screen", describeCurrentScreen(client));
    }

    @NotNull
    private static String describeCurrentScreen(class_310 client) {
        // Catches Throwable so that a failure here can never abort beforeSend and lose the whole
        // report.
        try {
            if (client.field_1755 == null) {
                return "none";
            } else {
                String title = client.field_1755.method_25440().getString();

                if (title.isEmpty()) {
                    title = "empty";
                }

                // Produces the class name followed by the quoted title, for example
                // pkg.SomeScreen: "empty" when the title is blank.
                return String.format("%s: \"%s\"", ((Object) client.field_1755).getClass().getName(), title);
            }
        } catch (Throwable problem) {
            // Any failure while describing the current screen is ignored
            return "unknown";
        }
    }

    /**
     * Explicit fingerprints win and are joined with ":". Otherwise the exception class and message
     * are used, with digit runs replaced, so "IOException:Timeout after 30 ms" becomes
     * "IOException:Timeout after N ms". Without a throwable, the formatted message or "unknown" is
     * used. Causes are never consulted.
     */
    private static String buildEventFingerprint(SentryEvent event) {
        List<String> eventSpecificFingerprints = event.getFingerprints();

        // Preferring explicitly set fingerprints over automated ones
        if (eventSpecificFingerprints != null && !eventSpecificFingerprints.isEmpty()) {
            return String.join(":", eventSpecificFingerprints);
        }

        Throwable throwable = event.getThrowable();

        if (throwable != null) {
            String exceptionName = throwable.getClass().getName();
            String message = throwable.getMessage();

            if (message != null) {
                // Replacing numbers with N so messages differing only in numbers share a fingerprint
                return exceptionName + ":" + message.replaceAll("\\d+", "N");
            }

            return exceptionName;
        }

        return event.getMessage() != null ? event.getMessage().getFormatted() : "unknown";
    }

    /**
     * Sanitizes the stack trace by removing frames from the start of the Minecraft main loop onwards
     * and normalizing method names. Causes and suppressed exceptions are sanitized as well.
     *
     * @param throwable the throwable to sanitize
     */
    private static void sanitizeStackTrace(Throwable throwable) {
        // Also ends the recursion over causes and suppressed exceptions.
        if (throwable == null) {
            return;
        }

        StackTraceElement[] originalStackTrace = throwable.getStackTrace();
        List<StackTraceElement> cleanedFrames = new ArrayList<>(originalStackTrace.length);

        for (StackTraceElement element : originalStackTrace) {
            String className = element.getClassName();
            String methodName = element.getMethodName();

            // Skip frames of classes whose name starts with the AE prefix
            if (className.startsWith("net.selvotro.feather.AE")) {
                continue;
            }

            // Cut off stack trace at the start of Minecraft's main game loop
            boolean shouldCutOff =
                    "net.minecraft.client.main.Main".equals(className)
                            || (class_310.class.getName().equals(className) && "method_1514".equals(methodName));

            // The cutoff frame and everything below it (the outer callers) are dropped; frames
            // above it are kept.
            if (shouldCutOff) {
                break;
            }

            String sanitizedMethodName = sanitizeFrameName(methodName);
            // The new element keeps class, file and line, but not the module or class loader
            // details of the original.
            StackTraceElement sanitizedElement = new StackTraceElement(
                    className,
                    sanitizedMethodName,
                    element.getFileName(),
                    element.getLineNumber());
            cleanedFrames.add(sanitizedElement);
        }

        // May set an empty trace if the very first frame is a cutoff frame.
        throwable.setStackTrace(cleanedFrames.toArray(new StackTraceElement[0]));

        Throwable cause = throwable.getCause();
        // Skips only a throwable that is its own cause.
        if (cause != null && cause != throwable) {
            sanitizeStackTrace(cause);
        }

        // Suppressed exceptions are sanitized recursively in the same way, including their causes.
        for (Throwable currentThrowable : throwable.getSuppressed()) {
            sanitizeStackTrace(currentThrowable);
        }
    }

    /**
     * Sanitizes stack frame method names by replacing the parts matched by
     * {@link #STACK_FRAME_PATTERN} with a single "$"
     *
     * @param frameName The original method name from the stack frame
     * @return The sanitized frame name for consistent error grouping
     */
    private static String sanitizeFrameName(String frameName) {
        // Examples: "lambda$render$0" becomes "lambda$render$", and "handler$abc123$tick" becomes
        // "handler$tick".
        return STACK_FRAME_PATTERN.matcher(frameName).replaceAll("\\$");
    }

    /**
     * Captures an exception with a context tag for categorized error reporting.
     *
     * @param t The exception or error that occurred
     * @param context A short context string that will be attached as a "context" tag
     */
    public static void captureWithContext(Throwable t, String context) {
        if (!Sentry.isEnabled()) {
            return;
        }

        // Mutates t itself; beforeSend sanitizes the same object again when the event is
        // processed.
        sanitizeStackTrace(t);

        Sentry.captureException(
                t,
                scope -> {
                    // Add a tag for filtering/grouping by context
                    scope.setTag("context", context);
                });
    }

    /**
     * Captures an exception with a custom Sentry ScopeCallback configuration.
     *
     * @param t              The exception or error that occurred
     * @param scopeFunction  A callback to configure the Sentry scope
     */
    public static void captureWithCallback(
            @NotNull Throwable t, @NotNull ScopeCallback scopeFunction) {
        if (!Sentry.isEnabled()) {
            return;
        }

        sanitizeStackTrace(t);

        Sentry.captureException(t, scopeFunction);
    }

    /**
     * Captures an exception with FATAL level.
     */
    public static void captureFatal(Throwable t) {
        if (!Sentry.isEnabled()) {
            return;
        }

        sanitizeStackTrace(t);

        // FATAL level makes beforeSend skip the per-fingerprint event limit.
        Sentry.captureException(t, scope -> scope.setLevel(SentryLevel.FATAL));
    }

    /**
     * Reports the cause of a crash report as a FATAL event with the full report attached
     * */
    public static void captureCrashReport(class_128 crashReport) {
        if (!Sentry.isEnabled()) {
            return;
        }

        // The report text is taken before sanitizing, so it is built before any frames of the
        // crash throwable are trimmed.
        String fullReport = crashReport.method_60920(class_9813.field_52181);

        sanitizeStackTrace(crashReport.method_564());

        Sentry.captureException(crashReport.method_564(), scope -> {
            scope.setLevel(SentryLevel.FATAL);

            scope.addAttachment(new Attachment(fullReport.getBytes(StandardCharsets.UTF_8), "crash-report.txt", "text/plain"));
        });
    }

    /**
     * Adds a breadcrumb to the current Sentry scope
     *
     * Breadcrumbs are traces of events leading up to a crash, providing context for debugging.
     * They are rate limited.
     *
     * @param fingerprint The message to record
     */
    public static void addBreadcrumb(String fingerprint) {
        if (!Sentry.isEnabled()) {
            return;
        }

        // Once the shared limit is used up, breadcrumbs are dropped without any notice.
        if (!breadcrumbLimiter.tryAcquire("breadcrumb")) {
            return;
        }

        try {
            // Exceptions thrown by Sentry here are swallowed, so adding a breadcrumb never throws
            // an Exception into the caller.
            Sentry.addBreadcrumb(fingerprint);
        } catch (Exception ignored) {
            // Failures while adding a breadcrumb are ignored
        }
    }

    /**
     * Adds a breadcrumb built from operation name & description
     * */
    public static void addDetailedBreadcrumb(String operation, String description) {
        // For example, ("load", "config") gives "load: config"; a null part appears as "null".
        String detailedFingerprint = operation + ": " + description;

        addBreadcrumb(detailedFingerprint);
    }

    /**
     * Logs detailed information about the first Guice exception found in the cause chain
     * to help with debugging.
     *
     * @param exception the exception to inspect
     * @param injectorKey not used
     */
    public static void logCaptureFailure(Throwable exception, String injectorKey) {
        // Returns without logging when no Guice exception appears in the chain.
        Throwable cause = findReportableCause(exception);

        if (cause == null) {
            return;
        }

        Throwable subCause = cause.getCause();

        // Without a sub-cause, CreationException lists its Guice messages and any other type logs
        // its own frames. With a sub-cause, the sub-cause is logged instead.
        if (subCause == null) {
            if (cause instanceof CreationException creationException) {
                FeatherLog.logger.error(
                        "FeatherSentry", "Detected CreationException without a cause");

                for (Message message : creationException.getErrorMessages()) {
                    FeatherLog.logger.errorFormatted(
                            "FeatherSentry", "Error message: {}", message.toString());
                }

            } else {
                FeatherLog.logger.errorFormatted(
                        "FeatherSentry", "Detected {}", cause.getClass().getSimpleName());
                Arrays.stream(cause.getStackTrace())
                        .forEach(
                                stackTraceElement ->
                                        FeatherLog.logger.error("FeatherSentry", stackTraceElement));
            }
        } else {
            FeatherLog.logger.errorFormatted(
                    "FeatherSentry",
                    "Detected {} with {} as a cause",
                    cause.getClass().getSimpleName(),
                    subCause.getClass().getSimpleName());
            FeatherLog.logger.logThrowable(subCause);
        }
    }

    /**
     * Walks the cause chain and returns the first Guice configuration, creation,
     * provision or errors exception
     *
     * @param throwable Exception to look for cause in
     * @return Cause found or null
     */
    @Nullable
    public static Throwable findReportableCause(Throwable throwable) {
        // If not reportable, then search deeper in cause chain
        if (!(throwable instanceof ConfigurationException
                || throwable instanceof CreationException
                || throwable instanceof ProvisionException
                || throwable instanceof ErrorsException)) {
            // Reaching the end of the chain without a match yields null.
            if (throwable.getCause() == null) {
                return null;
            }

            return findReportableCause(throwable.getCause());
        } else {
            return throwable;
        }
    }

    // == Utility methods for client information collection ==

    private static String getGpuVendor() {
        return orUnknown(gpuVendor);
    }

    private static String getGpuRenderer() {
        return orUnknown(gpuRenderer);
    }

    private static String orUnknown(@Nullable String value) {
        return value == null ? "<unknown>" : value;
    }

    private static String getMinecraftVersion() {
        return class_155.method_16673().comp_4025();
    }

    private static int bytesToMb(long bytes) {
        // Divides as a double, then truncates; 524,287 bytes gives 0. The narrowing cast
        // saturates, so Long.MAX_VALUE, which maxMemory returns when there is no limit, becomes
        // Integer.MAX_VALUE.
        return (int) (bytes / (1024.0 * 1024.0));
    }

    private static List<String> getResourcePacks() {
        // ModResourcePack entries are filtered out, so packs supplied by mods are not listed.
        return class_310.method_1551().method_1478().method_29213()
                .filter(pack -> !(pack instanceof ModResourcePack))
                .map(class_3262::method_14409)
                .collect(Collectors.toList());
    }

    private static List<String> getPlatformMods() {
        // Each entry has the form "name:version", for example "examplemod:1.2.0".
        return ModListProvider.getModList().stream()
                .map(mod -> String.join(":", mod.getName(), mod.getVersion()))
                .collect(Collectors.toList());
    }

    @Nullable
    private static String loadProguardUuid() {
        // A missing resource or a read failure gives null, leaving Sentry without a ProGuard UUID.
        // Only the first line is used, trimmed.
        try (InputStream stream =
                     SentryReporter.class.getResourceAsStream(PROGUARD_UUID_PATH)) {

            if (stream == null) {
                return null;
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                return reader.readLine().trim();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
