/*
 * Singleton descriptor that matches everything. resolve always returns ALWAYS, size is 0, combine
 * ignores the parent and returns this instance, and it prints as "*".
 */
package net.selvotro.feather;

public class WildcardSelector extends TypeDescriptor {
    public static final WildcardSelector INSTANCE = new WildcardSelector();

    private WildcardSelector() {}

    @Override
    public ActivationResult resolve(final ConfigElement element) {
        return ActivationResult.ALWAYS;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public TypeDescriptor combine(final TypeDescriptor parent) {
        return this;
    }

    @Override
    public String toString() {
        return "*";
    }
}
