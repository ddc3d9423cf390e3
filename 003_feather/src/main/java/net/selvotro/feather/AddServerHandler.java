/*
 * Handles the add-server action by passing its name and address to the server list and then
 * answering success. The error consumer is never used, and if addServer throws, neither consumer
 * is called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class AddServerHandler implements ActionHandler<AddServerRequest, SuccessResponse, ErrorResponse> {
    private final Provider<ServerListManager> serverListProvider;

    @Inject
    AddServerHandler(Provider<ServerListManager> serverListProvider) {
        this.serverListProvider = serverListProvider;
    }

    @Override
    public void handle(AddServerRequest action, Consumer<SuccessResponse> successConsumer, Consumer<ErrorResponse> errorConsumer) {
        // The provider is asked for the list on each call, so the lookup happens when an action is
        // handled rather than when this singleton is built.
        serverListProvider.get().addServer(action.getName(), action.getAddress());
        successConsumer.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getActionType() {
        return ActionType.ADD_SERVER_TO_LIST;
    }
}
