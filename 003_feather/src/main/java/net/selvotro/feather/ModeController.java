package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModeController {

    private final EventBus configStore;

    @Inject
    ModeController(EventBus configStore) {
        this.configStore = configStore;
    }

    /**
     * True dispatches OpenPauseScreenMessage and false dispatches ClosePauseScreenPacket through
     * the EventBus.
     */
    public void setTheme(boolean dark) {
        ActionProvider payload;

        if (dark) {
            payload = new OpenPauseScreenMessage();
        } else {
            payload = new ClosePauseScreenPacket();
        }

        this.configStore.dispatch(payload);
    }
}
