/*
 * Named, process-wide scopes that turn a one-shot request into a RenderDoc frame capture around a
 * piece of work. requestCapture sets a flag on the scope. The next tryCapture consumes that flag,
 * points RenderDoc at a numbered file for the scope, starts the capture and returns a handle whose
 * close ends it. Without a request, or when the API is unavailable, tryCapture returns the shared
 * no-op handle, so callers can wrap work either way.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import lombok.Getter;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.DevLog;
import net.selvotro.feather.NamedPreconditions;

import org.apache.logging.log4j.Logger;

public class RenderDocCaptureScope {

    /**
     * Returned by every tryCapture; closing the no-op instance does nothing, and isCapturing tells
     * it apart from an active handle by identity.
     */
    public interface CaptureHandle extends AutoCloseable {
        CaptureHandle NOOP = () -> {};

        @Override
        void close();

        default boolean isCapturing() {
            return this != NOOP;
        }
    }

    private static final NamedPreconditions ASSERT = Assertions.assertThat("RenderDocCaptureScope");
    static final Logger LOGGER = DevLog.getLogger("RenderDocCaptureScope");

    /**
     * Holds one scope per name and is shared across threads; create inserts into it, while get
     * only looks up.
     */
    @Getter
    private static final Map<String, RenderDocCaptureScope> registeredScopes = new ConcurrentHashMap<>();

    @Getter
    final String name;
    @Getter
    private final String sanitizedName;
    private final AtomicBoolean captureRequested = new AtomicBoolean(false);
    final AtomicBoolean capturing = new AtomicBoolean(false);
    private final AtomicInteger captureCount = new AtomicInteger(0);

    private RenderDocCaptureScope(String name) {
        this.name = name;
        // Any character other than a letter, digit, underscore, dot or hyphen becomes an
        // underscore, so "Shadow Pass/1" yields "Shadow_Pass_1" for use in the file path.
        this.sanitizedName = name.replaceAll("[^a-zA-Z0-9_.-]", "_");
    }

    public static RenderDocCaptureScope create(String name) {
        ASSERT.checkNotNull(name, "name");
        ASSERT.checkArgument(!name.isBlank(), "name must not be blank");
        // A repeated name returns the existing scope instead of building a new one.
        return registeredScopes.computeIfAbsent(name, RenderDocCaptureScope::new);
    }

    public static RenderDocCaptureScope get(String name) {
        return registeredScopes.get(name);
    }

    public void requestCapture() {
        captureRequested.set(true);
        LOGGER.debug("Capture requested for scope '{}'", name);
    }

    public void cancelRequest() {
        captureRequested.set(false);
    }

    public boolean isPending() {
        return captureRequested.get();
    }

    public boolean isCapturing() {
        return capturing.get();
    }

    public int getCaptureCount() {
        return captureCount.get();
    }

    public CaptureHandle tryCapture() {
        // The request stays pending here, so it can still fire once the API becomes available.
        if (!RenderDoc.isRenderDocAPIAvailable()) {
            return CaptureHandle.NOOP;
        }

        // The compare-and-set consumes the request, so only one of several concurrent callers
        // starts the capture; a failed start still drops the request.
        if (captureRequested.compareAndSet(true, false)) {
            // After two captures this gives index 3 and the path captures/<sanitizedName>_3; the
            // count itself rises only after a successful start.
            int nextIndex = captureCount.get() + 1;
            String templatePath = "captures/" + sanitizedName + "_" + nextIndex;

            RenderDoc.setCaptureTemplate(templatePath);
            if (RenderDoc.startCapture()) {
                capturing.set(true);
                captureCount.incrementAndGet();
                LOGGER.info("Started capture for scope '{}' -> {}.rdc", name, templatePath);
                return new ActiveCaptureHandle(this);
            } else {
                LOGGER.warn("Failed to start capture for scope '{}'", name);
            }
        }
        return CaptureHandle.NOOP;
    }

    /**
     * try-with-resources ends an active capture even if the work throws.
     */
    public void tryCapture(Runnable runnable) {
        try (var handle = this.tryCapture()) {
            runnable.run();
        }
    }

    public <T> T tryCapture(Supplier<T> supplier) {
        try (var handle = this.tryCapture()) {
            return supplier.get();
        }
    }

    static class ActiveCaptureHandle implements CaptureHandle {
        private final RenderDocCaptureScope scope;

        ActiveCaptureHandle(RenderDocCaptureScope scope) {
            this.scope = scope;
        }

        @Override
        public void close() {
            RenderDoc.endCapture();
            scope.capturing.set(false);
            LOGGER.debug("Ended capture for scope '{}'", scope.name);
        }
    }

}
