/*
 * Sends an action as a JSON payload tagged with a fresh request id, first storing the reply
 * callbacks under that id when any are given. Ids come from one atomic counter per instance, so
 * concurrent sends through the same sender each get a distinct number.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class MessageSenderImpl implements MessageSender {

    private final Gson gson;
    private final ResponseRegistry responseRegistry;
    private final MessageDispatcher connection;

    @NotNull
    private final AtomicInteger requestCounter = new AtomicInteger();

    @Inject
    MessageSenderImpl(@Qualifiers.GsonQualifier Gson gson, ResponseRegistry responseRegistry, MessageDispatcher connection) {
        this.gson = gson;
        this.responseRegistry = responseRegistry;
        this.connection = connection;
    }

    @Override
    public <S extends ActionProvider, F extends ActionProvider> void send(
            @NotNull ActionProvider message,
            @Nullable Consumer<S> consumer,
            @Nullable Consumer<F> consumer1,
            @NotNull DispatchTarget options
    ) {
        int requestId = this.requestCounter.incrementAndGet();

        // Sends with both callbacks null leave no registry entry. Registering before dispatch
        // means the handler is already stored when the payload goes out.
        if (consumer != null || consumer1 != null) {
            ConsumerPair<S, F> consumerPair = new ConsumerPair<>(consumer, consumer1);
            this.responseRegistry.register(requestId, options, consumerPair);
        }

        JsonElement element = this.gson.toJsonTree(message);
        // The payload carries the id, the message's type and its JSON tree; the last two arguments
        // are passed as null.
        Payload payload = new Payload(requestId, message.getType(), element, null, null);
        this.connection.dispatch(payload, options);
    }

}
