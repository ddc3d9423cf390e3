package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class PacketSender2 {

    private final WindowLauncher packetBus;

    @Inject
    PacketSender2(WindowLauncher packetBus) {
        this.packetBus = packetBus;
    }

    /**
     * true sends HomepageAction, false sends CloseHomepageEvent.
     */
    public void sendPremiumToggle(boolean enabled) {
        ActionProvider packet = enabled ?
                new HomepageAction() :
                new CloseHomepageEvent();

        packetBus.openInFrontend(packet);
    }
    public void sendList(List<String> pendingAdds) {
        // The list is passed to the packet as given.
        packetBus.openInFrontend(new SetViewedNewsPacket(pendingAdds));
    }
}
