/*
 * Sends the signed-in user's ids, Minecraft username, and CoreApi access and refresh tokens to the
 * frontend through MessageSender. Nothing is sent when there is no session. CoreModule is fetched
 * from its provider on each call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UserInfoReporter {

    private final Provider<CoreModule> coreProvider;

    private final MessageSender messenger;

    @Inject
    UserInfoReporter(Provider<CoreModule> core, MessageSender messagingHandler) {
        this.coreProvider = core;
        this.messenger = messagingHandler;
    }

    public void sendUserInfo() {
        CoreApi coreAPI = this.coreProvider.get().getCoreApi();
        AuthenticatedUser user = coreAPI.getSession();

        if (user == null) {
            return;
        }

        this.messenger.sendToFrontend(
                new FeatherUserPayload(
                        user.userId,
                        user.minecraftId,
                        user.minecraftUsername,
                        coreAPI.getAccessToken(),
                        coreAPI.getRefreshToken()));
    }
}
