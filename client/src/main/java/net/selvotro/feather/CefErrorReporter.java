/*
 * Turns CEF failures from initialization, rendering, page loads, callbacks and the frontend proxy
 * into error events sent through SentryReporter, each preceded by a "cef" breadcrumb. Every public
 * report method builds a CefFailureException, a fingerprint list that decides how events group,
 * and a callback that adds its own tags, then passes all three to captureFailure. captureFailure
 * counts the failure, sets the level, fingerprint and shared tags, and runs the caller's tags
 * last. The shared tags come from static state written by setState and setProxyMode, so reports
 * made before those calls carry the defaults: false flags, "unknown" proxy mode and "unknown"
 * accelerator fields.
 */
package net.selvotro.feather;

import feather.lib.sentry.IScope;
import feather.lib.sentry.ScopeCallback;
import feather.lib.sentry.SentryLevel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.selvotro.fcef.CefErrorCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CefErrorReporter {

    /**
     * Used only to log, at debug level, a capture attempt that threw.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("CefErrorReporter");

    /**
     * CEF error codes mapped to their constant names, read reflectively from the
     * static int fields of CefErrorCode.
     */
    private static final Map<Integer, String> errorNames = buildErrorNames();

    /**
     * Sentinel meaning no accelerator status has been set; both accelerator tags report "unknown"
     * for it, so a real packed status equal to Integer.MIN_VALUE would also read as unknown.
     */
    static final int NO_STATUS = Integer.MIN_VALUE;

    /**
     * Read by applyScopeTags on whichever thread reports; volatile makes each write visible, but
     * setState writes the four fields one at a time, so a report running at the same moment can
     * tag a mix of old and new values.
     */
    private static volatile boolean cefAvailable;
    private static volatile boolean hardwareAcceleration;
    private static volatile int accelStatus = NO_STATUS;
    private static volatile boolean softwareFallback;
    private static volatile String proxyMode = "unknown";
    /**
     * Counts every captureFailure call since class load, including ones whose capture then threw;
     * the value becomes the cef.failures_this_session tag.
     */
    private static final AtomicInteger failureCount = new AtomicInteger();

    private CefErrorReporter() {}

    /**
     * accel packs an enable flag in its low byte and an error value in the higher bits;
     * getAcceleratorStatus and getAcceleratorError decode it.
     */
    static void setState(boolean available, boolean hardware, int accel, boolean fallback) {
        cefAvailable = available;
        hardwareAcceleration = hardware;
        accelStatus = accel;
        softwareFallback = fallback;
    }

    /**
     * Whether the last CEF host that started reported hardware acceleration; false before any start.
     */
    public static boolean wasLastStartAccelerated() {
        return hardwareAcceleration;
    }

    /**
     * Only the shared cef.proxy_mode tag reads this, so events already sent keep the old value.
     */
    public static void setProxyMode(final @NotNull String mode) {
        proxyMode = mode;
    }

    /**
     * Groups events by the cause's simple class name, so init failures with the same exception
     * type merge; for an anonymous exception class getSimpleName returns an empty string, which
     * then appears in the breadcrumb, fingerprint and tag.
     */
    public static void reportInitFailure(final @NotNull Throwable cause) {
        final String causeName = cause.getClass().getSimpleName();
        SentryReporter.addCategorizedBreadcrumb("cef", "initialization failed: " + causeName);
        captureFailure(
                new CefFailureException("CEF failed to initialize; the browser UI is unavailable", cause),
                Arrays.asList("cef", "init-failure", causeName),
                scope -> {
                    scope.setTag("cef.surface", "init");
                    scope.setTag("cef.cause", causeName);
                });
    }

    /**
     * The raw reason string is part of the fingerprint, so each distinct reason forms its own
     * group.
     */
    public static void reportHardwareFallback(final @NotNull String reason) {
        SentryReporter.addCategorizedBreadcrumb("cef", "hardware rendering fallback: " + reason);
        captureFailure(
                new CefFailureException("Accelerated browser rendering failed, falling back to software: " + reason),
                Arrays.asList("cef", "hardware-render-failure", reason),
                scope -> {
                    scope.setTag("cef.surface", "renderer");
                    scope.setTag("cef.fallback_reason", reason);
                });
    }

    /**
     * Groups by the resolved error name rather than the numeric code, and an unmapped code c
     * becomes "ERR_UNKNOWN_" + c, so each unmapped code groups apart. The URL loses its query
     * string before it reaches the breadcrumb, message or tags.
     */
    public static void reportLoadError(
            final int errorCode,
            final @Nullable String errorText,
            final @Nullable String failedUrl) {
        final String name = getErrorName(errorCode);
        final String url = stripQuery(failedUrl);
        SentryReporter.addCategorizedBreadcrumb("cef", "load error " + name + " at " + url);
        captureFailure(
                new CefFailureException(
                        "Frontend UI failed to load: " + name + " (" + errorCode + ") at " + url),
                Arrays.asList("cef", "load-error", name),
                scope -> {
                    scope.setTag("cef.surface", "frontend-ui");
                    scope.setTag("cef.error_code", Integer.toString(errorCode));
                    scope.setTag("cef.error_name", name);
                    scope.setTag("cef.url", url);
                    // Null or empty text adds no tag at all rather than an empty one.
                    if (errorText != null && !errorText.isEmpty()) {
                        scope.setTag("cef.error_text", errorText);
                    }
                });
    }

    /**
     * The status itself is in the fingerprint, so a 404 and a 500 on the same page make separate
     * groups.
     */
    public static void reportDocumentStatus(final int httpStatus, final @Nullable String failedUrl) {
        final String url = stripQuery(failedUrl);
        SentryReporter.addCategorizedBreadcrumb("cef", "document loaded with HTTP " + httpStatus);
        captureFailure(
                new CefFailureException(
                        "Frontend UI document loaded with HTTP "
                                + httpStatus
                                + " at "
                                + url),
                Arrays.asList("cef", "document-status", Integer.toString(httpStatus)),
                scope -> {
                    scope.setTag("cef.surface", "frontend-ui");
                    scope.setTag("cef.http_status", Integer.toString(httpStatus));
                    scope.setTag("cef.url", url);
                });
    }

    /**
     * The fingerprint holds both the callback name and the cause type, so the same exception
     * thrown in two callbacks groups separately.
     */
    static void reportCallbackFailure(final String callback, final Throwable cause) {
        final String causeName = cause.getClass().getSimpleName();
        SentryReporter.addCategorizedBreadcrumb("cef", callback + " threw " + causeName);
        captureFailure(
                new CefFailureException("CEF callback " + callback + " threw " + causeName, cause),
                Arrays.asList("cef", "callback", callback, causeName),
                scope -> {
                    scope.setTag("cef.surface", "callback");
                    scope.setTag("cef.callback", callback);
                    scope.setTag("cef.cause", causeName);
                });
    }

    /**
     * The fingerprint holds only the status, so in-progress reload reports and the final "reload
     * limit reached" report for one status share a group, told apart by the cef.recovered tag.
     * maxReloads appears only in the message: status 2, attempt 1, max 3 and recovering give "CEF
     * render process terminated (status 2); reloading 1/3".
     */
    public static void reportRenderTerminated(
            final int status,
            final int reloadAttempt,
            final int maxReloads,
            final boolean recovering) {
        SentryReporter.addCategorizedBreadcrumb("cef", "render process terminated status=" + status);
        final String message =
                recovering
                        ? "CEF render process terminated (status "
                                + status
                                + "); reloading "
                                + reloadAttempt
                                + "/"
                                + maxReloads
                        : "CEF render process terminated (status "
                                + status
                                + "); reload limit reached, UI is down";
        captureFailure(
                new CefFailureException(message),
                Arrays.asList("cef", "render-process-terminated", Integer.toString(status)),
                scope -> {
                    scope.setTag("cef.surface", "renderer");
                    scope.setTag("cef.renderer_status", Integer.toString(status));
                    scope.setTag("cef.reload_attempt", Integer.toString(reloadAttempt));
                    scope.setTag("cef.recovered", Boolean.toString(recovering));
                });
    }

    /**
     * cause may be null, in which case the tag and fingerprint use "none" and the exception
     * carries no cause. detail is appended after ": " only when non-empty: stage "fetch", path
     * "/app.js?v=3" and detail "timeout" give "Frontend proxy fetch failed for /app.js: timeout".
     */
    public static void reportProxyFailure(
            final @NotNull String stage,
            final @Nullable String path,
            final @Nullable String detail,
            final @Nullable Throwable cause) {
        final String cleanPath = stripQuery(path);
        SentryReporter.addCategorizedBreadcrumb("cef", "proxy " + stage + " failed for " + cleanPath);
        final String causeName = cause == null ? "none" : cause.getClass().getSimpleName();
        final String message =
                "Frontend proxy " + stage + " failed for " + cleanPath
                        + (detail == null || detail.isEmpty() ? "" : ": " + detail);
        captureFailure(
                new CefFailureException(message, cause),
                Arrays.asList("cef", "proxy", stage, causeName),
                scope -> {
                    scope.setTag("cef.surface", "proxy");
                    scope.setTag("cef.proxy_stage", stage);
                    scope.setTag("cef.path", cleanPath);
                    scope.setTag("cef.cause", causeName);
                });
    }

    /**
     * The fingerprint holds neither path nor MIME type, so every mismatch shares one group. A null
     * mimeType is concatenated as "null" in the breadcrumb and message but tagged as "unknown".
     */
    public static void reportAssetMismatch(
            final @Nullable String path, final @Nullable String mimeType) {
        final String cleanPath = stripQuery(path);
        SentryReporter.addCategorizedBreadcrumb(
                "cef", "asset answered with " + mimeType + ": " + cleanPath);
        captureFailure(
                new CefFailureException(
                        "Frontend asset answered with "
                                + mimeType
                                + " instead of script or style: "
                                + cleanPath),
                Arrays.asList("cef", "asset-content-mismatch"),
                scope -> {
                    scope.setTag("cef.surface", "proxy");
                    scope.setTag("cef.proxy_stage", "asset-content-mismatch");
                    scope.setTag("cef.path", cleanPath);
                    scope.setTag("cef.mime_type", mimeType == null ? "unknown" : mimeType);
                });
    }

    /**
     * Groups by stage and status, not by path; the path appears only in the message and the
     * cef.path tag.
     */
    public static void reportUpstreamStatus(
            final @NotNull String stage, final @Nullable String path, final int httpStatus) {
        final String cleanPath = stripQuery(path);
        SentryReporter.addCategorizedBreadcrumb("cef", "upstream " + stage + " returned HTTP " + httpStatus);
        captureFailure(
                new CefFailureException("Frontend upstream returned HTTP " + httpStatus + " for " + cleanPath),
                Arrays.asList("cef", "upstream-status", stage, Integer.toString(httpStatus)),
                scope -> {
                    scope.setTag("cef.surface", "proxy");
                    scope.setTag("cef.proxy_stage", stage);
                    scope.setTag("cef.http_status", Integer.toString(httpStatus));
                    scope.setTag("cef.path", cleanPath);
                });
    }

    private static void captureFailure(
            final @NotNull CefFailureException failure,
            final @NotNull List<String> fingerprint,
            final @NotNull ScopeCallback extraTags) {
        // Read once here and captured by the scope callback, so the tag shows this event's own
        // position in the session count.
        final int failures = failureCount.incrementAndGet();
        try {
            // Shared tags are set before extraTags runs, so a caller tag using the same key would
            // replace the shared value.
            SentryReporter.captureThrowable(
                    failure,
                    scope -> {
                        scope.setLevel(SentryLevel.ERROR);
                        scope.setFingerprint(fingerprint);
                        scope.setTag("context", "cef");
                        applyScopeTags(scope, failures);
                        extraTags.run(scope);
                    });
        } catch (final Exception e) {
            logger.debug("Failed to report CEF failure: {}", e.getMessage());
        }
    }

    private static void applyScopeTags(final @NotNull IScope scope, final int failures) {
        scope.setTag("cef.available", Boolean.toString(cefAvailable));
        scope.setTag("cef.hardware_acceleration", Boolean.toString(hardwareAcceleration));
        scope.setTag("cef.accel_status", getAcceleratorStatus());
        scope.setTag("cef.accel_error", getAcceleratorError());
        scope.setTag("cef.software_fallback", Boolean.toString(softwareFallback));
        scope.setTag("cef.proxy_mode", proxyMode);
        scope.setTag("cef.failures_this_session", Integer.toString(failures));
    }

    /**
     * Reads accelStatus once into a local so the sentinel check and the decode see the same value.
     * A low byte of exactly 1 means enabled and any other low byte means disabled: 0x0301 gives
     * "enabled", 0x0300 gives "disabled".
     */
    private static @NotNull String getAcceleratorStatus() {
        final int raw = accelStatus;
        if (raw == NO_STATUS) {
            return "unknown";
        }
        final boolean enabled = (raw & 0xFF) == 1;
        return enabled ? "enabled" : "disabled";
    }

    /**
     * The bits above the low byte, shifted down by 8, form the error, and zero becomes "none":
     * 0x0301 masks to 0x0300 and shifts to 3, giving "3". The unsigned shift turns a negative raw
     * value into a large positive number rather than a negative one.
     */
    private static @NotNull String getAcceleratorError() {
        final int raw = accelStatus;
        if (raw == NO_STATUS) {
            return "unknown";
        }
        final int error = (raw & ~0xFF) >>> 8;
        return error == 0 ? "none" : Integer.toString(error);
    }

    /**
     * Cuts everything from the first '?' so query parameters never reach events:
     * "/index.html?lang=en" becomes "/index.html", and null or empty input becomes "unknown". A
     * URL with no '?' is returned unchanged, fragment included.
     */
    private static @NotNull String stripQuery(final @Nullable String url) {
        if (url == null || url.isEmpty()) {
            return "unknown";
        }
        final int query = url.indexOf('?');
        return query == -1 ? url : url.substring(0, query);
    }

    private static @NotNull String getErrorName(final int code) {
        final String name = errorNames.get(code);
        return name != null ? name : "ERR_UNKNOWN_" + code;
    }

    /**
     * Collects every static int field of CefErrorCode, private ones included through
     * setAccessible. Two fields with the same value keep whichever was put last, and
     * getDeclaredFields has no guaranteed order. Any Throwable stops the scan and keeps whatever
     * was found so far, possibly nothing, in which case every lookup falls back to an ERR_UNKNOWN
     * name.
     */
    private static @NotNull Map<Integer, String> buildErrorNames() {
        final Map<Integer, String> names = new HashMap<>();
        try {
            for (final Field field : CefErrorCode.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && field.getType() == int.class) {
                    field.setAccessible(true);
                    names.put(field.getInt(null), field.getName());
                }
            }
        } catch (final Throwable ignored) {
        }
        return names;
    }

    /**
     * Unchecked carrier for an event's message and optional cause; its constructors are
     * package-private, so only this package creates it. Its stack trace is captured where a report
     * method constructs it, not where the failure happened.
     */
    public static final class CefFailureException extends RuntimeException {

        CefFailureException(final String message) {
            super(message);
        }

        CefFailureException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
