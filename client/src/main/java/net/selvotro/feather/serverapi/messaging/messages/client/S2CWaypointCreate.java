package net.selvotro.feather.serverapi.messaging.messages.client;

import java.util.Optional;
import java.util.UUID;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Adds a waypoint. Fields: id, world id (UUIDs), x, y, z, color as ARGB (ints), chroma (boolean),
 * name (optional string), duration in ticks (optional int).
 */
public final class S2CWaypointCreate implements Message<ClientMessageHandler> {
    private final UUID id;
    private final UUID worldId;
    private final int posX;
    private final int posY;
    private final int posZ;
    private final int color;
    private final boolean chroma;
    private final Optional<String> name;
    private final Optional<Integer> duration;

    public S2CWaypointCreate(SimpleMessageBuffer buffer) {
        this.id = buffer.readUUID();
        this.worldId = buffer.readUUID();
        this.posX = buffer.readInt();
        this.posY = buffer.readInt();
        this.posZ = buffer.readInt();
        this.color = buffer.readInt();
        this.chroma = buffer.readBoolean();
        this.name = buffer.readOptional(SimpleMessageBuffer::readString);
        this.duration = buffer.readOptional(SimpleMessageBuffer::readInt);
    }

    public UUID getId() {
        return this.id;
    }

    public UUID getWorldId() {
        return this.worldId;
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public int getPosZ() {
        return this.posZ;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isChroma() {
        return this.chroma;
    }

    public Optional<String> getName() {
        return this.name;
    }

    public Optional<Integer> getDuration() {
        return this.duration;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
