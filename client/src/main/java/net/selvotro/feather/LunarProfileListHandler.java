package net.selvotro.feather;

import java.util.function.Consumer;

/**
 * Answers {@code LOAD_LUNAR_PROFILE_LIST} requests with the profiles listed by
 * {@link LunarProfileSource}, wrapped in a {@link ProfileNamesPayload}.
 */
public class LunarProfileListHandler implements MessageHandler<LunarProfileListLoader, ProfileNamesPayload, CallbackMessage> {

    @Override
    public void handle(LunarProfileListLoader message, Consumer<ProfileNamesPayload> onSuccess, Consumer<CallbackMessage> onFailure) throws Exception {
        // onFailure is never called here. Exceptions from listing the profiles propagate to the
        // caller.
        onSuccess.accept(new ProfileNamesPayload(LunarProfileSource.INSTANCE.listProfiles()));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LOAD_LUNAR_PROFILE_LIST;
    }
}
