/*
 * Abstract matcher that resolves a ConfigElement to an ActivationResult, combines with another
 * descriptor and reports a size. getDefault returns the wildcard singleton, and of wraps a Class.
 */
package net.selvotro.feather;

@SuppressWarnings("java:S6548")
public abstract class TypeDescriptor {
    public static final int NANOS_PER_MILLI = 1_000_000;
    public static final int MILLIS_PER_SECOND = 1_000;
    public static final int UNIT = 1;


    public abstract ActivationResult resolve(ConfigElement configElement);

    public abstract TypeDescriptor combine(TypeDescriptor other);

    public abstract int size();

    public static TypeDescriptor getDefault() {
        return WildcardSelector.INSTANCE;
    }

    public static TypeDescriptor of(Class<?> type) {
        return new ClassTypeMatcher(type);
    }

}
