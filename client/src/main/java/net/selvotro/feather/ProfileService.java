/*
 * Defines a service that turns a named task into a new Switchable, reports the current one,
 * accepts a leak reporter and can be opened and closed; createDefault delegates to
 * AbstractGpuResourceFactory.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Contract;

public interface ProfileService {

    static ProfileService createDefault() {
        return AbstractGpuResourceFactory.createDefault();
    }

    @Contract(value = "_,_->new", mutates = "this")
    Switchable submit(Runnable task, String name);

    @Contract(pure = true)
    Switchable current();

    @Contract(mutates = "this")
    void attach(ResourceLeakReporter reporter);

    @Contract(mutates = "this")
    void open();

    @Contract(mutates = "this")
    void close();
}
