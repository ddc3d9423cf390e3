/*
 * Switches the active mod profile, then reloads every module's settings through ModuleManager
 * before replying success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SelectModProfileHandler implements MessageHandler<SelectProfilePacket, CallbackMessage2, CallbackMessage> {

    private final Provider<ModuleManager> settingsProvider;
    private final ConfigManager profileService;

    @Inject
    SelectModProfileHandler(Provider<ModuleManager> settingsProvider, ConfigManager profileService) {
        this.settingsProvider = settingsProvider;
        this.profileService = profileService;
    }

    @Override
    public void handle(SelectProfilePacket req, Consumer<CallbackMessage2> callback, Consumer<CallbackMessage> callback1) {
        // The active profile is set before the reload, so the reload runs against the newly
        // selected profile.
        profileService.getConfigStore().setActiveProfile(req.getProfile());
        // ModuleManager.reload reconfigures each module, keeps its enabled flag, restarts the
        // loaded ones and republishes the states.
        settingsProvider.get().reload();

        callback.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SELECT_MOD_PROFILE;
    }
}
