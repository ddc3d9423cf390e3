/*
 * Maps the three session lifecycle hooks onto outgoing messages. Start sends a hello, stop
 * publishes cosmetics and reload sends a settings sync, each through a collaborator injected once
 * into this singleton.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Each session phase calls exactly one collaborator, once per call.
 */
@Singleton
public class KeyBindingResetter implements SessionHandler {

    /**
     * Used only by start.
     */
    private final MessagingStarter pushToTalkBinding;
    /**
     * Used only by stop.
     */
    private final CosmeticsPublisher muteBinding;
    /**
     * Used only by reload.
     */
    private final SettingsSyncSender deafenBinding;

    @Inject
    KeyBindingResetter(MessagingStarter pushToTalkBinding, CosmeticsPublisher muteBinding,
                       SettingsSyncSender deafenBinding) {
        this.pushToTalkBinding = pushToTalkBinding;
        this.muteBinding = muteBinding;
        this.deafenBinding = deafenBinding;
    }

    @Override
    public void start() {
        this.pushToTalkBinding.sendHello();
    }

    @Override
    public void stop() {
        this.muteBinding.publishCosmetics();
    }

    @Override
    public void reload() {
        this.deafenBinding.sendSettingsSync();
    }
}
