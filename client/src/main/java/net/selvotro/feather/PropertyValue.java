package net.selvotro.feather;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * A (key, value) pair holding either a static value or a deferred supplier.
 *
 * <p>Use {@link #of(PropertyKey, Object)} for static (constant) values and
 * {@link #of(PropertyKey, Supplier)} for deferred values.
 */
public final class PropertyValue<T> {

    private final PropertyKey<T> key;

    @Nullable
    private final T value;

    @Nullable
    private final Supplier<T> resolver;

    /**
     * A non-null resolver marks the entry as deferred, and the stored value is then ignored.
     * Static entries always have a null resolver.
     */
    private PropertyValue(PropertyKey<T> key, @Nullable T value, @Nullable Supplier<T> resolver) {
        this.key = key;
        this.value = value;
        this.resolver = resolver;
    }

    /**
     * Static (already-resolved) value.
     *
     * @param <T> the property's value type
     * @param key the property key being written
     * @param value the property value
     * @return a PropertyValue for the static write
     */
    public static <T> PropertyValue<T> of(PropertyKey<T> key, T value) {
        return new PropertyValue<>(key, value, null);
    }

    /**
     * Deferred value. The supplier is resolved at apply time.
     *
     * @param <T> the property's value type
     * @param key the property key being written
     * @param source the deferred supplier; resolved at apply time
     * @return a PropertyValue for the deferred write
     */
    public static <T> PropertyValue<T> of(PropertyKey<T> key, Supplier<T> source) {
        return new PropertyValue<>(key, null, source);
    }

    /**
     * Returns the resolved value. For deferred entries, invokes the supplier
     * and returns the computed value.
     *
     * @return the resolved property value (the static value otherwise)
     */
    public T resolve() {
        // The supplier is called on every resolve() and its result is not cached, so two calls may
        // return different values.
        return resolver != null ? resolver.get() : value;
    }

    /**
     * Writes this entry to {@code target}. Static entries land via
     * {@link Element2#setValue}. Deferred entries are bound through
     * {@link FlowTranslator#bind} so supplier changes flow through.
     *
     * @param target holder to write to
     */
    public void applyTo(Element2 target) {
        // A static null value still takes this branch and writes null through setValue.
        if (resolver == null) {
            target.setValue(key, value);
        } else {
            // The lambdas capture this local, so they hold the key rather than this entry.
            PropertyKey<T> k = key;
            FlowTranslator.bind(
                target,
                resolver,
                h -> h.getOptional(k).orElse(null),
                (h, v) -> h.setValue(k, v));
        }
    }

    /**
     * Appends this entry to {@code builder}. Static entries are added as a
     * constant; deferred entries are added as a value mapped from
     * {@link FlowTranslator#languageChanges()}, so the supplier is
     * re-evaluated whenever that flow emits.
     *
     * @param builder target builder
     */
    public void applyTo(PropertyBuilder builder) {
        if (resolver != null) {
            var r = resolver;
            // The supplier is not called here. It runs on each emission of languageChanges(), so
            // the computed value follows that flow.
            builder.withObservable(key, FlowTranslator.languageChanges().map(lang -> r.get()));
        } else {
            builder.withValue(key, value);
        }
    }

    @Override
    public String toString() {
        return key.getName() + ": " + (resolver != null ? "<deferred>" : value);
    }

    /**
     * Returns the property key this entry writes to.
     *
     * @return the property key
     */
    public PropertyKey<T> getProperty() {
        return key;
    }

    /**
     * @return the static value, or {@code null} if this is a deferred entry
     */
    public @Nullable T getValue() {
        // This also returns null for a static entry whose value is null. Use getDeferred() to tell
        // the two kinds apart.
        return value;
    }

    /**
     * Returns the deferred source supplier, or {@code null} if this is a
     * static entry.
     *
     * @return the deferred source supplier, or {@code null} for static entries
     */
    public @Nullable Supplier<T> getDeferred() {
        return resolver;
    }
}
