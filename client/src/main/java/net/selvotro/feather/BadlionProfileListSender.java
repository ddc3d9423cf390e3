/*
 * Answers a profile-list request at once by passing every name from the shared profile source to
 * the success callback. It does not call the failure callback, so an exception from listProfiles
 * leaves send as it is thrown.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class BadlionProfileListSender implements MessageHandler<BadlionProfileListPacket, ProfileNamesPayload, CallbackMessage> {
    @Override
    public void send(BadlionProfileListPacket message, Consumer<ProfileNamesPayload> success, Consumer<CallbackMessage> failure) throws Exception {
        success.accept(new ProfileNamesPayload(BadlionProfileSource.INSTANCE.listProfiles()));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LOAD_BADLION_PROFILE_LIST;
    }
}
