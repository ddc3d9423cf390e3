package net.selvotro.feather;

import com.google.gson.JsonObject;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/// Live preview of a theme. The previewed envelope's tokens are compiled into a
/// stylesheet that is applied to this node's screen, and the backdrop is mirrored
/// onto the art layer separately. One envelope is compiled at a time; a failed
/// compile keeps the last applied sheet in place.
@ProfileClass
final class ThemePreview extends Box {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("YThemePreview");

    static final String PREVIEW_XML = "dawn:ui/themes/preview.xml";
    static final String PREVIEW_CSS = "dawn:ui/themes/preview.css";

    /// Opacity passed when resolving the preview's tokens and backdrop pattern.
    static final float DEFAULT_OPACITY = 0.62f;

    /// Token whose compiled value is the backdrop image painted onto the art layer.
    static final String BACKDROP_IMAGE_VARIABLE = "--preview-backdrop-image";

    private final ThemePreviewSource source;

    /// The preview window, holding the backdrop art and the content card.
    private final Box screen;
    private final Box art;

    /**
     * Latest envelope requested. It may be newer than the one being compiled.
     */
    @Nullable
    private JsonObject pendingEnvelope;
    /**
     * The envelope being compiled. While it is non-null, refresh submits nothing.
     */
    @Nullable
    private JsonObject submittedEnvelope;
    /**
     * Compared by identity in refresh.
     */
    @Nullable
    private JsonObject appliedEnvelope;
    /// The compiled sheets currently applied to the screen.
    private Stylesheet @Nullable [] appliedSheets;
    /**
     * Set on attach and cleared when the registration is disposed. Results that arrive while
     * detached are dropped.
     */
    private boolean attached;

    /// The backdrop presentation last mirrored onto the art layer, so it applies
    /// only when it actually changes.
    private String lastBackdropKey = "";

    ThemePreview(ThemePreviewSource source) {
        super("Theme Preview");
        this.source = source;
        this.getStyleSet().addName("theme-preview");

        // The caption sits outside the preview window
        addChild(UiHelper.createTextFromKey(
                "wish.theme.preview",
                "preview-caption"
        ));

        this.screen = UiHelper.createPanel("Theme Preview Screen", "preview-screen");
        this.art = UiHelper.createPanel("Theme Preview Art", "preview-art");
        this.screen.addChild(this.art);

        Box card = UiHelper.createPanel("Theme Preview Content");
        UiLoader.loadTemplate("wish:ui/themes/preview.xml").instantiate(card);
        this.screen.addChild(card);
        this.addChild(this.screen);

        // The base sheet stays applied. swapSheets removes only the compiled sheets, which are
        // applied after it.
        UiLoader.loadSheet("wish:ui/themes/preview.css").apply(this.screen);

        // The preview is display only: no node in it takes input
        disableInteractive(this);

        this.register(d -> {
            this.attached = true;
            Disposables.track(Disposable.fromAction(() -> attached = false), d);

            this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.BEFORE_SUBMIT).scheduleDirect(() -> {
                // Re-apply the kept sheets on attach, then pick up any pending envelope
                Stylesheet[] kept = appliedSheets;
                if (kept != null) swapSheets(kept);

                refresh();
            });
        });
    }

    /**
     * Covers only the children present now. Nodes added later stay interactive.
     */
    private static void disableInteractive(SceneNode node) {
        if (node instanceof InputEventNode input) {
            input.setInteractive(false);
        }
        for (SceneNode child : node.getChildCollection()) {
            disableInteractive(child);
        }
    }

    /**
     * A null envelope is stored but never submitted, so the last applied sheet stays.
     */
    void setEnvelope(@Nullable JsonObject envelope) {
        this.pendingEnvelope = envelope;
        this.refresh();
    }

    /// The envelope of the last successfully applied sheet; null until one has
    /// been applied.
    @Nullable
    JsonObject getAppliedEnvelope() {
        return this.appliedEnvelope;
    }

    /// Submits the pending envelope for compiling on the build thread, unless it
    /// is already applied, another submit is in flight or the node is detached.
    /// The result is applied on this node's own scheduler.
    private void refresh() {
        final JsonObject envelope = this.pendingEnvelope;
        // The identity check means an equal but distinct JsonObject is compiled again. Only one
        // compile is in flight; a newer envelope waits in pendingEnvelope until applyResult calls
        // refresh.
        if (envelope == null
                || envelope == this.appliedEnvelope
                || this.submittedEnvelope != null
                || !this.attached
                || this.getScene() == null) {
            return;
        }

        this.submittedEnvelope = envelope;

        // Captured here so the result is applied on this node's structure scheduler, not on a
        // build or future thread.
        final Scheduler scene = this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);

        // A compile that throws still completes the token future, so the
        // submission never dangles
        FlowBuildThread.submit(() -> {
            CompletableFuture<Function<String, String>> tokens;
            try {
                tokens = this.source.compileTokens(envelope);
            } catch (RuntimeException exception) {
                tokens = new CompletableFuture<>();
                tokens.completeExceptionally(exception);
            }

            // Sheets compile on the build thread again, whichever thread completed the token
            // future.
            tokens.whenComplete((overrides, failure) -> FlowBuildThread.submit(() -> {
                final Stylesheet[] sheets = failure == null
                        ? compileSheets(overrides)
                        : null;

                if (failure != null) {
                    logger.error("Couldn't read the previewed theme", failure);
                }

                final String image = failure == null ? overrides.apply(BACKDROP_IMAGE_VARIABLE) : null;

                // sheets is null after either a token failure or a sheet failure. applyResult
                // handles both the same way.
                scene.scheduleDirect(() -> this.applyResult(envelope, sheets, image));
            }));
        });
    }

    private static Stylesheet @Nullable [] compileSheets(Function<String, String> tokens) {
        try {
            return new Stylesheet[] {
                    UiLoader.buildSheet(
                            "wish:ui/themes/preview.css",
                            ThemeThumbnails.resolveTokens(tokens, DEFAULT_OPACITY)
                    )
            };
        } catch (RuntimeException exception) {
            // Returning null keeps the last applied sheet
            logger.error("Couldn't compile the theme preview", exception);
            return null;
        }
    }

    /// Applies a finished compile. On failure the pending envelope falls back to
    /// the applied one, so the same envelope is not resubmitted.
    private void applyResult(JsonObject envelope, Stylesheet @Nullable [] sheets, @Nullable String image) {
        // Cleared first, even when detached, so a later attach can submit again.
        this.submittedEnvelope = null;

        if (!this.attached) {
            return;
        }

        if (sheets != null) {
            this.swapSheets(sheets);
            this.applyBackdrop(envelope, image);
            // Recorded only on success, so refresh skips this envelope from now on.
            this.appliedEnvelope = envelope;
            this.source.onApplied(envelope);
        } else {
            // This also discards any envelope set while the failed one compiled. Before any
            // success, it becomes null and nothing is resubmitted until setEnvelope.
            this.pendingEnvelope = this.appliedEnvelope;
        }

        // Submit the next pending envelope, if any
        this.refresh();
    }

    /// Mirrors the envelope's backdrop onto the art layer, only when it changes.
    private void applyBackdrop(JsonObject envelope, @Nullable String image) {
        final JsonObject resolved = ThemeThumbnails.childObject(envelope, "resolved");
        final JsonObject background = ThemeThumbnails.childObject(resolved, "background");

        // The image is part of the key, so a new image repaints even when the
        // envelope's backdrop is unchanged
        final String key = image + "|"
                + background.get("pattern") + "|"
                + background.get("imageOpacity") + "|"
                + background.get("imageFit");

        if (key.equals(this.lastBackdropKey)) {
            return;
        }
        this.lastBackdropKey = key;

        // An empty image string is treated the same as no image.
        ThemeThumbnailView.populateArt(
                this.art,
                image == null || image.isEmpty() ? null : image,
                (float) ThemeThumbnails.getNumber(background, "imageOpacity", 1.0),
                ThemeThumbnails.getString(background, "imageFit", "cover"),
                ThemeThumbnails.readPattern(background, DEFAULT_OPACITY)
        );
    }

    /// Replaces the sheets applied to the screen with the given ones.
    private void swapSheets(Stylesheet[] next) {
        // On reattach the kept sheets equal appliedSheets, so the same sheets are removed and then
        // applied again.
        final Stylesheet[] previous = this.appliedSheets;
        if (previous != null) {
            for (Stylesheet sheet : previous) {
                sheet.unapply(this.screen);
            }
        }

        for (Stylesheet sheet : next) {
            sheet.apply(this.screen);
        }

        this.appliedSheets = next;
    }

    /// Compiles an envelope into token overrides and is told when one has been
    /// applied.
    interface ThemePreviewSource {
        CompletableFuture<Function<String, String>> compileTokens(JsonObject draft);
        void onApplied(JsonObject appliedDraft);
    }
}
