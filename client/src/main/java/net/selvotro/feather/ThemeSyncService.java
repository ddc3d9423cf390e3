/*
 * Chooses and applies the startup UI theme, then optionally negotiates with the launcher over IPC.
 * start acts once per instance. With no launch file and an IPC version below 1, it applies the
 * locally stored theme. With no launch file but an IPC version of at least 1, it goes straight to
 * IPC. Otherwise it applies the launch file on the worker and then starts IPC. The launcher's
 * reply replaces the set of supported calls and may carry an envelope that goes through pushTheme;
 * every theme reaches a ThemeSink, which the injected constructor wires to ThemeRuntime.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public final class ThemeSyncService {

    static final Logger log = LoggerFactory2.createAllLevelLogger("ThemeSyncService");
    public static final String IPC_PROPERTY_KEY = "wish.uitheme.ipc";

    private static final String ENABLED_PROPERTY_KEY = "wish.ipc.enabled";

    private static final int[] SUPPORTED_VERSIONS = {1};
    /**
     * Caps how many call names from one reply are examined; entries beyond it are dropped.
     */
    private static final int MAX_KNOWN_CALLS = 32;

    private final ThemeSink sink;
    private final MessageSender outgoing;
    private final Executor worker;
    private final Function<String, @Nullable String> properties;
    private final Supplier<@Nullable JsonObject> standaloneTheme;
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Replaced as a whole on each reply and never mutated. Being volatile, supportsCall on any
     * thread sees the latest set, which stays empty until a reply arrives.
     */
    private volatile Set<String> knownCalls = Collections.emptySet();

    @Inject
    ThemeSyncService(
            final ThemeRuntime runtime,
            final MessageSender outgoing,
            final LocalThemeService local) {
        // Production wiring: the sink forwards to ThemeRuntime, work runs on the common
        // ForkJoinPool, properties come from JVM system properties and the standalone theme from
        // LocalThemeService.
        this(
                new ThemeSink() {
                    @Override
                    public void push(
                            final JsonObject envelope, final ThemeRuntime.ThemeSource source) {
                        runtime.submit(envelope, source);
                    }

                    @Override
                    public void pushSource(final ThemeRuntime.ThemeSource source) {
                        runtime.submitStock(source);
                    }
                },
                outgoing,
                ForkJoinPool.commonPool(),
                System::getProperty,
                local::currentEnvelope);
    }

    ThemeSyncService(
            final ThemeSink sink,
            final MessageSender outgoing,
            final Executor worker,
            final Function<String, @Nullable String> properties) {
        // Supplies no local theme, so a standalone start pushes only the stock source.
        this(sink, outgoing, worker, properties, () -> null);
    }

    ThemeSyncService(
            final ThemeSink sink,
            final MessageSender outgoing,
            final Executor worker,
            final Function<String, @Nullable String> properties,
            final Supplier<@Nullable JsonObject> standaloneTheme) {
        this.sink = sink;
        this.outgoing = outgoing;
        this.worker = worker;
        this.properties = properties;
        this.standaloneTheme = standaloneTheme;
    }

    static int parseIpcVersion(final Function<String, @Nullable String> properties) {
        final String raw = properties.apply(IPC_PROPERTY_KEY);
        if (raw == null) {
            return 0;
        }
        // Absent, non-numeric or negative values give 0, and surrounding whitespace is trimmed: "
        // 2 " gives 2, while "-3" and "v1" give 0.
        try {
            return Math.max(0, Integer.parseInt(raw.trim()));
        } catch (final NumberFormatException ignored) {
            return 0;
        }
    }

    public static boolean isStandalone(final Function<String, @Nullable String> properties) {
        // The IPC enabled flag is not consulted here, only the launch file and the version.
        return properties.apply("wish.uitheme.file") == null
                && parseIpcVersion(properties) < 1;
    }

    public void start() {
        // compareAndSet turns every start after the first, including concurrent ones, into a
        // no-op.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        final String launchFile = properties.apply("wish.uitheme.file");
        if (isStandalone(properties)) {
            // No launch file and no IPC: apply the local theme instead.
            worker.execute(this::applyLocalTheme);
            return;
        }
        // Reaching here with no launch file implies an IPC version of at least 1, so IPC starts on
        // the caller's thread.
        if (launchFile == null) {
            startIpc();
            return;
        }
        worker.execute(
                () -> {
                    try {
                        applyLaunchFile(launchFile);
                    } finally {
                        // IPC starts even if applying the launch file failed.
                        startIpc();
                    }
                });
    }

    private void startIpc() {
        final boolean ipc = Boolean.parseBoolean(properties.apply(ENABLED_PROPERTY_KEY));
        // Requires the enabled flag to parse as true and a version of at least 1; otherwise
        // nothing is sent and knownCalls stays empty.
        if (!ipc || parseIpcVersion(properties) < 1) {
            return;
        }
        // Advertises SUPPORTED_VERSIONS. The reply goes through ReplyConsumer into handleReply,
        // and a refusal is only logged.
        outgoing.sendToRustLauncher(
                new EnvelopeSet(SUPPORTED_VERSIONS),
                new ReplyConsumer(this),
                new FailureConsumer());
    }

    private void applyLocalTheme() {
        JsonObject envelope = null;
        // Loader errors, including LinkageError, fall back to the stock look instead of aborting
        // startup, and a null result does the same. Both paths report the LAUNCH_FILE source.
        try {
            envelope = standaloneTheme.get();
        } catch (final RuntimeException | LinkageError exception) {
            log.error("Reading the local theme failed; starting with the stock look", exception);
        }
        if (envelope == null) {
            sink.pushSource(ThemeRuntime.ThemeSource.LAUNCH_FILE);
        } else {
            sink.push(envelope, ThemeRuntime.ThemeSource.LAUNCH_FILE);
        }
    }

    private void applyLaunchFile(final String launchFile) {
        JsonObject envelope = null;
        try {
            // Same fallback rules as applyLocalTheme, with the envelope read from the given launch
            // file path.
            envelope = ThemeEnvelopes.load(launchFile);
        } catch (final RuntimeException | LinkageError exception) {
            log.error("Reading the launch theme file failed; starting with the stock look", exception);
        }
        if (envelope == null) {
            sink.pushSource(ThemeRuntime.ThemeSource.LAUNCH_FILE);
        } else {
            sink.push(envelope, ThemeRuntime.ThemeSource.LAUNCH_FILE);
        }
    }

    /** Applies an envelope received over IPC; does nothing if it doesn't validate. */
    public void pushTheme(@Nullable final JsonObject envelope) {
        if (ThemeEnvelopes.validateEnvelope(envelope) == null) {
            return;
        }
        sink.push(envelope, ThemeRuntime.ThemeSource.IPC_PUSH);
    }

    /** Whether the launcher reported that it understands a given call. */
    public boolean supportsCall(final String callType) {
        return knownCalls.contains(callType);
    }

    void handleReply(@Nullable final EditorProject reply) {
        // A null reply or call list yields an empty set, and null names are skipped. Only the
        // first 32 entries are examined, so a reply with 40 names keeps at most 32.
        final List<String> calls = reply == null ? null : reply.getCalls();
        final Set<String> known = new HashSet<>();
        if (calls != null) {
            for (final String call : calls.size() > MAX_KNOWN_CALLS ? calls.subList(0, MAX_KNOWN_CALLS) : calls) {
                if (call != null) {
                    known.add(call);
                }
            }
        }
        // Published before the envelope is pushed, so supportsCall already reflects this reply
        // when its theme is applied.
        knownCalls = Collections.unmodifiableSet(known);
        pushTheme(reply == null ? null : reply.getEnvelope());
    }

    interface ThemeSink {
        void push(JsonObject envelope, ThemeRuntime.ThemeSource source);

        void pushSource(ThemeRuntime.ThemeSource source);
    }

    /**
     * Success callback handed to the sender; it forwards the launcher's reply to handleReply on
     * the owning service.
     */
    static final class ReplyConsumer implements Consumer<EditorProject> {
        private final ThemeSyncService service;

        ReplyConsumer(final ThemeSyncService service) {
            this.service = service;
        }

        @Override
        public void accept(final EditorProject reply) {
            service.handleReply(reply);
        }
    }

    /**
     * Logs only the refusal code: nothing is retried and knownCalls keeps its previous value.
     */
    static final class FailureConsumer implements Consumer<ApiResponse> {
        @Override
        public void accept(final ApiResponse failure) {
            log.debug(
                    "The launcher refused themeHello: {}",
                    failure == null ? null : failure.getCode());
        }
    }
}
