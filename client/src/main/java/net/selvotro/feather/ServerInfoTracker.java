package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the configured ggString a set number of ticks after a game-end chat line.
 */
public class ServerInfoTracker extends ServerInfoFeature {
    private static final @NotNull Pattern WIN_PATTERN = Pattern.compile("(:?1st(:? Killer| Place)?(:? - |:))|(:?Winner(:?s)?(:?:| - | #1))|(:?Winning Team(:?:| -) )|(:?Damage Dealt)|(:?Game over)|(:? won the game!)|(:?Last team standing!)");
    private static final Pattern CHAT_PATTERN = Pattern.compile("\\S{1,16}: .*");

    /**
     * -1 means idle. Any value from 0 up is a pending countdown in START ticks.
     */
    private int countdown = -1;

    @Inject
    ServerInfoTracker(@NotNull ServerDetector serverInfoHandler) {
        super(serverInfoHandler);
    }

    @Override
    public boolean isSupported() {
        return this.getConfig().autoGGEnabled;
    }

    @Override
    public void initialize() {
        MessageListener.RECEIVE_MESSAGE_EVENT.register((MessageListener) message -> {
            if (!this.isAvailable()) {
                return message;
            }
            final String text = message.getString();
            // Lines shaped like "name: text" are player chat and are skipped; a later win line
            // restarts the countdown rather than queueing a second send.
            if (!text.isEmpty() && !CHAT_PATTERN.matcher(text).matches() && WIN_PATTERN.matcher(text).find(0)) {
                this.countdown = this.getConfig().autoGGDelay;
            }
            return message;
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.START || !this.isAvailable()) {
                return;
            }
            final class_746 player = class_310.method_1551().field_1724;
            if (player == null) {
                return;
            }
            if (this.countdown == 0) {
                ChatSender2.sendAsPlayer(player, this.getConfig().ggString);
                this.countdown = -1;
            } else if (this.countdown > 0) {
                this.countdown--;
            }
        });
    }
}
