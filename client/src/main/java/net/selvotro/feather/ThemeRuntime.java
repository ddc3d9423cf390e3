/*
 * Takes theme envelopes as JSON and drops those with an outdated "seq". Each accepted envelope
 * gets a ticket and is parsed and prepared off-thread on the worker executor. The resulting
 * StagedTheme is then installed on the render thread, where a newer ticket always supersedes an
 * older one. Installing swaps the active assets, UI overrides, colour theme and logo fill, then
 * rebuilds scenes and notifies listeners. A one-shot future lets startup block for a bounded time
 * until a theme from the launch file is ready.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public final class ThemeRuntime {

    private static final Logger LOGGER =
            LoggerFactory2.createAllLevelLogger("FlowThemeRuntime");

    public static final boolean ENABLED = true;

    public static final String LAUNCH_FILE_PROPERTY = "wish.uitheme.file";
    public static final int FORMAT_VERSION = 1;

    /**
     * prepare clamps the typography scale into this range, but only when the envelope lists
     * "typography.scale" among its changed paths; otherwise the scale is 1.0.
     */
    static final float MIN_SCALE = 0.90f;
    static final float MAX_SCALE = 1.15f;

    final ThemeService2 assets;
    private final Executor worker;
    private final Executor renderThread;

    private final Runnable rebuildScenes;
    private final List<Consumer<@Nullable AppliedTheme>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Starting at Long.MIN_VALUE means the first envelope is accepted even with the default seq of
     * 0. A later envelope must carry a strictly larger seq.
     */
    private final AtomicLong lastSequence = new AtomicLong(Long.MIN_VALUE);
    /**
     * Each submission takes the next ticket. install discards any staged theme older than the
     * newest ticket issued, so slow preparations cannot overwrite newer ones.
     */
    private final AtomicLong ticketCounter = new AtomicLong();
    /**
     * Completed with null when no launch file is expected or the launch envelope was stale.
     * Otherwise it is completed with the launch file's staged result. Later completions are
     * ignored by CompletableFuture.
     */
    private final CompletableFuture<StagedTheme> launchTheme = new CompletableFuture<>();
    private volatile @Nullable AppliedTheme currentTheme;
    private volatile int generation;
    /**
     * Read and written only in install. install runs through the renderThread executor, or from
     * awaitLaunchTheme when the caller is already on the render thread.
     */
    private long appliedTicket;
    private volatile boolean launchWaited;

    @Inject
    ThemeRuntime(ThemeService2 assets) {
        // Default wiring: the common ForkJoinPool prepares themes, class_310.method_1551().execute
        // runs installs, and FlowScreen.reloadFlowScreen rebuilds scenes. A launch file is
        // expected if the system property is set or a local library exists.
        this(assets,
                ForkJoinPool.commonPool(),
                task -> class_310.method_1551().execute(task),
                () -> FlowScreen.reloadFlowScreen("theme"),
                System.getProperty(LAUNCH_FILE_PROPERTY) != null
                        || LocalThemeService.hasLocalLibrary());
    }

    ThemeRuntime(
            ThemeService2 assets,
            Executor worker,
            Executor renderThread,
            Runnable rebuildScenes,
            boolean expectsLaunchFile) {
        this.assets = assets;
        this.worker = worker;
        this.renderThread = renderThread;
        this.rebuildScenes = rebuildScenes;

        // Settling the future now makes awaitLaunchTheme return at once instead of waiting out its
        // timeout.
        if (!expectsLaunchFile) {
            launchTheme.complete(null); // no launch file expected: nothing to wait for
        }
    }

    /**
     * TEST envelopes skip the sequence check. Others with seq at or below the last accepted one
     * are dropped; for example, seq 3 arriving after seq 5. The ticket is taken only after the
     * check, so a dropped envelope never supersedes in-flight work.
     */
    public void submit(JsonObject envelope, ThemeSource source) {
        long seq = readSequence(envelope);
        if (source != ThemeSource.TEST && !advanceSequence(seq)) {
            completeLaunch(source, null); // stale envelope, still unblock the launch wait
            return;
        }
        long ticket = ticketCounter.incrementAndGet();

        // prepare itself returns a future, and thenCompose flattens it. If preparation fails, a
        // stock StagedTheme with the same ticket replaces it, so the UI falls back to the stock
        // look. The launch future is completed before the install is queued, so a waiting
        // awaitLaunchTheme can install it directly.
        CompletableFuture.supplyAsync(() -> prepare(envelope, ticket), worker)
                .thenCompose(staged -> staged)
                .whenComplete(
                        (staged, failure) -> {
                            StagedTheme result = staged;
                            if (failure != null) {
                                LOGGER.error("Couldn't prepare the theme; keeping the stock look", failure);
                                result = new StagedTheme(ticket, null, null);
                            }
                            completeLaunch(source, result);
                            StagedTheme ready = result;
                            renderThread.execute(() -> install(ready));
                        });
    }

    /**
     * A stock theme with a fresh ticket, which outranks every preparation still in flight.
     */
    public void submitStock(ThemeSource source) {
        StagedTheme staged = new StagedTheme(ticketCounter.incrementAndGet(), null, null);
        completeLaunch(source, staged);
        renderThread.execute(() -> install(staged));
    }

    public @Nullable AppliedTheme getCurrentTheme() {
        return currentTheme;
    }

    public int getGeneration() {
        return generation;
    }

    /**
     * The copy-on-write list lets listeners be added or removed while notifyListeners is
     * iterating. Disposing the returned handle removes this listener.
     */
    public Disposable addListener(Consumer<@Nullable AppliedTheme> listener) {
        listeners.add(listener);
        return Disposable.fromAction(() -> listeners.remove(listener));
    }

    public FlowThemeTokens resolve(JsonObject envelope) {
        return resolve(envelope, FlowThemeTokens.ThemeAssetSource.EMPTY);
    }

    /**
     * Parses and resolves tokens without installing anything. An envelope that parseEnvelope
     * rejects yields FlowThemeTokens.EMPTY.
     */
    public FlowThemeTokens resolve(JsonObject envelope, FlowThemeTokens.ThemeAssetSource sources) {
        ThemeEnvelope decoded = parseEnvelope(envelope);
        return decoded == null ? FlowThemeTokens.EMPTY : decoded.resolveTokens(sources);
    }

    /**
     * Waits at most once. When the future already holds null it returns without setting the flag.
     * The result is installed here only on the render thread. The install that submit queues then
     * finds its ticket equal to appliedTicket, returns early, and leaves the now-active handle
     * open.
     */
    public void awaitLaunchTheme(long maxMillis) {
        if (launchWaited) {
            return;
        }
        if (launchTheme.isDone() && launchTheme.getNow(null) == null) {
            return; // stock look already settled: nothing to wait for
        }
        launchWaited = true;
        try {
            StagedTheme staged = launchTheme.get(maxMillis, TimeUnit.MILLISECONDS);
            if (staged != null && RenderMatrices.isOnRenderThread()) {
                install(staged);
            }
        } catch (TimeoutException ignored) {
            LOGGER.info("The launch theme wasn't ready after {} ms; starting with the stock look", maxMillis);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException impossible) {
            LOGGER.error("Waiting for the launch theme failed", impossible);
        }
    }

    /**
     * theme and prepared both null means the stock look.
     */
    static final class StagedTheme {
        final long ticket;
        final @Nullable AppliedTheme theme;
        final ThemeService2.@Nullable ThemeHandle prepared;

        StagedTheme(
                long ticket, @Nullable AppliedTheme theme, ThemeService2.@Nullable ThemeHandle prepared) {
            this.ticket = ticket;
            this.theme = theme;
            this.prepared = prepared;
        }
    }

    /** The envelope split into its parts; `differs` holds the paths the theme changes. */
    public static final class ThemeEnvelope {
        final ResolvedTheme resolved;
        final Set<String> differs;
        final TextureMetadata files;

        ThemeEnvelope(ResolvedTheme resolved, Set<String> differs, TextureMetadata files) {
            this.resolved = resolved;
            this.differs = differs;
            this.files = files;
        }

        public ResolvedTheme getResolved() {
            return resolved;
        }

        public FlowThemeTokens resolveTokens(FlowThemeTokens.ThemeAssetSource sources) {
            return FlowThemeTokens.build(resolved, differs, files, sources);
        }
    }

    /**
     * Compare-and-set loop: it retries if another thread moved the value in between, and it fails
     * as soon as seq is no longer strictly greater.
     */
    private boolean advanceSequence(long seq) {
        long last;
        do {
            last = lastSequence.get();
            if (seq <= last) {
                return false;
            }
        } while (!lastSequence.compareAndSet(last, seq));
        return true;
    }

    /**
     * A missing or non-numeric seq, including a string such as "7", reads as 0. So does any
     * NumberFormatException from Gson's conversion.
     */
    private static long readSequence(JsonObject envelope) {
        JsonElement seq = envelope.get("seq");
        try {
            return seq != null && seq.isJsonPrimitive() && seq.getAsJsonPrimitive().isNumber()
                    ? seq.getAsLong() : 0L;
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Returns null when the "envelope" format number is below FORMAT_VERSION, "resolved" is not an
     * object, or mode is missing or "off". A format of 1.9 is truncated to 1 and is still
     * readable.
     */
    public static @Nullable ThemeEnvelope parseEnvelope(JsonObject envelope) {
        String mode = ThemeParser.asString(envelope.get("mode"));
        JsonObject resolved = ThemeParser.asObject(envelope.get("resolved"));
        boolean readable = (int) ThemeParser.numberOr(envelope.get("envelope"), 0f) >= FORMAT_VERSION;
        if (!readable || resolved == null || mode == null || mode.equals("off")) {
            return null;
        }

        // The LinkedHashSet keeps the listed order and drops duplicates. Non-string entries are
        // skipped.
        Set<String> differs = new LinkedHashSet<>();
        JsonElement list = envelope.get("differs");
        if (list != null && list.isJsonArray()) {
            for (JsonElement path : list.getAsJsonArray()) {
                String text = ThemeParser.asString(path);
                if (text != null) {
                    differs.add(text);
                }
            }
        }

        TextureMetadata files = TextureMetadata.parse(envelope.get("files"));
        // The same unmodifiable view is shared by the contrast adjustment, the envelope and later
        // by AppliedTheme.
        Set<String> frozen = Collections.unmodifiableSet(differs);
        ResolvedTheme theme = ThemeParser.parseTheme(resolved);
        return new ThemeEnvelope(ContrastAdjuster.adjustTheme(theme, frozen, files), frozen, files);
    }

    /**
     * Runs on the worker. A rejected envelope becomes a stock StagedTheme under the same ticket.
     */
    private CompletableFuture<StagedTheme> prepare(JsonObject envelope, long ticket) {
        ThemeEnvelope decoded = parseEnvelope(envelope);
        if (decoded == null) {
            return CompletableFuture.completedFuture(new StagedTheme(ticket, null, null));
        }
        JsonObject files = ThemeParser.asObject(envelope.get("files"));

        // The logo recolour is warmed only if no newer submission has taken a ticket since.
        if (ticket == ticketCounter.get()) {
            // Warm the logo recolour while the assets are prepared, only for the newest ticket.
            LogoRecolorer.preloadRecolors(
                    LogoRecolorer.pickLogoFill(decoded.resolved, decoded.differs));
        }

        // The token source resolves file hashes and texture ids through the prepared handle. That
        // handle travels in the StagedTheme so install can activate or close it.
        return assets.applyTheme(decoded.resolved, files == null ? new JsonObject() : files)
                .thenApply(
                        prepared -> {
                            FlowThemeTokens tokens =
                                    FlowThemeTokens.build(
                                            decoded.resolved,
                                            decoded.differs,
                                            decoded.files,
                                            new FlowThemeTokens.ThemeAssetSource() {
                                                @Override
                                                public String resolveFileUrl(String sha256) {
                                                    return assets.getThemeColor(prepared, sha256);
                                                }

                                                @Override
                                                public String resolveTexture(String textureId) {
                                                    return assets.getThemeValue(prepared, textureId);
                                                }
                                            });
                            // For example, a listed scale of 1.3 becomes 1.15 and 0.5 becomes
                            // 0.90.
                            float scale =
                                    decoded.differs.contains("typography.scale")
                                            ? Math.max(
                                                    MIN_SCALE,
                                                    Math.min(MAX_SCALE, decoded.resolved.getTypography().getScale()))
                                            : 1.0f;
                            String mode = ThemeParser.asString(envelope.get("mode"));
                            // Missing id, name or version strings become "". Any mode other than
                            // "own" is recorded as "match".
                            AppliedTheme theme =
                                    new AppliedTheme(
                                            readString(envelope, "themeId"),
                                            readString(envelope, "name"),
                                            readString(envelope, "version"),
                                            "own".equals(mode) ? "own" : "match",
                                            decoded.resolved,
                                            decoded.differs, // frozen by parseEnvelope
                                            tokens,
                                            scale);
                            return new StagedTheme(ticket, theme, prepared);
                        });
    }

    private static String readString(JsonObject envelope, String key) {
        String value = ThemeParser.asString(envelope.get(key));
        return value == null ? "" : value;
    }

    /**
     * Only the launch-file source settles the launch future; other sources leave it untouched.
     */
    private void completeLaunch(ThemeSource source, @Nullable StagedTheme staged) {
        if (source == ThemeSource.LAUNCH_FILE) {
            launchTheme.complete(staged);
        }
    }

    /**
     * Rejects a staged theme that is not newer than the applied one, or that a later ticket has
     * superseded. Its handle is closed unless it is the one already applied, whose handle is still
     * active.
     */
    private void install(StagedTheme staged) {
        if (staged.ticket <= appliedTicket || staged.ticket < ticketCounter.get()) {
            if (staged.ticket != appliedTicket && staged.prepared != null) {
                staged.prepared.close(); // outdated preparation
            }
            return;
        }
        appliedTicket = staged.ticket;

        AppliedTheme theme = staged.theme;
        AppliedTheme previous = currentTheme;
        FlowThemeTokens tokens = theme == null ? FlowThemeTokens.EMPTY : theme.getTokens();

        // Two stock themes count as the same look. Otherwise the version, tokens and text scale
        // must all match. A change between stock and themed never counts as the same.
        boolean sameLook =
                isStock(previous)
                        ? isStock(theme)
                        : theme != null
                        && previous.getVersion().equals(theme.getVersion())
                        && previous.getTokens().equals(tokens)
                        && previous.getTextScale() == theme.getTextScale();

        // For the same look, the new handle is closed and the old assets stay active. currentTheme
        // and listeners are still updated, but generation does not change and no scenes are
        // rebuilt.
        if (sameLook) {
            if (staged.prepared != null) {
                staged.prepared.close();
            }
            currentTheme = theme;
            notifyListeners(theme);
            return;
        }

        // The active assets are swapped before overrides, colours and the logo fill change and
        // scenes rebuild, so the rebuilt scenes resolve against the new assets.
        assets.setActiveTheme(staged.prepared); // swap the active assets first
        UiLoader.setThemeOverrides(tokens.asMap());
        Theme.setTheme(theme == null ? null : ThemeColorLoader.loadTheme(theme));
        LogoRecolorer.setActiveFill(
                theme == null ? null : LogoRecolorer.pickLogoFill(theme.getResolved(), theme.getDiffers()));
        currentTheme = theme;
        generation++;
        rebuildScenes.run();
        notifyListeners(theme);
        LOGGER.info(
                "Theme installed: {} ({} tokens)",
                theme == null ? "stock" : theme.getThemeId(),
                tokens.asMap().size());
    }

    /**
     * A theme that changes no paths counts as stock, the same as null.
     */
    private static boolean isStock(@Nullable AppliedTheme theme) {
        return theme == null || theme.getDiffers().isEmpty();
    }

    /**
     * A failing listener is logged, and the remaining listeners still run.
     */
    private void notifyListeners(@Nullable AppliedTheme theme) {
        for (Consumer<@Nullable AppliedTheme> listener : listeners) {
            try {
                listener.accept(theme);
            } catch (RuntimeException exception) {
                LOGGER.error("A theme listener failed", exception);
            }
        }
    }

    /**
     * TEST bypasses the sequence check, and only LAUNCH_FILE settles the launch wait.
     */
    public enum ThemeSource {
        LAUNCH_FILE,
        IPC_PUSH,
        CUSTOMIZER,
        TEST
    }
}
