/*
 * Declares a resettable component with an active flag and a shared static holder.
 */
package net.selvotro.feather;

public interface Refreshable {

    MutableValue<Refreshable> REGISTRY = new MutableValue<>();

    void reset();

    boolean isActive();

}
