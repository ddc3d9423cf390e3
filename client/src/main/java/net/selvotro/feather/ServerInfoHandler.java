package net.selvotro.feather;

import java.util.regex.Pattern;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Anti GG: hides other players' "gg" chat lines at the end of a game.
 */
public class ServerInfoHandler extends ServerInfoFeature {

    /**
     * A 1–16 character name without spaces, a colon, then only "gg" or "good game" with any
     * trailing punctuation, for example "[MVP+] Player1: gg!".
     */
    private static final Pattern GG_PATTERN = Pattern.compile("^.*\\S{1,16}: (gg|good game)\\W*$", Pattern.CASE_INSENSITIVE);

    @Inject
    ServerInfoHandler(@NotNull ServerDetector serverInfoHandler) {
        super(serverInfoHandler);
    }

    @Override
    public void initialize() {
        MessageListener.RECEIVE_MESSAGE_EVENT.register((MessageListener) message -> {
            if (!this.isAvailable()) {
                return message;
            }
            // Returning null drops the message.
            return GG_PATTERN.matcher(ColorUtil.stripColorCodes(message.getString())).matches() ? null : message;
        });
    }

    @Override
    public boolean isSupported() {
        return this.getConfig().antiGGEnabled;
    }
}
