/*
 * Runs a caller's supplier or runnable and catches any Throwable it throws. On failure, the
 * value-returning form hands back the caller's fallback and the runnable form simply returns.
 * Failures go to one shared assertion reporter. A static set of operation names, shared by every
 * caller and feature, limits reports to one per name until reset clears it.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Runs shadow operations, skipping any that throw.
 *
 * Failures are reported once per operation name.
 */
public final class FeatureStateCache {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ShadowOperationGuard");
    private static final FeatherAssert reporter = Assertions.forName("ShadowOperationGuard");

    /**
     * Keyed by operation name only, so the same name failing under two different features is
     * reported just once.
     */
    private static final Set<String> reported = new HashSet<>();

    private FeatureStateCache() {
    }

    /**
     * Runs an operation, returning {@code fallback} when it throws.
     */
    public static <T> T execute(@Nullable ProtocolFeature feature, String operation,
                                T fallback, Supplier<T> action) {
        try {
            return action.get();
        } catch (Throwable error) {
            reportFailure(feature, operation, error);
            return fallback;
        }
    }

    /**
     * Runs an operation, skipping without replacement when it throws.
     */
    public static void execute(@Nullable ProtocolFeature feature, String operation, Runnable action) {
        try {
            action.run();
        } catch (Throwable error) {
            reportFailure(feature, operation, error);
        }
    }

    static void reset() {
        reported.clear();
    }

    private static void reportFailure(@Nullable ProtocolFeature feature, String operation, Throwable error) {
        // Set.add returns false when the name is already present, which silences repeat failures
        // of that operation.
        if (!reported.add(operation)) {
            return;
        }
        // A null feature is reported under the name "runtime".
        String featureName = feature == null ? "runtime" : feature.name();
        reporter.fail(
                "Shadow operation '{}' of feature {} failed and was skipped with error {}",
                operation, featureName, error);
    }
}
