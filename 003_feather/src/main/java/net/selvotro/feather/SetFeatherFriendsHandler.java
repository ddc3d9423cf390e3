package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SetFeatherFriendsHandler implements ActionHandler<SetFriendsPacket, SuccessResponse, ErrorResponse> {
    private final OpenWorldManager manager;

    @Inject
    SetFeatherFriendsHandler(
            OpenWorldManager manager
    ) {
        this.manager = manager;
    }

    @Override
    public void handle(SetFriendsPacket request, Consumer<SuccessResponse> onComplete, Consumer<ErrorResponse> onError) {
        this.manager.setFriends(request.getFriends());
        onComplete.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.SET_FEATHER_FRIENDS;
    }
}
