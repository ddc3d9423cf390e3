/*
 * Watches incoming messages for win lines and, after a delay counted in START ticks, sends the
 * configured GG text as the player. countdown is shared between two handlers: the message handler
 * arms it and the tick handler counts it down and fires. A value of -1 means idle.
 */
package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class AutoGG extends Module2 {
    /**
     * Applied with find, so a win phrase may appear anywhere in the line, as in "1st Killer -
     * Steve".
     */
    private static final @NotNull Pattern WIN_PATTERN = Pattern.compile("(:?1st(:? Killer| Place)?(:? - |:))|(:?Winner(:?s)?(:?:| - | #1))|(:?Winning Team(:?:| -) )|(:?Damage Dealt)|(:?Game over)|(:? won the game!)|(:?Last team standing!)");
    /**
     * Applied with matches on the whole line: a line that starts with up to 16 non-space
     * characters followed by ": " counts as chat. So "Steve: 1st Place - gg" never arms the
     * countdown.
     */
    private static final Pattern CHAT_PATTERN = Pattern.compile("\\S{1,16}: .*");

    private int countdown = -1;

    @Inject
    AutoGG(@NotNull ServerDetector serverDetector) {
        super(serverDetector);
    }

    @Override
    public boolean isEnabled() {
        return getSettings().autoGGEnabled;
    }

    @Override
    public void init() {
        MessageReceiver.RECEIVE_EVENT.register(message -> {
            if (!canRun()) {
                return message;
            }

            String text = message.getString();
            if (text.isEmpty()) {
                return message;
            }

            if (!matchesChat(text) && matchesWin(text)) {
                // Each win line re-arms the countdown, so several win lines in a row lead to one
                // message, sent the delay after the last line.
                countdown = getSettings().autoGGDelay;
            }

            return message;
        });

        TickEvents.TICK_LISTENERS.register(tickPhase -> {
            if (!canRun()) {
                return;
            }

            if (tickPhase != TickEvents.Phase.START) {
                return;
            }

            class_746 player = class_310.method_1551().field_1724;

            if (player == null) {
                return;
            }

            // Example: with delay 20, the countdown goes from 20 to 0 over 20 START ticks and the
            // text is sent on the 21st. It is then reset to -1 so nothing more is sent until the
            // next win line. While the player is null the countdown pauses.
            if (countdown == 0) {
                ChatCommandSender.sendAsPlayer(player, getSettings().ggString);
                countdown = -1;
            } else if (countdown > 0) {
                countdown--;
            }
        });
    }

    private boolean matchesWin(String str) {
        return WIN_PATTERN.matcher(str).find(0);
    }

    private boolean matchesChat(String str) {
        return CHAT_PATTERN.matcher(str).matches();
    }
}
