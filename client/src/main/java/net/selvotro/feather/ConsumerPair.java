/*
 * Holds the success and failure callbacks for one request, as MessageSenderImpl registers them
 * under a request id. Either callback may be null, so both getters can return null.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ConsumerPair<S, F> {

    @Nullable
    private final Consumer<S> onSuccess;

    @Nullable
    private final Consumer<F> onFailure;

    public ConsumerPair(@Nullable Consumer<S> consumer, @Nullable Consumer<F> consumer1) {
        this.onSuccess = consumer;
        this.onFailure = consumer1;
    }

    @Nullable
    public Consumer<S> getOnSuccess() {
        return this.onSuccess;
    }

    @Nullable
    public Consumer<F> getOnFailure() {
        return this.onFailure;
    }
}
