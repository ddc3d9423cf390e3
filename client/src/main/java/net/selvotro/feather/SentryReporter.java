/*
 * Sends client errors and crashes to Sentry with game and system context, and logs the root causes
 * of Guice failures. init configures the SDK with beforeSend as its per-event hook and chains a
 * default uncaught-exception handler in front of any existing one. The capture methods skip
 * throwables already seen (tracked in weak-keyed sets), rewrite their stack traces and pass them
 * to Sentry, which then runs each event through beforeSend. beforeSend drops non-fatal events over
 * a per-fingerprint rate limit, then adds tags, OS, device, GPU, memory, pack and mod details, and
 * the mod whose jar first appears on the stack. Every capture and breadcrumb call returns without
 * sending while Sentry.isEnabled is false, so calls made before init, or in an IDE launch without
 * the flag, send nothing.
 */
package net.selvotro.feather;

import feather.lib.sentry.Attachment;
import feather.lib.sentry.Hint;
import feather.lib.sentry.ScopeCallback;
import feather.lib.sentry.Sentry;
import feather.lib.sentry.SentryEvent;
import feather.lib.sentry.SentryLevel;
import feather.lib.sentry.exception.ExceptionMechanismException;
import feather.lib.sentry.protocol.App;
import feather.lib.sentry.protocol.Contexts;
import feather.lib.sentry.protocol.Device;
import feather.lib.sentry.protocol.Gpu;
import feather.lib.sentry.protocol.Mechanism;
import feather.lib.sentry.protocol.OperatingSystem;
import feather.lib.sentry.protocol.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A facade around the vendored Sentry SDK. All crash-reporting goes through here.
 */
public class SentryReporter {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishSentry");

    private static final String dsn = "https://SENTRY_PUBLIC_KEY@sentry.crashreports.example/4";
    /**
     * Bounds how long the fatal paths block in Sentry.flush, and is also handed to the SDK as its
     * flush timeout, so a crash waits at most three seconds for delivery.
     */
    private static final long flushTimeoutMillis = 3_000L;

    /**
     * Classpath resource read by readProguardUuid; when it is absent, the UUID option is set to
     * null.
     */
    private static final String uuidResourcePath = "/3fc603e4424d79dfc41dda6083dab7f3bc975266.txt";

    /**
     * Read once at class load and reused for every event; each is null if the JVM does not define
     * that property.
     */
    private static final String osName = System.getProperty("os.name");
    private static final String osVersion = System.getProperty("os.version");
    private static final String osArch = System.getProperty("os.arch");
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    private static final String userLanguage = System.getProperty("user.language");

    /**
     * Used by stripMethodSuffix: "lambda$render$0" becomes "lambda$render$" through the
     * trailing-digits branch, and "handler$zbc000$onTick" becomes "handler$onTick" through the
     * three-letters-three-digits branch.
     */
    private static final Pattern obfuscatedNamePattern =
            Pattern.compile("(^m[a-zA-Z0-9]*?\\$|\\$[a-zA-Z]{3}[0-9]{3}\\$|\\$[0-9$]*$|\\$[a-zA-Z]{5}$)");

    private static final int breadcrumbLimit = 100;
    /**
     * All breadcrumbs share one limiter key, so this 60-second, 100-count budget applies to the
     * whole stream rather than to each message.
     */
    private static final RateLimiter breadcrumbLimiter =
            new RateLimiter(60L, TimeUnit.SECONDS, breadcrumbLimit);
    /**
     * Keyed by fingerprintOf in beforeSend, so each distinct non-fatal error has its own
     * 60-second, 10-count budget; fatal events never consult it.
     */
    private static final RateLimiter eventLimiter =
            new RateLimiter(60L, TimeUnit.SECONDS, 10);

    /**
     * cached by loadSystemInfo
     */
    private static @Nullable String gpuVendor = null;
    private static @Nullable String gpuName = null;
    private static @Nullable String cpuInfo = null;

    /**
     * Throwables already reported, to avoid sending them twice
     */
    private static final Set<Throwable> capturedThrowables =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
    /**
     * Kept separate from capturedThrowables so that a throwable already sent as non-fatal can
     * still be reported once more as a fatal crash. Throwable does not override equals, so both
     * sets compare by identity, and the weak keys let reported throwables be garbage-collected.
     */
    private static final Set<Throwable> reportedCrashes =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    /**
     * Makes a second init call unable to wrap the handler it installed earlier.
     */
    private static final AtomicBoolean uncaughtHandlerInstalled = new AtomicBoolean();
    /**
     * Flipped before the session is started, so even a failed start is not retried.
     */
    private static final AtomicBoolean sessionStarted = new AtomicBoolean();

    /**
     * Applied with replaceFirst from the first separator followed by a digit:
     * "examplemod-fabric-1.2.3+mc1.20" becomes "examplemod-fabric", while "mod-mc1.20" is left
     * whole because "-m" does not match.
     */
    private static final Pattern versionSuffixPattern =
            Pattern.compile("[-_+]v?\\d.*$");

    /** Lazily resolved and cached via {@link #getOwnJarName()}. */
    private static volatile @Nullable String ownJarName;
    /** True once {@link #ownJarName} has been resolved (avoids re-resolving a real {@code null}). */
    private static volatile boolean ownJarResolved;

    /**
     * Returns early in IDE launches unless the flag allows it, and when the SDK is already
     * enabled, so repeated calls configure nothing twice.
     */
    public static void init() {
        // don't init sentry in IDE
        if (BuildInfo.launchType == LaunchEnvironment.LaunchType.IDE && !WishFlags.isSentryInIde()) {
            return;
        }

        if (Sentry.isEnabled()) {
            return;
        }

        Sentry.init(options -> {
            options.setDsn(dsn);
            options.setRelease("wish-client@babb219e");
            options.setEnvironment(BuildInfo.launchType.getToken());
            options.setSendDefaultPii(false);
            options.setTracesSampleRate(null); // tracing off: errors only
            options.setDebug(false);
            options.setEnableUncaughtExceptionHandler(false); // we install our own below, beforeSend still applies
            options.setFlushTimeoutMillis(flushTimeoutMillis);
            options.setBeforeSend(SentryReporter::beforeSend);
            // May be null when the resource is missing or unreadable; the rest of the
            // configuration does not depend on it.
            options.setProguardUuid(readProguardUuid());
            // Sentry's own settings (sentry.dsn, SENTRY_DSN, sentry.properties) take precedence over these.
            options.setEnableExternalConfiguration(true);
        }, true);

        // Installed only after Sentry.init, so the handler's captures find the SDK enabled; the
        // early returns above also skip installing it.
        installUncaughtHandler();
    }

    /**
     * Starts a Sentry session so release health can be reported from this launch.
     */
    public static void startLaunchSession() {
        // The release is rewritten with the Minecraft version before the session starts, so
        // release health is grouped per game version. For example, a version "1.21 Pre-Release 1"
        // yields the suffix "+mc1.21-Pre-Release-1", since spaces become '-'.
        if (!Sentry.isEnabled() || !sessionStarted.compareAndSet(false, true)) {
            return;
        }
        try {
            String normalizedVersion = getMinecraftVersion().replaceAll("[^A-Za-z0-9._-]", "-");
            Sentry.getCurrentHub().getOptions().setRelease("wish-client@babb219e+mc" + normalizedVersion);
            Sentry.startSession();
        } catch (Throwable throwable) {
            logger.error("start sentry launch session", throwable);
        }
    }

    private static void installUncaughtHandler() {
        if (!uncaughtHandlerInstalled.compareAndSet(false, true)) {
            return;
        }
        // Captured once at install time; the new handler forwards to it so that existing crash
        // handling still runs.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Reporting is wrapped so that a failure inside Sentry can never stop the previous
            // handler or the log line from running.
            try {
                final String threadName = thread.getName();
                captureThrowable(throwable, scope -> {
                    scope.setTag("context", "uncaught");
                    scope.setTag("thread", threadName);
                });
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            } else {
                logger.error("Uncaught exception on thread {}", thread.getName(), throwable);
            }
        });
    }

    /**
     * Until this runs, the GPU fields stay null and events report "<unknown>" for them.
     */
    public static void loadSystemInfo() {
        gpuVendor = GraphicsInfo.getVendor();
        gpuName = GraphicsInfo.getRenderer();
        cpuInfo = GraphicsInfo.getVersion();
    }

    private static SentryEvent beforeSend(final @NotNull SentryEvent event, final @NotNull Hint hint) {
        // Returning null from this hook drops the event. FATAL events skip the limiter, so crash
        // reports are never throttled.
        if (event.getLevel() != SentryLevel.FATAL) {
            String fingerprint = fingerprintOf(event); // cap identical non-fatal events within each window
            if (!eventLimiter.tryAcquire(fingerprint)) {
                return null;
            }
        }

        String prefix = ""; // launches without IPC are marked as standalone
        // An unset property parses as false, so a launch without the property is tagged, for
        // example, "standalone-1.20.1".
        if (!Boolean.parseBoolean(System.getProperty("wish.ipc.enabled"))) {
            prefix = "standalone-";
        }
        event.setTag("minecraft_version", prefix + getMinecraftVersion());
        event.setTag("feather_build_kind", "rhi");
        event.setTag("feather_version", "babb219e");

        event.setTag("build_channel", BuildInfo.launchType.getToken());

        // A User is always attached; it stays empty when there is no client instance yet.
        final User user = new User();
        final class_310 client = class_310.method_1551();
        if (client != null) {
            user.setId(PlayerUtils.getUuidString());
            user.setUsername(client.method_1548().method_1676());
        }
        event.setUser(user);

        final Contexts contexts = event.getContexts();

        final OperatingSystem operatingSystem = new OperatingSystem();
        operatingSystem.setName(osName);
        operatingSystem.setVersion(osVersion);
        contexts.setOperatingSystem(operatingSystem);

        final Device device = new Device();
        device.setArchs(new String[]{osArch});
        device.setProcessorCount(processorCount);
        device.setCpuDescription(GraphicsInfo.getCpuInfo());
        device.setLocale(userLanguage);
        contexts.setDevice(device);

        final Gpu gpu = new Gpu();
        gpu.setName(getGpuName());
        gpu.setVendorName(getGpuVendor());
        contexts.setGpu(gpu);

        final App app = new App();
        final Map<String, Object> extra = new HashMap<>();

        final Runtime runtime = Runtime.getRuntime();
        // Memory values are whole megabytes taken at send time, not at the moment of the error.
        extra.put("free_memory_mb", toMegabytes(runtime.freeMemory()));
        extra.put("total_memory_mb", toMegabytes(runtime.totalMemory()));
        extra.put("max_memory_mb", toMegabytes(runtime.maxMemory()));

        extra.put("resource_packs", listResourcePacks());
        extra.put("platform_mods", listPlatformMods());
        extra.put("seconds_elapsed", TaskScheduler.getElapsedSeconds());

        addMinecraftContext(extra);

        // Also covers events whose throwable did not come through the capture methods here; the
        // trace is rewritten in place on the throwable itself.
        sanitizeStackTrace(event.getThrowable());

        // Mod and loader tagging are best-effort, so an error in either still lets the event be
        // sent.
        try {
            tagModOfError(event);
        } catch (Throwable ignored) {
        }

        try {
            addLoaderTags(event);
        } catch (Throwable ignored) {
        }

        // The extra map is filled before being attached, so every key added above ends up in the
        // App context's unknown fields.
        app.setUnknown(extra);
        contexts.setApp(app);

        return event;
    }

    /**
     * Attaches mod loader tags
     */
    private static void addLoaderTags(final @NotNull SentryEvent event) {
        // The loader tag is always "fabric"; loader_version is added only when ModLoader finds the
        // "fabricloader" entry.
        final String kind = "fabric";
        final String modId = "fabricloader";

        event.setTag("loader", kind);
        ModLoader.findModInfo(modId).ifPresent(mod ->
                event.setTag("loader_version", mod.getVersion()));
    }

    private static void addMinecraftContext(final Map<String, Object> extra) {
        // Adds nothing when there is no client instance, so early-startup events have no server or
        // screen keys.
        final class_310 minecraft = class_310.method_1551();
        if (minecraft == null) {
            return;
        }

        final String serverIp;
        // There are three outcomes: "none" when method_1562 returns null, "local" when it has no
        // server data, and otherwise the address held in field_3761.
        if (minecraft.method_1562() == null) {
            serverIp = "none";
        } else {
            final class_642 serverData = minecraft.method_1562().method_45734();
            if (serverData == null) {
                serverIp = "local";
            } else {
                serverIp = serverData.field_3761;
            }
        }
        extra.put("minecraft_server_ip", serverIp);

        final String currentScreen = describeCurrentScreen(minecraft);
        extra.put("minecraft_current_screen", currentScreen);
    }

    private static @NotNull String describeCurrentScreen(final class_310 minecraft) {
        // Any throwable while reading the screen gives "unknown". A screen with a blank title is
        // shown, for example, as "com.example.SomeScreen: \"empty\"".
        final String currentScreen;
        try {
            if (MinecraftHelper.getCurrentScreen() == null) {
                currentScreen = "none";
            } else {
                String title = MinecraftHelper.getCurrentScreen().method_25440().getString();
                if (title.isEmpty()) {
                    title = "empty";
                }
                currentScreen = String.format("%s: \"%s\"", MinecraftHelper.getCurrentScreen().getClass().getName(), title);
            }
        } catch (final Throwable ignored) {
            return "unknown";
        }
        return currentScreen;
    }

    private static String fingerprintOf(final SentryEvent event) {
        // Explicit fingerprints win. Otherwise, digits in the message are collapsed, so "Index 5
        // out of bounds for length 3" and "Index 7 out of bounds for length 2" share the key
        // "...ArrayIndexOutOfBoundsException:Index N out of bounds for length N" and one
        // rate-limit budget.
        final List<String> fingerprints = event.getFingerprints();
        if (fingerprints != null && !fingerprints.isEmpty()) {
            return String.join(":", fingerprints);
        }
        final Throwable throwable = event.getThrowable();
        if (throwable != null) {
            String base = throwable.getClass().getName();
            String message = throwable.getMessage();
            if (message != null) {
                return base + ":" + message.replaceAll("\\d+", "N");
            }
            return base;
        }
        // Events with neither fingerprints nor a throwable fall back to the formatted message, or
        // to "unknown".
        return event.getMessage() != null ? event.getMessage().getFormatted() : "unknown";
    }

    private static void sanitizeStackTrace(final Throwable throwable) {
        // Mutates the throwable in place, then recurses into its cause and suppressed throwables.
        if (throwable == null) return;
        // drop internal frames and everything from the game's entry point downwards
        final StackTraceElement[] original = throwable.getStackTrace();
        final List<StackTraceElement> cleaned = new ArrayList<>(original.length);
        for (final StackTraceElement element : original) {
            final String clsName = element.getClassName();
            String mthName = element.getMethodName();

            // Frames from this package prefix are removed wherever they sit in the trace, not only
            // at the top.
            final boolean shouldSkip = clsName.startsWith("net.selvotro.wish.cha");
            if (shouldSkip) continue;

            // Traces list the innermost call first, so breaking here drops the entry-point frame
            // and every caller beneath it.
            final boolean shouldDropFrames = "net.minecraft.client.main.Main".equals(clsName) ||
                    (class_310.class.getName().equals(clsName) && "method_1514".equals(mthName));
            if (shouldDropFrames) break;

            mthName = stripMethodSuffix(mthName);
            // The rebuilt element keeps only class, method, file and line; any class-loader or
            // module fields of the original frame are not carried over.
            cleaned.add(new StackTraceElement(clsName, mthName, element.getFileName(), element.getLineNumber()));
        }
        throwable.setStackTrace(cleaned.toArray(new StackTraceElement[0]));

        // clean up the causes as well
        final Throwable cause = throwable.getCause();
        // The identity check stops recursion only when a throwable is directly its own cause.
        if (cause != null && cause != throwable) {
            sanitizeStackTrace(cause);
        }
        final Throwable[] suppressed = throwable.getSuppressed();
        for (final Throwable sup : suppressed) {
            sanitizeStackTrace(sup);
        }
    }

    private static String stripMethodSuffix(final String m) {
        // Each match is replaced by a single "$", so a name such as "foo$abcde" becomes "foo$"
        // through the five-letter branch.
        return obfuscatedNamePattern.matcher(m).replaceAll("\\$");
    }

    /**
     * Reports a non-fatal exception, deduplicated.
     */
    public static void captureWithContext(final @NotNull Throwable throwable, final @NotNull String context) {
        // Delegates to captureTagged, which sets the context string as the "context" tag.
        captureTagged(throwable, context);
    }

    public static void captureTagged(final Throwable throwable, final String context) {
        // A null throwable is ignored rather than passed to Sentry.
        if (throwable == null) return;

        captureThrowable(throwable, scope -> scope.setTag("context", context));
    }

    public static void captureThrowable(final @NotNull Throwable throwable, final @NotNull ScopeCallback scopeCallback) {
        // The enabled check comes before the dedupe, so throwables seen while Sentry is off are
        // not marked as sent.
        if (!Sentry.isEnabled()) {
            return;
        }
        // Marking before sanitizing means each throwable's trace is rewritten and sent at most
        // once through this path.
        if (!capturedThrowables.add(throwable)) {
            return;
        }

        sanitizeStackTrace(throwable);
        Sentry.captureException(throwable, scopeCallback);
    }

    /**
     * Reports a fatal error, then flushes so the event is sent before the process exits.
     */
    public static void captureFatal(final Throwable throwable) {
        // The flush after capture blocks the caller up to flushTimeoutMillis so the event can
        // leave before the process ends.
        if (!Sentry.isEnabled() || throwable == null || !reportedCrashes.add(throwable)) {
            return;
        }
        sanitizeStackTrace(throwable);
        // The FATAL level set here lets the event skip the rate limit in beforeSend.
        Sentry.captureException(createMechanismException(throwable, "crash"), scope -> scope.setLevel(SentryLevel.FATAL));
        Sentry.flush(flushTimeoutMillis);
    }

    /**
     * Reports a Minecraft crash report (fatal), attaching the full report text.
     */
    public static void captureCrashReport(final class_128 crashReport) {
        // The crash report's throwable is the dedupe key, so captureFatal and this method never
        // both send the same exception.
        if (!Sentry.isEnabled()) {
            return;
        }

        final Throwable exception = crashReport.method_564();
        if (exception == null || !reportedCrashes.add(exception)) {
            return;
        }

        // The report text is produced before sanitizeStackTrace rewrites the exception's trace.
        final String crashReportText = crashReport.method_60920(class_9813.field_52181);
        sanitizeStackTrace(exception);

        Sentry.captureException(createMechanismException(exception, "crash-report"), scope -> {
            scope.setLevel(SentryLevel.FATAL);
            // The text is attached as UTF-8 under the file name "crash-report.txt".
            scope.addAttachment(new Attachment(crashReportText.getBytes(StandardCharsets.UTF_8), "crash-report.txt", "text/plain"));
        });
        Sentry.flush(flushTimeoutMillis);
    }

    /**
     * Wraps the throwable with a Mechanism whose type is "crash" or "crash-report", marked
     * unhandled and tied to the calling thread.
     */
    private static Throwable createMechanismException(final Throwable throwable, final String type) {
        final Mechanism mechanism = new Mechanism();
        mechanism.setType(type);
        mechanism.setHandled(false);
        return new ExceptionMechanismException(mechanism, throwable, Thread.currentThread());
    }

    /// Breadcrumbs

    public static void addBreadcrumb(final String breadcrumb) {
        // Breadcrumbs are dropped while the SDK is off or once the shared budget is spent, and SDK
        // exceptions are swallowed so that callers are never affected.
        if (!Sentry.isEnabled()) {
            return;
        }
        if (!breadcrumbLimiter.tryAcquire("breadcrumb")) {
            return;
        }
        try {
            Sentry.addBreadcrumb(breadcrumb);
        } catch (final Exception ignored) {
        }
    }

    public static void addCategorizedBreadcrumb(final String category, final String message) {
        // Produces, for example, "network: connected" from the category "network" and the message
        // "connected".
        addBreadcrumb(category + ": " + message);
    }

    /**
     * Inspects Guice errors and prints out the root cause.
     */
    public static void logGuiceError(final Throwable cause, final String description) {
        // Nothing is logged when no Guice exception sits anywhere in the cause chain.
        Throwable guiceException = findGuiceException(cause);
        if (guiceException == null) {
            return;
        }

        Throwable actualCause = guiceException.getCause();

        // A CreationException without a cause keeps its failures in its error messages, so each
        // message's cause is unwrapped and logged; messages without a cause log their text only.
        if (actualCause == null && guiceException instanceof CreationException creationException) {
            logger.error("Detected CreationException without a direct cause");

            final Collection<Message> errorMessages = creationException.getErrorMessages();
            for (final Message message : errorMessages) {
                Throwable messageCause = message.getCause();

                if (messageCause != null) {
                    Throwable rootCause = rootCauseOf(messageCause);
                    logger.error("Root cause: {}", rootCause.getClass().getName());
                    logger.error("Message: {}", rootCause.getMessage());
                    logger.error("Stack trace:", rootCause);
                } else {
                    try {
                        logger.error("Error message (no cause): {}", message.getMessage());
                    } catch (final Throwable t) {
                        logger.error("Error message retrieval failed: {}", t.getMessage());
                    }
                }
            }
            return;
        }

        // A Guice exception of another type without a cause is logged frame by frame, one log line
        // per stack element.
        if (actualCause == null) {
            logger.error("Detected {}", guiceException.getClass().getSimpleName());

            Arrays.stream(guiceException.getStackTrace()).forEach(element -> logger.error(element));
            return;
        }

        final Throwable rootCause = rootCauseOf(actualCause);
        // The root cause is passed as the trailing argument so that Log4j prints its stack trace
        // after the formatted message.
        logger.error("Detected {} with {} as root cause",
                guiceException.getClass().getSimpleName(),
                rootCause.getClass().getSimpleName(),
                rootCause);
    }

    /**
     * Strips through reflection/invocation wrappers to reach the real failure.
     */
    private static Throwable rootCauseOf(final Throwable t) {
        // Unwraps only InvocationTargetException and IllegalStateException: a chain of ITE, then
        // ISE, then NPE returns the NPE, while an ISE without a cause is returned as it is.
        Throwable current = t;
        while (current != null
                && (current instanceof InvocationTargetException
                || current instanceof IllegalStateException)) {
            Throwable cause = current.getCause();
            if (cause == null || cause == current) {
                break;
            }
            current = cause;
        }
        return current;
    }

    /**
     * Walks the cause chain to find the first Guice exception, checking the throwable itself
     */
    public static @Nullable Throwable findGuiceException(final Throwable t) {
        // Checks the throwable itself first, then recurses cause by cause, and returns the first
        // of the four Guice types it meets.
        if (t instanceof ConfigurationException || t instanceof CreationException ||
                t instanceof ProvisionException || t instanceof ErrorsException) {
            return t;
        }
        if (t.getCause() == null) {
            return null;
        }
        return findGuiceException(t.getCause());
    }

    private static String getGpuVendor() {
        return orUnknown(gpuVendor);
    }

    public static String getGpuName() {
        return orUnknown(gpuName);
    }

    public static String getCpuInfo() {
        return orUnknown(cpuInfo);
    }

    /**
     * Missing values are reported as "<unknown>", never as null.
     */
    private static String orUnknown(final @Nullable String info) {
        return info == null ? "<unknown>" : info;
    }

    /**
     * Describes the running Minecraft version.
     */
    public static String getMinecraftVersion() {
        // Also used by beforeSend for the minecraft_version tag and by startLaunchSession for the
        // release suffix.
        return class_155.method_16673().comp_4025();
    }

    private static int toMegabytes(long bytes) {
        // Integer division truncates: 536870912 bytes gives 512, and 1.5 MB gives 1.
        return (int) (bytes / (1024 * 1024.0));
    }

    private static List<String> listResourcePacks() {
        final class_310 client = class_310.method_1551();
        if (client == null) {
            return Collections.emptyList();
        }
        // Packs that are instances of ModResourcePack are filtered out, so only packs not provided
        // by mods are listed, by their method_14409 value.
        return client.method_1478().method_29213()
                .filter(pack -> !(pack instanceof ModResourcePack))
                .map(class_3262::method_14409)
                .collect(Collectors.toList());
    }

    private static List<String> listPlatformMods() {
        // Each entry has the form "name:version".
        return ModLoader.listModInfos().stream()
                .map(mod -> String.join(":", mod.getName(), mod.getVersion()))
                .collect(Collectors.toList());
    }

    /// Mod identification

    /**
     * Records which mod (on the stack) an event's error came from, as a lowercased jar filename
     * with the ".jar" extension and version removed (e.g. sodium-fabric-0.5.8+mc1.20.jar ->
     * sodium-fabric).
     */
    private static void tagModOfError(final @NotNull SentryEvent event) {
        // Events without a throwable get no mod tag at all, unlike the "none" tag used when a
        // search finds nothing.
        final Throwable throwable = event.getThrowable();
        if (throwable == null) {
            return;
        }

        // VirtualMachineError needs extra safety for OutOfMemoryError
        final String mod =
                (throwable instanceof VirtualMachineError) ? null : findModForThrowable(throwable);

        // no mod found is tagged as "none"
        event.setTag("mod", mod != null ? mod : "none");
    }

    /**
     * Walks the throwable's cause chain
     */
    private static @Nullable String findModForThrowable(final @NotNull Throwable throwable) {
        // Visits at most eight throwables in the cause chain, and stops early on a self-cause.
        // Frames are searched from the innermost outward, and the first frame that resolves to a
        // foreign jar decides the result.
        int causeGuard = 0;
        Throwable next;
        for (Throwable current = throwable; current != null && causeGuard++ < 8; current = (next == current) ? null : next) {
            for (final StackTraceElement element : current.getStackTrace()) {
                final String mod = findModForClass(element.getClassName());
                if (mod != null) {
                    return mod;
                }
            }
            next = current.getCause();
        }
        return null;
    }

    /**
     * Attempts to resolve a class name to the jar it was loaded from.
     */
    private static @Nullable String findModForClass(final @NotNull String className) {
        // The steps are skipping JDK and game prefixes, loading the class, finding its jar,
        // ignoring this reporter's own jar, then normalizing the name.
        if (isJdkOrMinecraftClass(className)) {
            return null;
        }

        final Class<?> clazz = loadClassQuietly(className);
        if (clazz == null) {
            return null;
        }

        final String jarName = jarNameOfClass(clazz);
        if (jarName == null || jarName.equals(getOwnJarName())) {
            return null;
        }
        return normalizeJarName(jarName);
    }

    /**
     * True for class names that are never worth resolving to a mod. Keeping this off
     * {@link Class#forName} keeps stack tagging cheap.
     */
    private static boolean isJdkOrMinecraftClass(final @NotNull String className) {
        // A prefix test on the name, so no class is loaded for these frames.
        return className.startsWith("java.")
                || className.startsWith("javax.")
                || className.startsWith("jdk.")
                || className.startsWith("sun.")
                || className.startsWith("com.sun.")
                || className.startsWith("kotlin.")
                || className.startsWith("net.minecraft.");
    }

    private static @Nullable Class<?> loadClassQuietly(final @NotNull String className) {
        try {
            // Loads with initialize set to false, so resolving a frame's class does not run its
            // static initializers.
            return Class.forName(className, false, SentryReporter.class.getClassLoader());
        } catch (Throwable ignored) {
            // fall back to the thread context class loader
            try {
                final ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
                if (contextLoader == null) {
                    return null;
                }
                return Class.forName(className, false, contextLoader);
            } catch (Throwable ignoredToo) {
                return null; // not loadable here, treat as unknown
            }
        }
    }

    /**
     * Returns the filename of the jar a class was loaded from, or {@code null} if it did not come
     * from a jar (e.g. it is a loose class on the dev classpath).
     */
    private static @Nullable String jarNameOfClass(final @NotNull Class<?> clazz) {
        // Any exception while reading the code source, for example from a security check, yields
        // null.
        try {
            final CodeSource codeSource =
                    clazz.getProtectionDomain().getCodeSource();
            if (codeSource == null || codeSource.getLocation() == null) {
                return null;
            }
            return jarNameOfUrl(codeSource.getLocation());
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static @Nullable String jarNameOfUrl(final @NotNull URL location) {
        try {
            // Paths.get can throw for URI schemes with no installed file system; those cases, and
            // files not ending in ".jar", fall through to the string-based fallback.
            final Path path = Paths.get(location.toURI());

            // a CodeSource pointing at a directory is not a jar
            if (Files.isDirectory(path)) {
                return null;
            }

            final String fileName = path.getFileName().toString();
            if (fileName.toLowerCase().endsWith(".jar")) {
                return fileName;
            }
        } catch (URISyntaxException | IllegalArgumentException | FileSystemNotFoundException ignored) {
        } catch (Throwable ignored) {
        }
        return jarNameFromLocation(location.toString());
    }

    /**
     * Fallback when the location cannot be resolved to a jar file: isolate the jar segment inside
     * the location string.
     */
    private static @Nullable String jarNameFromLocation(final @NotNull String location) {
        // Uses the first ".jar" in the string and the last '/' or '!' before it:
        // "jar:file:/mods/example-1.0.jar!/com/x/" gives "example-1.0.jar".
        final int end = location.indexOf(".jar");
        if (end < 0) {
            return null;
        }
        final int endExclusive = end + ".jar".length();
        final int start = Math.max(
                location.lastIndexOf('/', endExclusive - 1),
                location.lastIndexOf('!', endExclusive - 1));
        // Rejects locations with no separator before ".jar", and a bare ".jar" segment after the
        // separator.
        if (start < 0 || start + 1 >= endExclusive) {
            return null;
        }
        final String name = location.substring(start + 1, endExclusive);
        return name.isEmpty() ? null : name;
    }

    /**
     * Normalizes a jar filename to a stable, lowercased, version-stripped form.
     */
    private static String normalizeJarName(final @NotNull String jarName) {
        String name = jarName;
        // The length check keeps a bare ".jar" from becoming empty.
        if (name.length() > 4 && name.toLowerCase().endsWith(".jar")) {
            name = name.substring(0, name.length() - 4);
        }
        // strip a trailing version (separator followed by digit or v<digit>: "-0.5.8", "+1.20"),
        // but keep a purely alphabetic suffix or a bare "-mc1.20" (no dash before the digit)
        final String stripped = versionSuffixPattern.matcher(name).replaceFirst("");
        // If stripping would leave nothing, as with "-1.0", the unstripped name is kept.
        if (!stripped.isEmpty()) {
            name = stripped;
        }
        name = name.toLowerCase();
        // cap the tag length
        return name.length() > 64 ? name.substring(0, 64) : name;
    }

    private static @Nullable String getOwnJarName() {
        // Double-checked locking: ownJarResolved is volatile and written after ownJarName, so a
        // reader that sees true also sees the name, including a cached null.
        if (!ownJarResolved) {
            synchronized (SentryReporter.class) {
                if (!ownJarResolved) {
                    ownJarName = jarNameOfClass(SentryReporter.class);
                    ownJarResolved = true;
                }
            }
        }
        return ownJarName;
    }

    /**
     * Grabs the UUID for the ProGuard config.
     */
    private static @Nullable String readProguardUuid() {
        // Returns the first line, trimmed; a missing resource or an IOException yields null, and
        // both streams are closed by try-with-resources.
        try (final InputStream inputStream = SentryReporter.class.getResourceAsStream(uuidResourcePath)) {
            if (inputStream == null) {
                return null;
            }

            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                return reader.readLine().trim();
            }
        } catch (IOException ignored) {
            return null;
        }
    }
}
