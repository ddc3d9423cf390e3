/*
 * Returns null in place of any incoming chat message whose colour-stripped text is a lobby join
 * announcement, while the feature is available. The feature is supported only when the config flag
 * antiLobbyJoinEnabled is set.
 */
package net.selvotro.feather;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class LobbyJoinFilter extends ServerInfoFeature {

    /**
     * A bracketed tag, a space, then 1 to 16 non-space characters before the join text, with any
     * text around it.
     */
    private static final Pattern LOBBY_JOIN_PATTERN = Pattern.compile("^.*\\[.+] \\S{1,16} joined the lobby!.*$");

    @Inject
    LobbyJoinFilter(@NotNull ServerDetector serverInfoHandler) {
        super(serverInfoHandler);
    }

    @Override
    public void initialize() {
        MessageListener.RECEIVE_MESSAGE_EVENT.register((MessageListener) message -> {
            if (!this.isAvailable()) {
                return message;
            }
            final Matcher matcher = LOBBY_JOIN_PATTERN.matcher(ColorUtil.stripColorCodes(message.getString()));
            return matcher.matches() ? null : message;
        });
    }

    @Override
    public boolean isSupported() {
        return this.getConfig().antiLobbyJoinEnabled;
    }
}
