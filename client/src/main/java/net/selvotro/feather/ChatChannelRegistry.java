package net.selvotro.feather;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The chat socket's channels, by name: which frames belong to a registered channel, and handing
 * such a frame to it. A `subscribed` frame goes to onFrameStart, an `error` frame to onFrameEnd,
 * anything else to onFrame.
 */
final class ChatChannelRegistry {

    private final List<ChatChannel> channels = new CopyOnWriteArrayList<>();

    void registerChannel(ChatChannel channel) {
        this.channels.add(channel);
    }

    List<ChatChannel> getChannels() {
        return this.channels;
    }

    /**
     * Whether the raw frame names the channel of a registered channel.
     */
    boolean containsChannelFor(String message) {
        for (ChatChannel channel : this.channels) {
            String name = channel.getName();
            if (message.contains("\"channel\":\"" + name + "\"")
                || message.contains("\"channel\": \"" + name + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether a registered channel took the frame
     */
    boolean dispatchFrame(ServerMessage frame) {
        ChatChannel channel = this.find(frame.getChannel());
        if (channel == null) {
            return false;
        }

        String type = frame.getMessageType();
        if ("subscribed".equals(type)) {
            channel.onFrameStart(frame);
        } else if ("error".equals(type)) {
            channel.onFrameEnd(frame);
        } else {
            channel.onFrame(frame);
        }
        return true;
    }

    @Nullable
    private ChatChannel find(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ChatChannel channel : this.channels) {
            if (name.equals(channel.getName())) {
                return channel;
            }
        }
        return null;
    }
}
