package net.selvotro.feather.renderer.debug.renderdoc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.FeatherAssert;
import net.selvotro.feather.LoggerFactory2;

import org.apache.logging.log4j.Logger;

/**
 * Triggered RenderDoc capture for a specific scope (e.g., a widget type)
 *
 * <p>Usage:
 *
 * <pre>
 * // Requests a capture of the next execution of the scope
 * RenderDocCaptureScope.create("Widget.Render").requestCapture();
 *
 * // In code:
 * try (var capture = RenderDocCaptureScope.create("Widget.Render").tryCapture()) {
 *     widget.render();
 * }
 * </pre>
 */
public class RenderDocCaptureScope {

    private static final FeatherAssert ASSERT = Assertions.forName("RenderDocCaptureScope");
    static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("RenderDocCaptureScope");
    // Registry of all created scopes
    private static final Map<String, RenderDocCaptureScope> registeredScopes =
            new ConcurrentHashMap<>();
    /**
     * Package-private so ActiveCaptureHandle can log it.
     */
    final String name;
    private final String sanitizedName;
    private final AtomicBoolean captureRequested = new AtomicBoolean(false);
    final AtomicBoolean capturing = new AtomicBoolean(false);
    private final AtomicInteger captureCount = new AtomicInteger(0);

    private RenderDocCaptureScope(String name) {
        this.name = name;
        // Every character other than a letter, digit, underscore, dot or hyphen becomes an
        // underscore. Example: "Widget Render/Main" becomes "Widget_Render_Main", which is safe to
        // use in the capture path.
        this.sanitizedName = name.replaceAll("[^a-zA-Z0-9_.-]", "_");
    }

    /**
     * Gets or creates a capture scope with the given name
     *
     * @param name the scope name
     * @return the capture scope
     */
    public static RenderDocCaptureScope create(String name) {
        ASSERT.notNull(name, "name");
        ASSERT.that(!name.isBlank(), "name must not be blank");
        // The same name always returns the same instance, so a request made through one create
        // call is seen by tryCapture through another.
        return registeredScopes.computeIfAbsent(name, RenderDocCaptureScope::new);
    }

    /**
     * Gets a previously registered scope by name
     *
     * @param name the scope name
     * @return the scope, or null if not registered
     */
    public static RenderDocCaptureScope get(String name) {
        return registeredScopes.get(name);
    }

    /** Requests a capture for the next matching scope execution */
    public void requestCapture() {
        captureRequested.set(true);
        LOGGER.debug("Capture requested for scope '{}'", name);
    }

    /** Cancels any pending capture request */
    public void cancelRequest() {
        captureRequested.set(false);
    }

    /** Checks if a capture has been requested but not yet started */
    public boolean isPending() {
        return captureRequested.get();
    }

    /** Checks if this scope is currently being captured */
    public boolean isCapturing() {
        return capturing.get();
    }

    /** Gets the number of times this scope has been captured */
    public int getCaptureCount() {
        return captureCount.get();
    }

    /**
     * Tries to start a capture if one is requested
     *
     * @return a capture handle (NOOP if not capturing)
     */
    public CaptureHandle tryCapture() {
        if (!RenderDoc.isRenderDocAPIAvailable()) {
            return CaptureHandle.NOOP;
        }

        // compareAndSet consumes the request atomically, so only one caller starts a capture per
        // request. If startCapture fails, the request is not restored.
        if (captureRequested.compareAndSet(true, false)) {
            // captureCount grows only after a successful start. Example: after two captures the
            // path is captures/Widget.Render_3.
            int nextCaptureNumber = captureCount.get() + 1;
            String capturePath = "captures/" + sanitizedName + "_" + nextCaptureNumber;
            RenderDoc.setCaptureTemplate(capturePath);
            if (RenderDoc.startCapture()) {
                capturing.set(true);
                captureCount.incrementAndGet();
                LOGGER.info("Started capture for scope '{}' -> {}.rdc", name, capturePath);
                return new ActiveCaptureHandle(this);
            } else {
                LOGGER.warn("Failed to start capture for scope '{}'", name);
            }
        }

        return CaptureHandle.NOOP;
    }

    /**
     * Convenience method to wrap code with capture
     *
     * @param code the code to execute with capture
     */
    public void tryCapture(Runnable code) {
        try (CaptureHandle ignored = tryCapture()) {
            code.run();
        }
    }

    /**
     * Convenience method to wrap code with capture
     *
     * @param code the code to execute with capture
     */
    public <T> T tryCapture(Supplier<T> code) {
        try (CaptureHandle ignored = tryCapture()) {
            return code.get();
        }
    }

    /** Gets all registered scopes by name */
    public static Map<String, RenderDocCaptureScope> getRegisteredScopes() {
        // Returns the live registry, not a copy.
        return registeredScopes;
    }

    /** Gets the scope name */
    public String getName() {
        return name;
    }

    /** Gets the sanitized name used in capture filenames */
    public String getSanitizedName() {
        return sanitizedName;
    }

    /** Handle for an active capture - must be closed to complete the capture */
    public interface CaptureHandle extends AutoCloseable {
        /** NOOP handle when no capture was started */
        CaptureHandle NOOP = () -> {};

        /** Ends the capture */
        @Override
        void close();

        /** Whether this handle represents an active capture */
        default boolean isCapturing() {
            // Only the shared NOOP instance reports false.
            return this != NOOP;
        }
    }

    /** Active capture handle */
    static class ActiveCaptureHandle implements CaptureHandle {

        private final RenderDocCaptureScope scope;

        ActiveCaptureHandle(RenderDocCaptureScope scope) {
            this.scope = scope;
        }

        @Override
        public void close() {
            // The result of endCapture is ignored; capturing is cleared either way.
            RenderDoc.endCapture();
            scope.capturing.set(false);
            RenderDocCaptureScope.LOGGER.debug("Ended capture for scope '{}'", scope.name);
        }
    }
}
