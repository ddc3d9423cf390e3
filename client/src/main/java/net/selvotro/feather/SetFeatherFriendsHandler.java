/*
 * Replaces the hosting manager's friend list with the ids in a set-friends message, then reports
 * success to the caller.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SetFeatherFriendsHandler implements MessageHandler<SetFriendsPacket, CallbackMessage2, CallbackMessage> {
    private final OpenWorldManager manager;

    @Inject
    SetFeatherFriendsHandler(
            OpenWorldManager manager
    ) {
        this.manager = manager;
    }

    @Override
    public void handle(SetFriendsPacket request, Consumer<CallbackMessage2> onComplete, Consumer<CallbackMessage> onError) {
        // The list is replaced, not merged, and whitelist checks in a running session read it at
        // once, so friends pass when the whitelist is on.
        this.manager.setFriends(request.getFriends());
        onComplete.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SET_FEATHER_FRIENDS;
    }
}
