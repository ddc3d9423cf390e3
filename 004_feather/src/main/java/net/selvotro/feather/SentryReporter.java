/*
 * Reports errors to Sentry and enriches each outgoing event with version tags, user,
 * operating-system, device, GPU, memory and session details. init configures the SDK once and
 * installs beforeSend. beforeSend throttles non-fatal events by fingerprint, adds the context data
 * and cleans stack traces. Every capture and breadcrumb method returns early while Sentry is not
 * enabled, so these methods do nothing before init. initGlInfo must run on a thread with a current
 * OpenGL context; until it does, the GPU fields read "<unknown>". logRootCause and its helpers
 * only write dependency-injection failures to the log and send nothing.
 */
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
import java.lang.reflect.InvocationTargetException;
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
import net.fabricmc.fabric.api.resource.ModResourcePack;
import net.minecraft.class_128;
import net.minecraft.class_155;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_642;
import net.minecraft.class_9813;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

public class SentryReporter {

    private static final Logger LOGGER = DevLog.getLogger("FeatherSentry");

    private static final String SENTRY_DSN = "https://PUBLIC_KEY@sentry.example/2";
    /**
     * Classpath resource whose first line is read as the ProGuard UUID attached to the SDK
     * options.
     */
    private static final String PROGUARD_UUID_PATH = "/3fc603e4424d79dfc41dda6083dab7f3bc975266.txt";

    /**
     * These system properties and the processor count are read once at class load and reused for
     * every event.
     */
    private static final String OS_NAME = System.getProperty("os.name");
    private static final String OS_VERSION = System.getProperty("os.version");
    private static final String OS_ARCH = System.getProperty("os.arch");
    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    private static final String USER_LANGUAGE = System.getProperty("user.language");

    // Matches generated parts of method names so that frames group consistently
    private static final Pattern SCRUB_PATTERN = Pattern.compile(
            "(^m[a-zA-Z0-9]*?\\$" +
            "|\\$[a-zA-Z]{3}[0-9]{3}\\$" +
            "|\\$[0-9$]*$" +
            "|\\$[a-zA-Z]{5}$)"
    );

    private static final int MAX_BREADCRUMBS = 100;
    /**
     * Both limiters are built with a 60-second span and a count. tryAcquire is called with the
     * single key "breadcrumb" for every breadcrumb and with the event fingerprint for events.
     */
    private static final RateLimiter breadcrumbLimiter = new RateLimiter(60L, TimeUnit.SECONDS, MAX_BREADCRUMBS);
    private static final RateLimiter eventLimiter = new RateLimiter(60L, TimeUnit.SECONDS, 10);

    /**
     * Both GL strings stay null until initGlInfo runs, and readers go through orUnknown.
     */
    @Nullable
    private static String glVendor = null;

    @Nullable
    private static String glRenderer = null;

    public static void init() {
        // IDE-channel builds report only when FeatherFlags.isSentryInIde allows it.
        if (BuildInfo.channel == BuildChannel.Type.IDE && !FeatherFlags.isSentryInIde()) {
            return;
        }

        // Returning when the SDK is already enabled makes repeated init calls leave the first
        // configuration in place.
        if (Sentry.isEnabled()) {
            return;
        }

        Sentry.init(options -> {
            options.setDsn(SENTRY_DSN);
            options.setTracesSampleRate(null);
            options.setDebug(false);
            // With the SDK's own uncaught-exception handler off, an uncaught exception reaches
            // Sentry only if it is passed to one of the capture methods here.
            options.setEnableUncaughtExceptionHandler(false);
            // beforeSend can return null, which makes the SDK drop the event.
            options.setBeforeSend(SentryReporter::beforeSend);
            options.setProguardUuid(readProguardUuid());
        });
    }

    public static void initGlInfo() {
        glVendor = GL11.glGetString(GL11.GL_VENDOR);
        glRenderer = GL11.glGetString(GL11.GL_RENDERER);
    }

    /**
     * Mutates and returns the same event, or returns null to drop it. FATAL events skip the
     * limiter entirely, so crashes are never throttled here.
     */
    private static SentryEvent beforeSend(@NotNull final SentryEvent event, @NotNull final Hint hint) {
        // Non-fatal events are rate limited per fingerprint
        if (event.getLevel() != SentryLevel.FATAL) {
            // Messages that differ only in their numbers map to the same fingerprint, so they
            // share one rate-limit bucket.
            final String fingerprint = buildFingerprint(event);
            if (!eventLimiter.tryAcquire(fingerprint)) {
                return null;
            }
        }

        event.setTag("minecraft_version", getMinecraftVersion());
        event.setTag("feather_version", "b4fee7ed");
        event.setTag("build_channel", BuildInfo.channel.name());

        final User user = new User();
        user.setId(PlayerIdentity.getUserId());
        user.setUsername(class_310.method_1551().method_1548().method_1676());
        event.setUser(user);

        final Contexts contexts = event.getContexts();

        final OperatingSystem os = new OperatingSystem();
        os.setName(OS_NAME);
        os.setVersion(OS_VERSION);
        contexts.setOperatingSystem(os);

        final Device device = new Device();
        device.setArchs(new String[]{OS_ARCH});
        device.setProcessorCount(PROCESSOR_COUNT);
        device.setCpuDescription(GpuInfo.getCpuInfo());
        device.setLocale(USER_LANGUAGE);
        contexts.setDevice(device);

        final Gpu gpu = new Gpu();
        gpu.setName(getGlRenderer());
        gpu.setVendorName(getGlVendor());
        contexts.setGpu(gpu);

        final App app = new App();
        final Map<String, Object> appData = new HashMap<>();

        // Memory figures are converted to whole megabytes at send time, so a free-memory reading
        // of 536870912 bytes is stored as 512.
        final Runtime runtime = Runtime.getRuntime();
        appData.put("free_memory_mb", bytesToMegabytes(runtime.freeMemory()));
        appData.put("total_memory_mb", bytesToMegabytes(runtime.totalMemory()));
        appData.put("max_memory_mb", bytesToMegabytes(runtime.maxMemory()));
        appData.put("resource_packs", getResourcePackNames());
        appData.put("platform_mods", getPlatformMods());
        appData.put("seconds_elapsed", TaskScheduler.getSeconds());

        addDiagnostics(appData);

        final Throwable throwable = event.getThrowable();
        // Pose-stack depth is recorded only for OutOfMemoryError events.
        if (throwable instanceof OutOfMemoryError) {
            appData.put("poses", ErrorGuard.getPoseStackDepth());
        }

        // Traces are cleaned here as well, because events can reach beforeSend without going
        // through the capture methods; a null throwable is ignored.
        sanitizeStackTrace(throwable);

        // The collected map becomes the App context's unknown fields, so each key shows as its own
        // entry in the event.
        app.setUnknown(appData);
        contexts.setApp(app);

        return event;
    }

    /**
     * Adds the server and current-screen descriptions, and adds neither when method_1551 returns
     * null. The server value is "none" when field_1687 is null, "local" when field_45590 is null,
     * and otherwise field_3761.
     */
    private static void addDiagnostics(final Map<String, Object> appData) {
        final class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        String server = null;
        if (client.field_1687 == null) {
            server = "none";
        } else {
            final class_642 serverInfo = class_310.method_1551().field_1687.field_3727.field_45590;
            if (serverInfo == null) {
                server = "local";
            } else {
                server = serverInfo.field_3761;
            }
        }
        appData.put("minecraft_server_ip", server);
        appData.put("minecraft_current_screen", describeCurrentScreen(client));
    }

    /**
     * Builds the screen's class name followed by its quoted title, using "empty" for a blank
     * title, for example SomeScreen: "empty". Any Throwable while reading the screen yields
     * "unknown", so a diagnostics failure cannot abort beforeSend.
     */
    private static @NotNull String describeCurrentScreen(final class_310 client) {
        final String screenLabel;
        try {
            if (client.field_1755 == null) {
                screenLabel = "none";
            } else {
                String text = client.field_1755.method_25440().getString();
                if (text.isEmpty()) {
                    text = "empty";
                }
                screenLabel = String.format("%s: \"%s\"", client.field_1755.getClass().getName(), text);
            }
        } catch (Throwable t) {
            return "unknown";
        }
        return screenLabel;
    }

    /**
     * Uses the first available of: explicit fingerprints joined with ":", the exception class plus
     * its message with each digit run replaced by N, the bare class name, the formatted message,
     * or "unknown". An IOException with the message "read 512 of 1024" becomes
     * java.io.IOException:read N of N.
     */
    private static String buildFingerprint(final SentryEvent event) {
        final List<String> existing = event.getFingerprints();
        if (existing != null && !existing.isEmpty()) {
            return String.join(":", existing);
        }

        final Throwable throwable = event.getThrowable();
        if (throwable != null) {
            final String className = throwable.getClass().getName();
            final String message = throwable.getMessage();
            if (message != null) {
                final String normalizedMessage = message.replaceAll("\\d+", "N");
                return className + ":" + normalizedMessage;
            }
            return className;
        }

        return event.getMessage() != null ? event.getMessage().getFormatted() : "unknown";
    }

    /**
     * Mutates the throwable. It drops frames of classes starting with
     * "net.selvotro.feather.Fl", stops at the entry point, and scrubs method names. It then
     * recurses into the cause (unless it is a self-cause) and into each suppressed throwable.
     */
    private static void sanitizeStackTrace(final Throwable throwable) {
        if (throwable == null) {
            return;
        }

        final StackTraceElement[] originalTrace = throwable.getStackTrace();
        // Sized to the original trace, since frames are only ever removed, never added.
        final List<StackTraceElement> cleanTrace = new ArrayList<>(originalTrace.length);

        for (final StackTraceElement element : originalTrace) {
            final String className = element.getClassName();
            final String methodName = element.getMethodName();

            if (className.startsWith("net.selvotro.feather.Fl")) {
                continue;
            }

            // Frames from the game's entry point onwards are cut off
            final boolean isMinecraftBoundary =
                    "net.minecraft.client.main.Main".equals(className) ||
                    ("net.minecraft.client.Minecraft".equals(className) && "run".equals(methodName));

            // Breaking rather than skipping drops this frame and every frame below it.
            if (isMinecraftBoundary) {
                break;
            }

            String scrubbedMethod = scrubMethodName(methodName);

            cleanTrace.add(new StackTraceElement(
                    className,
                    scrubbedMethod,
                    element.getFileName(),
                    element.getLineNumber()
            ));
        }

        // The throwable itself is modified, so the caller and any later reporting of the same
        // object see the cleaned frames.
        throwable.setStackTrace(cleanTrace.toArray(new StackTraceElement[0]));

        final Throwable cause = throwable.getCause();
        // A throwable that is its own cause is not revisited.
        if (cause != null && cause != throwable) {
            sanitizeStackTrace(cause);
        }

        final Throwable[] suppressed = throwable.getSuppressed();
        for (final Throwable suppressedThrowable : suppressed) {
            sanitizeStackTrace(suppressedThrowable);
        }
    }

    /**
     * Each match becomes a single "$". For example, "handler$zza000$onRender" loses "$zza000$" and
     * becomes "handler$onRender", and "lambda$onTick$0" loses its trailing "$0" and becomes
     * "lambda$onTick$".
     */
    private static String scrubMethodName(final String methodName) {
        return SCRUB_PATTERN.matcher(methodName).replaceAll("\\$");
    }

    /**
     * Adds the given context string as the "context" tag on this one event. The trace is cleaned
     * before capture, and beforeSend cleans it again.
     */
    public static void captureWithContext(final Throwable e, final String context) {
        if (!Sentry.isEnabled()) {
            return;
        }

        sanitizeStackTrace(e);
        Sentry.captureException(e, scope -> scope.setTag("context", context));
    }

    public static void captureWithScope(@NotNull final Throwable e, @NotNull final ScopeCallback callback) {
        if (!Sentry.isEnabled()) {
            return;
        }

        sanitizeStackTrace(e);
        Sentry.captureException(e, callback);
    }

    /**
     * The FATAL level set in the scope exempts the event from the per-fingerprint limit in
     * beforeSend.
     */
    public static void captureFatal(final Throwable e) {
        if (!Sentry.isEnabled()) {
            return;
        }

        sanitizeStackTrace(e);
        Sentry.captureException(e, scope -> scope.setLevel(SentryLevel.FATAL));
    }

    public static void captureCrashReport(final class_128 crashReport) {
        if (!Sentry.isEnabled()) {
            return;
        }

        // The report text is rendered before the throwable's trace is cleaned, so the attached
        // crash-report.txt keeps the full frames while the event carries the cleaned ones.
        final String report = crashReport.method_60920(class_9813.field_52181);
        sanitizeStackTrace(crashReport.method_564());
        Sentry.captureException(crashReport.method_564(), scope -> {
            scope.setLevel(SentryLevel.FATAL);
            scope.addAttachment(new Attachment(
                    report.getBytes(StandardCharsets.UTF_8),
                    "crash-report.txt", "text/plain"
            ));
        });
    }

    public static void addBreadcrumb(final String message) {
        if (!Sentry.isEnabled()) {
            return;
        }

        // All breadcrumbs share one limiter key, so the limit applies to breadcrumbs as a whole
        // rather than per message.
        if (!breadcrumbLimiter.tryAcquire("breadcrumb")) {
            return;
        }

        // An Exception thrown by the SDK while recording a breadcrumb is swallowed here instead of
        // reaching the caller.
        try {
            Sentry.addBreadcrumb(message);
        } catch (Exception ignored) {
        }
    }

    public static void addLabeledBreadcrumb(final String label, final String value) {
        addBreadcrumb(label + ": " + value);
    }

    /**
     * Finds the first injection exception in the cause chain and logs its most useful cause;
     * nothing is sent to Sentry. A CreationException with no cause has each of its error messages
     * logged separately. Any other causeless injection error logs its own frames. Otherwise, the
     * unwrapped cause is logged.
     */
    public static void logRootCause(final Throwable throwable, final String context) {
        final Throwable error = findInjectionCause(throwable);
        if (error == null) {
            return;
        }

        Throwable cause = error.getCause();
        if (cause == null && error instanceof CreationException creationException) {
            LOGGER.error("Detected CreationException without a direct cause");
            creationException.getErrorMessages().forEach(message -> {
                final Throwable messageCause = message.getCause();
                if (messageCause != null) {
                    final Throwable rootCause = unwrapRootCause(messageCause);
                    LOGGER.error("Root cause: {}", rootCause.getClass().getName());
                    LOGGER.error("Message: {}", rootCause.getMessage());
                    LOGGER.error("Stack trace:", rootCause);
                } else {
                    // Reading a message can itself throw, so that failure is logged instead of
                    // stopping the loop over the remaining messages.
                    try {
                        LOGGER.error("Error message (no cause): {}", message.getMessage());
                    } catch (Throwable e) {
                        LOGGER.error("Error message retrieval failed: {}", e.getMessage());
                    }
                }
            });
            return;
        }

        if (cause == null) {
            LOGGER.error("Detected {}", error.getClass().getSimpleName());
            // Each frame is logged as its own line because there is no cause to attach as a
            // throwable.
            Arrays.stream(error.getStackTrace()).forEach(element -> LOGGER.error(element));
            return;
        }

        final Throwable rootCause = unwrapRootCause(cause);
        // Log4j treats the extra rootCause argument, which has no placeholder, as the throwable,
        // so its stack trace is printed after the message.
        LOGGER.error(
                "Detected {} with {} as root cause",
                error.getClass().getSimpleName(),
                rootCause.getClass().getSimpleName(),
                rootCause
        );
    }

    /**
     * Peels InvocationTargetException and IllegalStateException wrappers and stops at any other
     * type, a null cause or a self-cause. For example, InvocationTargetException wrapping
     * IllegalStateException wrapping NullPointerException yields the NullPointerException, while a
     * lone IllegalStateException is returned unchanged.
     */
    private static Throwable unwrapRootCause(final Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            if (current instanceof InvocationTargetException || current instanceof IllegalStateException) {
                final Throwable cause = current.getCause();
                if (cause == null || cause == current) {
                    break;
                }
                current = cause;
            } else {
                break;
            }
        }
        return current;
    }

    /**
     * Checks the given throwable first, then each cause in turn, and returns the first
     * ConfigurationException, CreationException, ProvisionException or ErrorsException; returns
     * null if the chain ends without one. The argument must not be null.
     */
    @Nullable
    public static Throwable findInjectionCause(final Throwable throwable) {
        if (throwable instanceof ConfigurationException
                || throwable instanceof CreationException
                || throwable instanceof ProvisionException
                || throwable instanceof ErrorsException) {
            return throwable;
        }

        if (throwable.getCause() == null) {
            return null;
        }

        return findInjectionCause(throwable.getCause());
    }

    private static String getGlVendor() {
        return orUnknown(glVendor);
    }

    private static String getGlRenderer() {
        return orUnknown(glRenderer);
    }

    private static String orUnknown(@Nullable final String value) {
        return (value == null) ? "<unknown>" : value;
    }

    private static String getMinecraftVersion() {
        return class_155.method_16673().comp_4025();
    }

    /**
     * Divides as a double and truncates toward zero, so 1572864 bytes gives 1.
     */
    private static int bytesToMegabytes(final long bytes) {
        return (int) (bytes / (1024.0 * 1024.0));
    }

    /**
     * Leaves out packs that are ModResourcePack instances and maps the remaining ones through
     * class_3262::method_14409.
     */
    private static List<String> getResourcePackNames() {
        return class_310.method_1551().method_1478().method_29213()
                .filter(
                        pack -> !(pack instanceof ModResourcePack)
                )
                .map(class_3262::method_14409)
                .collect(Collectors.toList());
    }

    /**
     * Each mod becomes name:version, for example "example:1.2.0".
     */
    private static List<String> getPlatformMods() {
        return ModList.getMods().stream()
                .map(mod -> String.join(":", mod.getName(), mod.getVersion()))
                .collect(Collectors.toList());
    }

    /**
     * Returns null when the resource is missing or reading throws an IOException; otherwise
     * returns the first line, trimmed.
     */
    @Nullable
    private static String readProguardUuid() {
        try (final InputStream stream = SentryReporter.class.getResourceAsStream(PROGUARD_UUID_PATH)) {
            if (stream == null) {
                return null;
            }

            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                return reader.readLine().trim();
            }
        } catch (IOException e) {
            return null;
        }
    }

}
