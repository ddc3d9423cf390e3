/*
 * Handles PLAYER_LOCATION_UPDATE packets by handing each one to SocialNotifier.onFriendPlaying and
 * then reporting success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PlayerLocationUpdateHandler implements ActionHandler<PlayerLocationPacket, CallbackMessage2, CallbackMessage> {

    private final SocialNotifier locationTracker;

    @Inject
    PlayerLocationUpdateHandler(SocialNotifier socialTracker) {
        this.locationTracker = socialTracker;
    }

    @Override
    public void handle(PlayerLocationPacket packet, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        // onError is never called here; if onFriendPlaying throws, onSuccess is not reached.
        this.locationTracker.onFriendPlaying(packet);
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.PLAYER_LOCATION_UPDATE;
    }
}
