package net.selvotro.feather.serverapi.messaging.messages.client;

import java.util.Optional;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Discord activity values that replace the client's own where present. Fields, all optional:
 * image, image text, state, details (strings), start and end timestamps in epoch seconds (longs),
 * party size and party max (ints).
 */
public final class S2CSetDiscordActivity implements Message<ClientMessageHandler> {
    private final Optional<String> image;
    private final Optional<String> imageText;
    private final Optional<String> state;
    private final Optional<String> details;
    private final Optional<Long> startTimestamp;
    private final Optional<Long> endTimestamp;
    private final Optional<Integer> partySize;
    private final Optional<Integer> partyMax;

    public S2CSetDiscordActivity(SimpleMessageBuffer buffer) {
        this.image = buffer.readOptional(SimpleMessageBuffer::readString);
        this.imageText = buffer.readOptional(SimpleMessageBuffer::readString);
        this.state = buffer.readOptional(SimpleMessageBuffer::readString);
        this.details = buffer.readOptional(SimpleMessageBuffer::readString);
        this.startTimestamp = buffer.readOptional(SimpleMessageBuffer::readLong);
        this.endTimestamp = buffer.readOptional(SimpleMessageBuffer::readLong);
        this.partySize = buffer.readOptional(SimpleMessageBuffer::readInt);
        this.partyMax = buffer.readOptional(SimpleMessageBuffer::readInt);
    }

    public Optional<String> getImage() {
        return this.image;
    }

    public Optional<String> getImageText() {
        return this.imageText;
    }

    public Optional<String> getState() {
        return this.state;
    }

    public Optional<String> getDetails() {
        return this.details;
    }

    public Optional<Long> getStartTimestamp() {
        return this.startTimestamp;
    }

    public Optional<Long> getEndTimestamp() {
        return this.endTimestamp;
    }

    public Optional<Integer> getPartySize() {
        return this.partySize;
    }

    public Optional<Integer> getPartyMax() {
        return this.partyMax;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
