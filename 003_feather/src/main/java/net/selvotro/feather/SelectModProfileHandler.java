package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SelectModProfileHandler implements ActionHandler<SelectProfilePacket, SuccessResponse, ErrorResponse> {

    private final Provider<SettingsManager> settingsProvider;
    private final ConfigManager profileService;

    @Inject
    SelectModProfileHandler(Provider<SettingsManager> settingsProvider, ConfigManager profileService) {
        this.settingsProvider = settingsProvider;
        this.profileService = profileService;
    }

    @Override
    public void handle(SelectProfilePacket req, Consumer<SuccessResponse> callback, Consumer<ErrorResponse> callback1) {
        profileService.getConfigStore().setActiveProfile(req.getProfile());
        settingsProvider.get().reloadSettings();

        callback.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.SELECT_MOD_PROFILE;
    }
}
