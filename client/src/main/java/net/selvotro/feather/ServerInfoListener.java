package net.selvotro.feather;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

/**
 * Auto Friend: accepts incoming friend requests. Without friendMessages the request line itself
 * is hidden.
 */
public class ServerInfoListener extends ServerInfoFeature {

    /**
     * "Friend request from", an optional bracketed rank, then the 1–16 character name.
     */
    private static final Pattern REQUEST_PATTERN = Pattern.compile("^.*Friend request from (?:\\[.+] )?(\\S{1,16}).*$");

    @Inject
    ServerInfoListener(@NotNull ServerDetector serverInfoHandler) {
        super(serverInfoHandler);
    }

    @Override
    public void initialize() {
        MessageListener.RECEIVE_MESSAGE_EVENT.register((MessageListener) message -> {
            if (!this.isAvailable()) {
                return message;
            }
            final Matcher matcher = REQUEST_PATTERN.matcher(ColorUtil.stripColorCodes(message.getString()));
            if (!matcher.matches()) {
                return message;
            }
            final class_746 player = class_310.method_1551().field_1724;
            if (player != null) {
                ChatSender2.sendAsPlayer(player, "/friend accept " + matcher.group(1));
            }
            return this.getConfig().friendMessages ? message : null;
        });
    }

    @Override
    public boolean isSupported() {
        return this.getConfig().autoFriendEnabled;
    }
}
