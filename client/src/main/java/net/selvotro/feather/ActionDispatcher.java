/*
 * Sends an action to the launcher as a ServiceEnvelope and arranges for its reply to reach the
 * given callbacks. send takes a request id from CallbackRegistry and files the success and failure
 * consumers under that id and launcher type. It then turns the action into a Gson JSON tree and
 * hands the envelope to MessageRelay. The reply can later be matched to its callbacks through that
 * shared id.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ActionDispatcher implements MessageSender {

    private final Gson gson;
    private final CallbackRegistry requestSender;
    private final MessageRelay client;

    @Inject
    public ActionDispatcher(@FeatherModule.GsonQualifier Gson gson, CallbackRegistry requestSender, MessageRelay client) {
        this.gson = gson;
        this.requestSender = requestSender;
        this.client = client;
    }

    @Override
    public <S extends ActionProvider, F extends ActionProvider> void send(ActionProvider action, Consumer<S> onSuccess, Consumer<F> onFailure, LauncherType launcherType) {
        // Ids come from the registry, shared with RequestDispatcher, and are used up even when no
        // callbacks or payload follow.
        int rId = this.requestSender.nextId();

        // Callbacks are filed only when at least one consumer is given, and before the envelope
        // goes out, so they are already in place when a reply with this id is matched.
        if (onSuccess != null || onFailure != null) {
            ResultCallbacks<S, F> callbacks = new ResultCallbacks<>(onSuccess, onFailure);
            this.requestSender.register(rId, launcherType, callbacks);
        }

        // With a null Gson or a null action nothing is sent, but callbacks filed above stay
        // registered under the used id.
        if (this.gson != null && action != null) {
            JsonElement jsonObject = this.gson.toJsonTree(action);

            // The envelope carries the request id, the action's message type and the serialized
            // body, and leaves its last two fields null.
            ServiceEnvelope envelope = new ServiceEnvelope(
                    rId,
                    action.getAction(),
                    jsonObject,
                    null,
                    null
            );

            if (this.client != null) {
                this.client.send(envelope, launcherType);
            }
        }
    }

}
