/*
 * Holds one server-sent waypoint: its id, world id, block coordinates, colour, optional name and a
 * duration, and exposes position, name and colour through WaypointInfo. fromWaypointCreate turns
 * an S2CWaypointCreate message into one. Equality and hashing use the id alone, so maps and sets
 * keyed on waypoints treat two messages with the same id as the same waypoint.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Objects;
import java.util.UUID;

import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointCreate;

import org.jetbrains.annotations.Nullable;

public class Waypoint implements WaypointInfo {

    private final UUID id;
    private final UUID worldId;
    private final int posX;
    private final int posY;
    private final int posZ;

    private final ChromaColor color;
    private final @Nullable String name;

    /**
     * Set once in the constructor, where a null duration argument becomes -1. Unlike the other
     * fields it is not final.
     */
    private int duration;

    public Waypoint(
            final UUID id,
            final UUID worldId,
            final int posX,
            final int posY,
            final int posZ,
            final ChromaColor color,
            @Nullable final String name,
            @Nullable final Integer duration
    ) {
        this.id = id;
        this.worldId = worldId;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.color = color;
        this.name = name;
        this.duration = duration != null ? duration : -1;
    }

    public UUID getId() {
        return this.id;
    }

    public UUID getWorldId() {
        return this.worldId;
    }

    @Override
    public int getPosX() {
        return this.posX;
    }

    @Override
    public int getPosY() {
        return this.posY;
    }

    @Override
    public int getPosZ() {
        return this.posZ;
    }

    @Nullable
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public ChromaColor getColor() {
        return this.color;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Waypoint)) return false;
        return Objects.equals(this.id, ((Waypoint) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    /**
     * The packed colour int is read with alpha kept (the true flag of java.awt.Color), so
     * 0x80FF0000 gives alpha 128. An absent name or duration becomes null, and the constructor
     * then turns a null duration into -1.
     */
    public static Waypoint fromWaypointCreate(final S2CWaypointCreate message) {
        return new Waypoint(
                message.getId(),
                message.getWorldId(),
                message.getPosX(),
                message.getPosY(),
                message.getPosZ(),
                new ChromaColor(message.isChroma(), new Color(message.getColor(), true)),
                message.getName().orElse(null),
                message.getDuration().orElse(null)
        );
    }
}
