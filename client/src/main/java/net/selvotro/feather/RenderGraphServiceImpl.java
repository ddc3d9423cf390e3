package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the envelopes that the frontend and the launcher send. An envelope with a success or
 * failure part answers one of our requests and goes to the callbacks registered under its id;
 * any other goes to the handler registered for its call type, whose replies are sent back under
 * the same id.
 */
@Singleton
public class RenderGraphServiceImpl implements RenderGraphService {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("IncomingMessagingHandler");

    private final Gson gson;
    private final CallbackRegistry callbacks;
    private final Provider<MessageRelay> relay;
    private final Map<MessageType, Registration> handlers = new ConcurrentHashMap<>();

    @Inject
    RenderGraphServiceImpl(@FeatherModule.GsonQualifier Gson gson, CallbackRegistry callbacks, Provider<MessageRelay> relay, Set<MessageHandler<?, ?, ?>> messageHandlers) {
        this.gson = gson;
        this.callbacks = callbacks;
        this.relay = relay;
        // The handlers bound in FeatherModule's set.
        messageHandlers.forEach(this::register);
    }

    @Override
    public <T extends ActionProvider, S extends ActionProvider, F extends ActionProvider> void register(@NotNull MessageHandler<T, S, F> interaction) {
        Type messageType = TypeToken.of(interaction.getClass()).resolveType(MessageHandler.class.getTypeParameters()[0]).getType();
        Registration previous = this.handlers.put(interaction.getMessageType(), new Registration(interaction, messageType));
        if (previous != null) {
            LOGGER.warn("Handler for {} replaced", interaction.getMessageType());
        }
    }

    /**
     * @param typeName the serialized envelope
     * @param factory  where it came from, and where replies go
     */
    @Override
    public void registerFactory(@NotNull String typeName, @NotNull LauncherType factory) {
        MessageTrafficListener.EVENT.invoker().onMessageTraffic(false, factory, typeName);
        ServiceEnvelope envelope;
        try {
            envelope = this.gson.fromJson(typeName, ServiceEnvelope.class);
        } catch (JsonParseException e) {
            LOGGER.warn("Unreadable message from {}", factory, e);
            return;
        }
        if (envelope == null) return;

        if (envelope.getSuccess() != null || envelope.getFailure() != null) {
            this.complete(envelope, factory);
        } else {
            this.dispatch(envelope, factory);
        }
    }

    private void complete(ServiceEnvelope envelope, LauncherType location) {
        ResultCallbacks<? extends ActionProvider, ? extends ActionProvider> pending = this.callbacks.remove(envelope.getRequestId(), location);
        if (pending == null) {
            LOGGER.debug("No pending request {} for {}", envelope.getRequestId(), location);
            return;
        }
        if (envelope.getSuccess() != null) {
            this.deliver(pending.getSuccessCallback(), envelope.getSuccess());
        } else {
            this.deliver(pending.getFailureCallback(), envelope.getFailure());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(@Nullable Consumer callback, JsonElement body) {
        if (callback == null) return;
        callback.accept(this.gson.fromJson(body, replyType(callback)));
    }

    /**
     * The type a reply consumer takes: its Consumer type argument, or for a raw consumer the
     * parameter of its own one-argument method.
     */
    private static Type replyType(Consumer<?> callback) {
        Type type = TypeToken.of(callback.getClass()).resolveType(Consumer.class.getTypeParameters()[0]).getType();
        if (type instanceof Class<?> cls && cls != Object.class) return type;
        for (Method method : callback.getClass().getDeclaredMethods()) {
            if (method.getParameterCount() == 1 && !method.isBridge() && !method.isSynthetic()
                    && !Modifier.isStatic(method.getModifiers()) && !method.getName().equals("accept")
                    && method.getParameterTypes()[0] != Object.class) {
                return method.getGenericParameterTypes()[0];
            }
        }
        return JsonElement.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dispatch(ServiceEnvelope envelope, LauncherType location) {
        MessageType callType = envelope.getCallType();
        Registration registration = callType == null ? null : this.handlers.get(callType);
        if (registration == null) {
            LOGGER.warn("No handler for {} from {}", callType, location);
            return;
        }
        int requestId = envelope.getRequestId();
        Consumer success = reply -> this.reply(requestId, callType, this.gson.toJsonTree(reply), null, location);
        Consumer failure = reply -> this.reply(requestId, callType, null, this.gson.toJsonTree(reply), location);
        try {
            ActionProvider message = envelope.getMessage() == null ? null : this.gson.fromJson(envelope.getMessage(), registration.messageType);
            ((MessageHandler) registration.handler).send(message, success, failure, location);
        } catch (Exception e) {
            LOGGER.error("Handler for {} failed", callType, e);
            failure.accept(new CallbackMessage(String.valueOf(e.getMessage())));
        }
    }

    private void reply(int requestId, MessageType callType, @Nullable JsonElement success, @Nullable JsonElement failure, LauncherType location) {
        this.relay.get().send(new ServiceEnvelope(requestId, callType, null, success, failure), location);
    }

    private record Registration(MessageHandler<?, ?, ?> handler, Type messageType) {
    }
}
