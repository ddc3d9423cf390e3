/*
 * Drops chat messages announcing a player joining a lobby while the module can run; the filter is
 * switched by the antiLobbyJoinEnabled setting.
 */
package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class LobbyMessageFilter extends Module2 {
    /**
     * The match covers the whole message: a bracketed tag, a space, a name of 1 to 16 non-space
     * characters, and "joined the lobby!". Example: "[VIP] Player1 joined the lobby!".
     */
    private static final Pattern LOBBY_JOIN_PATTERN = Pattern.compile("^.*\\[.+] \\S{1,16} joined the lobby!.*$");


    @Inject
    LobbyMessageFilter(@NotNull ServerDetector serverDetector) {
        super(serverDetector);
    }

    @Override
    public void init() {
        MessageReceiver.RECEIVE_EVENT.register((MessageReceiver) message -> {
            if (!canRun()) {
                return message;
            }
            // Colour codes are stripped before matching so that formatting cannot stop a match. A
            // match returns null in place of the message; any other message is returned unchanged.
            return LOBBY_JOIN_PATTERN
                    .matcher(ColorUtil.stripColorCodes(message.getString()))
                    .matches() ? null : message;
        });
    }

    @Override
    public boolean isEnabled() {
        return getSettings().antiLobbyJoinEnabled;
    }
}
