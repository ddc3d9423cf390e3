package net.selvotro.feather;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@FeatureFlag
public class FeatureRegistry implements AutoCloseable {

    /**
     * Insertion order sets the order of close, prepare, reset, onStage and finish.
     */
    private final Map<String, CacheHandler> featuresByName = new LinkedHashMap<>();
    /**
     * Holds one entry per runtime class. A second feature of the same class replaces this entry,
     * but both stay in featuresByName.
     */
    private final Map<Class<?>, CacheHandler> featuresByType = new HashMap<>();

    @Override
    public void close() {
        Throwable cleanupFailure = null;
        // Close in registration order, keeping the first failure
        for (CacheHandler feature : featuresByName.values()) {
            try {
                feature.close();
            } catch (Throwable throwable) {
                if (cleanupFailure == null) {
                    cleanupFailure = throwable;
                }
            }
        }

        // Both maps are cleared even if some close failed, so the registry always ends empty.
        featuresByName.clear();
        featuresByType.clear();

        if (cleanupFailure != null) {
            // Failures after the first are dropped; only the first becomes the cause.
            throw new RuntimeException("Failed to close one or more features", cleanupFailure);
        }
    }

    /**
     * Registers a feature under its name and its runtime type, then calls its update2 hook.
     * Throws if a feature with the same name is already registered.
     */
    public void register(CacheHandler feature) {
        String id = feature.name();
        if (featuresByName.containsKey(id)) {
            throw new IllegalStateException("Feature already registered: " + id);
        }

        featuresByName.put(id, feature);
        featuresByType.put(feature.getClass(), feature);
        // Both maps already hold the feature here, so update2 can look it up. If update2 throws,
        // the feature stays registered.
        feature.update2();
    }

    /**
     * Unregisters a feature instance.
     */
    public boolean unregister(CacheHandler feature) {
        // Removal goes by name only, so a different instance with the same name removes the
        // registered one.
        String id = feature.name();
        CacheHandler removed = featuresByName.remove(id);
        if (removed != null) {
            featuresByType.remove(removed.getClass(), removed);
            return true;
        }
        return false;
    }

    /**
     * Exact-class lookup: passing a supertype returns null. The cast is unchecked.
     */
    public <T extends CacheHandler> T getFeature(Class<T> featureType) {
        return (T) featuresByType.get(featureType);
    }

    /**
     * Calls bind on every registered feature in registration order.
     */
    @MethodMarker
    public void prepare(PassScheduler context, ResourceHandleFactory targets) {
        for (CacheHandler feature : featuresByName.values()) {
            feature.bind(context, targets);
        }
    }

    /**
     * Calls onStart on every registered feature.
     */
    @MethodMarker
    public void reset() {
        for (CacheHandler feature : featuresByName.values()) {
            feature.onStart();
        }
    }

    /**
     * Forwards a phase event to every registered feature.
     */
    @MethodMarker
    public void onStage(RenderPhase phase, RenderStageContext context) {
        for (CacheHandler feature : featuresByName.values()) {
            feature.onEvent(phase, context);
        }
    }

    /**
     * Calls onDispose on every registered feature.
     */
    @MethodMarker
    public void finish() {
        for (CacheHandler feature : featuresByName.values()) {
            feature.onDispose();
        }
    }
}
