/*
 * Groups two functional interfaces that take a Class and a long: one returns a boolean and also
 * takes a boolean flag, the other returns nothing.
 */
package net.selvotro.feather;

public class Callbacks {

    @FunctionalInterface
    public interface ClassLongPredicate {
        boolean test(Class<?> clazz, long shadow, boolean guard);
    }

    @FunctionalInterface
    public interface ClassLongConsumer {
        void accept(Class<?> clazz, long shadow);
    }
}
