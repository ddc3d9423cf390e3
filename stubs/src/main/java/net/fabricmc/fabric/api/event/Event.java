// Stand-in for the Fabric API's net.fabricmc.fabric.api.event.Event: holds the registered callbacks; invoker()
// gives one callback that runs them all, in the order they were registered.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return this.invoker;
    }

    public abstract void register(T listener);
}
