/*
 * Sends an outgoing message. It takes a fresh request id and registers the success and failure
 * consumers under that id if either is given. It then turns the message into a JSON tree and
 * writes it, with its action, through the transport for the given launcher type.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class RequestDispatcher implements WindowLauncher {

    private final Gson gson;

    private final CallbackRegistry callbacks;

    private final ConfigWriter2 transport;


    @Inject
    RequestDispatcher(@FeatherModule.GsonQualifier Gson gson, CallbackRegistry callbacks, ConfigWriter2 transport) {
        this.gson = gson;
        this.callbacks = callbacks;
        this.transport = transport;
    }

    @Override
    public <S extends ActionProvider, F extends ActionProvider> void openWith(
            @NotNull ActionProvider message,
            @Nullable Consumer<S> onSuccess,
            @Nullable Consumer<F> onFailure,
            @NotNull LauncherType launcherType
    ) {
        // Ids come from the registry, shared with ActionDispatcher, so they are unique across both
        // dispatchers until the int wraps past Integer.MAX_VALUE.
        int requestId = callbacks.nextId();

        // When both consumers are null, nothing is registered, so a reply carrying this id has no
        // callback to reach.
        if (onSuccess != null || onFailure != null) {
            ResultCallbacks<S, F> resultCallbacks = new ResultCallbacks<>(onSuccess, onFailure);
            callbacks.register(requestId, launcherType, resultCallbacks);
        }

        // The injected Gson does the serializing, so SerializedName names such as mcID appear in
        // the data.
        JsonElement data = gson.toJsonTree(message);

        // The id and the action travel next to the data, so the receiver can route the message and
        // match a reply.
        RpcResponse rpcResponse = new RpcResponse(requestId, message.getAction(), data, null, null);

        transport.write(rpcResponse, launcherType);
    }
}
